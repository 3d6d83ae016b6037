/*
 * Grants storage and camera permissions and starts the server from TestPhotos.backend. It then
 * builds SplashActivity from the launcher Intent and idles the main looper while the network
 * answers. Next it prints the visible view tree and saves a screenshot, and stops the server last.
 * Nothing is asserted, so the run checks only that start-up completes without an exception.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would: MyApplication, then SplashActivity.
 * The more-apps list and the ideas come from the stand-in server (stubs/stubserver), which the
 * app's "more_apps_url" and "ideas_url" settings point at.
 * Prints what the home screen shows and writes a picture of it to target/home.png.
 * Run with: mvn test -Dtest=StartApp (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        stubserver.StubServer server = TestPhotos.backend(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Volley answers on the main looper: idle it until the strip is filled (at most 10 s),
        // then a little more for the icons.
        RecyclerView strip = home.findViewById(R.id.recyclerView);
        // The first loop is not a check. If no adapter arrives within 100 steps of 100 ms it just
        // stops, and the dump shows the strip empty. The second loop always runs the full 2 s.
        for (int i = 0; i < 100 && strip.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = home.getWindow().getDecorView();
        System.out.println("Home screen (" + home.getClass().getSimpleName() + "):");
        print(root, "  ");
        Bitmap shot = TestPhotos.shot(root);
        // The path is relative to the working directory of the test run.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the home screen: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Returns at once for a view that is not VISIBLE, skipping its children with it. A view is
     * printed only if it has a resource id or is a TextView, indented two spaces per level. Bounds
     * are left,top within the parent and width x height in pixels.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getId() > 0 leaves out views without an id (View.NO_ID is -1), for which
        // getResourceEntryName would have no name to give.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                    + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
