/*
 * Replaces MediaScannerConnection.scanFile under Robolectric. Each requested path is added to a
 * shared list and given a content Uri whose stream reads the file itself. The completion callback
 * runs once the test idles the main looper. Tests read the list to see what was scanned, and
 * rebuild the expected Uri with uri(path).
 */
package mickey.mouse.photo.editor.camera.app;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's media scanner, which Robolectric leaves silent: records each scanned path and
 * answers it later on the main thread with a media content Uri that opens the file.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    /** The scanned paths in order; a test that reads it clears it in its set-up. */
    public static final List<String> scanned = new ArrayList<>();

    /** The content Uri that the scans of a path answer: as in the media store, one id a file. */
    public static Uri uri(String path) {
        // The id is the position of the path's first scan plus one. The first path scanned gets id
        // 1, a rescan of the same path reuses its id, and a path never scanned gets id 0.
        return Uri.parse("content://media/external/images/media/" + (scanned.indexOf(path) + 1));
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            scanned.add(path);
            Uri uri = uri(path);
            // The supplier opens the file anew on each read. A file deleted after its scan fails
            // only when the Uri is opened, and then as an IllegalStateException.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            if (callback != null) {
                // Posting instead of calling defers the callback until the main looper is idled,
                // so it always runs after scanFile has returned.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
