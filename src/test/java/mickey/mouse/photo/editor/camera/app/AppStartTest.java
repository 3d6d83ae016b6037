/*
 * Robolectric smoke tests that boot the app from its launcher intent and then start every activity
 * declared in the manifest. Both tests first call TestPhotos.backend(app), and the second uses its
 * baseUrl() to build a remote image address, so any screen that fetches data has a server to
 * reach. The second test also grants storage permissions and writes a small blue PNG before the
 * loop, because every screen is started with the same extras.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeScreenOpensFromTheLauncherWithItsButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPhotos.backend(app);
        // Resolving the launch intent through the package manager checks the manifest's launcher
        // entry rather than naming the class directly; with no launcher entry, launcher would be
        // null and the next line would throw.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Each id must exist in the inflated layout: a missing one makes findViewById return null,
        // and the loop fails with a NullPointerException rather than an assertion message.
        int[] buttons = {R.id.imgMenu, R.id.img_lets_start, R.id.imgStart, R.id.imgWhatsDp,
                R.id.imgSavedPhoto, R.id.img_ideas, R.id.img_save_photo, R.id.img_more_app, R.id.img_rate_us};
        for (int id : buttons) {
            View button = home.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.isClickable());
        }
    }

    @Test
    public void everyActivityInTheManifestOpensWithItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = TestPhotos.backend(app).baseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.photo(app, "photo.png", 40, 30, Color.BLUE);
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The lower bound stops the loop from passing while it tests almost nothing, as it would
        // if the manifest query returned few or no entries.
        assertTrue(activities.length >= 14);
        for (ActivityInfo info : activities) {
            // Every activity gets the same three extras, so any screen that reads a picture path
            // or a remote image address on creation finds one; the address points at the test
            // backend.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("image_uri", photo.getAbsolutePath())
                    .putExtra("url_path", "love")
                    .putExtra("imgurl_name", server + "/idea/love/1%20(");
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Runs work the activity posted during setup, so a layout set from a posted task still
            // counts.
            ShadowLooper.idleMainLooper();
            View content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            // A content root with no children means the activity started without setting a layout;
            // the activity name is the assertion message, so a failure names the screen.
            assertTrue(info.name, ((android.view.ViewGroup) content).getChildCount() > 0);
        }
    }
}
