/*
 * Sends output to android.util.Log at a level fixed by the method: debug at DEBUG, log(tag,
 * message) at INFO, log(Throwable) at WARN, and logError, logException and reportException at
 * ERROR.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Messages go out under the caller's tag; exceptions without
 * a tag go out under TAG.
 */
public class Logger {

    /**
     * Tag for the methods that take no tag.
     */
    public static final String TAG = "Mickey_Mouse";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * A failure the caller recovered from, logged as a warning with its stack trace.
     */
    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    /**
     * An error logged in one line, without the stack trace.
     */
    public static void logError(Throwable e) {
        // String.valueOf gives the exception's toString, class name and message, or "null" for a
        // null argument.
        Log.e(TAG, String.valueOf(e));
    }

    /**
     * An error logged with its full stack trace.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "Exception", e);
    }

    /**
     * An error logged with its stack trace under the caller's tag, naming the screen it
     * happened on.
     */
    public static void reportException(Context context, String tag, Throwable e) {
        // Logs, for example, "MainActivity: java.io.IOException: msg", followed by the stack
        // trace.
        Log.e(tag, context.getClass().getSimpleName() + ": " + e, e);
    }
}
