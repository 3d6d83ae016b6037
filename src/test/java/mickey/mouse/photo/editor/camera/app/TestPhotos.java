/*
 * Helpers shared by the editor tests: files written to feed the app, polling of the main looper
 * until asynchronous work lands, screenshots of views, and a reset of external storage.
 * phoneStorage must run before anything that resolves files through the app's FileProvider,
 * because it moves external storage and rebuilds the provider.
 */
package mickey.mouse.photo.editor.camera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Photo files that a test hands to the app, as a picker or the camera would, the storage they lie in
 * and the stand-in backend; waiting for the screen and drawing it.
 */
public final class TestPhotos {

    private TestPhotos() {
    }

    /** Starts the stand-in backend and points the app's more-apps and ideas settings at it. */
    public static StubServer backend(Context context) throws IOException {
        StubServer server = StubServer.start();
        CommonUtils.saveStringPreference(context, "more_apps_url", server.baseUrl() + "/moreapps/list.php");
        CommonUtils.saveStringPreference(context, "ideas_url", server.baseUrl() + "/idea/");
        return server;
    }

    /** Idles the main looper until the condition holds (at most 10 s): loads run on other threads and answer on it. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper and then checks again, for 500 passes of 20 ms, about 10
        // s plus the idling time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // If time ran out, the final check fails the test with an AssertionError.
        assertTrue(done.getAsBoolean());
    }

    /** The view as the screen draws it. */
    public static Bitmap shot(View view) {
        // Bitmap.createBitmap throws for a width or height of zero, so the view must already be
        // laid out.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** Writes a PNG of the given size, filled with one colour, into the app's files. */
    public static File photo(Context context, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 is ignored and the colour comes back exactly when
            // decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A phone's external storage, emptied: mounted at the root the app fixed at start (one folder for
     * the whole run), the public folders in it, and the app's FileProvider sharing it.
     */
    public static void phoneStorage(Context context) throws ReflectiveOperationException {
        File root = new File(RequestCodes.STORAGE_ROOT);
        // Only the contents are removed; the root folder itself stays.
        empty(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // FileProvider caches its roots for the whole run: let this test's provider read them anew.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Creates a provider for the authority made of the package name plus .provider, so URIs
        // built in this test resolve against the new root.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(context.getPackageManager().resolveContentProvider(context.getPackageName() + ".provider", 0));
    }

    private static void empty(File dir) {
        // listFiles gives null for a plain file or a missing folder, which ends the recursion;
        // children are emptied first because File.delete fails on a non-empty folder.
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            empty(file);
            file.delete();
        }
    }
}
