/*
 * Drives the home screen on a fixed 360 by 640 dp xhdpi screen. setUp starts a stub backend and
 * prepares phone storage for each test, and tearDown stops the backend. Tests build the home
 * activity with home(), click its views or the views of its latest dialog, and read what it
 * launched with next(), which takes intents off the shadow's queue one at a time. clickAndGrant
 * covers the denied-storage path: a click must first ask for permission, and the granted result
 * must then carry the original action on. The more-apps strip and the exit screen depend on the
 * app list the backend serves, while the offline test removes every network.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import mickey.mouse.photo.editor.camera.app.Activity.Edit_photo;
import mickey.mouse.photo.editor.camera.app.Activity.ExitMoreApp;
import mickey.mouse.photo.editor.camera.app.Activity.MyWorksActivity;
import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import stubserver.StubServer;

import static mickey.mouse.photo.editor.camera.app.TestPhotos.shot;
import static mickey.mouse.photo.editor.camera.app.TestPhotos.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 360 dp wide with density 2, so the window is 720 pixels wide
 * and the layout checks get exact figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    /**
     * Store page prefix; appending a package id gives the page the app is expected to open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own backend, which tearDown stops again so it does not outlive the
        // test.
        server = TestPhotos.backend(app);
        TestPhotos.phoneStorage(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Robolectric removes the intent it returns from the queue, so successive calls give
     * successive launches, and null once nothing more was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The latest dialog is where choice rows such as the gallery and camera options live.
     */
    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Home screen without storage permission: clicks the views (on it or its dialog), the user grants the ask. */
    private Intent clickAndGrant(int... ids) {
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity home = home();
        for (int id : ids) {
            // An id not found on the activity is looked up on the latest dialog, so a button that
            // opens a chooser can be followed by one of the chooser's rows.
            View view = home.findViewById(id);
            (view != null ? view : dialogView(id)).performClick();
            // Idling lets anything the click posted, such as showing a dialog, run before the next
            // id is looked up.
            ShadowLooper.idleMainLooper();
        }
        // The first launch must be the system permission request, which shows the click asked
        // before doing anything else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(home).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zero, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // This is what the app starts after the grant; it is null when the action shows a dialog
        // instead of an activity.
        return next(home);
    }

    @Test
    public void openingLaysOutForScreenAndPreparesAppFolder() {
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity home = home();
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        View letsStart = home.findViewById(R.id.img_lets_start);
        // With 720 pixels, the button must be 72 wide (10 percent) and start at 324 (45 percent),
        // both by integer division.
        assertEquals(width * 10 / 100, letsStart.getWidth());
        assertEquals(width * 45 / 100, letsStart.getX(), 0);
        // Opening with storage granted creates the app folder under the storage root.
        assertTrue(new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse").isDirectory());
    }

    @Test
    public void withoutStorageEachButtonAsksAndTheGrantCarriesOn() {
        // The camera feature is present so that the camera row can start a capture instead of
        // reporting that there is no camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertEquals(MyWorksActivity.class.getName(), clickAndGrant(R.id.imgSavedPhoto).getComponent().getClassName());
        // Once the user has said no, the system asks again with its rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Two ids are clicked: the button opens the source dialog, and then its row is clicked
        // through clickAndGrant's dialog lookup.
        assertEquals(Intent.ACTION_GET_CONTENT, clickAndGrant(R.id.img_lets_start, R.id.ll_select_from_gallery).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, clickAndGrant(R.id.imgStart, R.id.ll_select_from_camera).getAction());
        // After the grant, the ideas button opens a dialog rather than an activity, so no intent
        // follows and the dialog holds the love topic.
        assertNull(clickAndGrant(R.id.img_ideas));
        assertNotNull(dialogView(R.id.ll_love));

        // Asked before, no rationale left: the app's own dialog points to the settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(app).denyPermissions(STORAGE);
        // With rationale off and storage denied, this button must show the app's own dialog, whose
        // message is compared with the string resource.
        home().findViewById(R.id.img_save_photo).performClick();
        assertEquals(app.getString(R.string.storage_permission_message),
                ((TextView) dialogView(android.R.id.message)).getText().toString());
    }

    @Test
    public void moreAppsStripShowsTheListAndOpensTheStorePage() throws Exception {
        SplashActivity home = home();
        RecyclerView strip = home.findViewById(R.id.recyclerView);
        // The strip is filled asynchronously, so the test polls until it has an adapter before
        // counting items.
        waitUntil(() -> strip.getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
        assertEquals("Green Square", text(strip.getChildAt(1)));
        View icon = strip.getChildAt(1).findViewById(R.id.thumbnail);
        waitUntil(() -> {
            // The centre pixel of the second icon must become mostly green, which shows that its
            // image was fetched and drawn; the loose thresholds allow for decoding loss.
            int centre = shot(icon).getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            return Color.green(centre) > 150 && Color.red(centre) < 80;
        });

        // Clicking the third entry's icon must open a view intent on that entry's store page.
        strip.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        Intent store = next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "example.apps.bluetriangle", store.getDataString());
    }

    @Test
    public void offlineTheStripIsHiddenAndBackIsPlain() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for both mobile and wifi leaves the app with no network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        SplashActivity home = home();
        // Idling runs pending main-thread work so that the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount());
        // Offline, back finishes the home screen directly, whereas online it opens the exit screen
        // first.
        home.onBackPressed();
        assertNull(next(home));
        assertTrue(home.isFinishing());
    }

    /**
     * Opens the menu popup and clicks one of its list rows by position: 0 shares, 1 rates, and 2
     * opens more apps.
     */
    private void menuItem(SplashActivity home, int position) {
        home.findViewById(R.id.imgMenu).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        SplashActivity home = home();
        menuItem(home, 0);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        menuItem(home, 1);
        assertEquals("market://details?id=" + app.getPackageName(), next(home).getDataString());

        // No app on the phone opens the market link.
        shadowOf(app).checkActivities(true);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity handles; the app must catch it, show the toast and start nothing.
        menuItem(home, 1);
        assertNull(next(home));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // Checking is turned off again so that the more-apps intent is recorded without a handler.
        shadowOf(app).checkActivities(false);
        menuItem(home, 2);
        // More apps is started for a result, under the SHARE request code.
        ShadowActivity.IntentForResult more = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RequestCodes.SHARE, more.requestCode);
        assertTrue(more.intent.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void pickedOrTakenPhotoOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity home = home();

        home.findViewById(R.id.img_lets_start).performClick();
        dialogView(R.id.ll_select_from_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(292, gallery.requestCode);
        File picked = TestPhotos.photo(app, "picked.png", 40, 30, Color.BLUE);
        // receiveResult looks up the request code of the intent it is given, so the app gets this
        // as the gallery pick's result; the data is a file uri for a real 40 by 30 photo.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent editor = next(home);
        assertEquals(Edit_photo.class.getName(), editor.getComponent().getClassName());
        // The editor gets an absolute file path in image_uri, not the uri string.
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra("image_uri"));

        home.findViewById(R.id.imgStart).performClick();
        dialogView(R.id.ll_select_from_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(191, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target comes from the app's file provider, and the test writes a JPEG
        // through the content resolver to play the camera's part.
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the app must use the file it named in
        // EXTRA_OUTPUT.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String taken = next(home).getStringExtra("image_uri");
        // The taken photo must lie in the app folder and must not be empty.
        assertTrue(taken.startsWith(new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse").getPath()));
        assertTrue(new File(taken).length() > 0);

        // A later pick that resolves to no file does not reopen the camera photo.
        shadowOf(home).clearNextStartedActivities();
        // The queue was cleared just before, so the final null check sees only what this pick
        // starts.
        home.findViewById(R.id.img_lets_start).performClick();
        dialogView(R.id.ll_select_from_gallery).performClick();
        // next(home) here is the gallery intent just started, and the media uri returned has no
        // file behind it in this test.
        shadowOf(home).receiveResult(next(home), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }

    @Test
    public void noCameraOrAMissingPictureOpensNoEditor() {
        shadowOf(app).grantPermissions(STORAGE);
        // Without the camera feature, the camera row must show a toast and start nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        SplashActivity home = home();
        home.findViewById(R.id.imgStart).performClick();
        dialogView(R.id.ll_select_from_camera).performClick();
        assertEquals(app.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));

        home.findViewById(R.id.imgStart).performClick();
        dialogView(R.id.ll_select_from_gallery).performClick();
        Intent gallery = next(home);
        // The gallery returns a file uri for a file that was never written, which must be rejected
        // with a toast.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }

    @Test
    public void backOpensTheExitScreenWithAppsInThreeColumns() throws Exception {
        SplashActivity home = home();
        // With the default network, back starts the exit screen and finishes the home screen.
        home.onBackPressed();
        Intent next = next(home);
        assertEquals(ExitMoreApp.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // The exit screen is built from the very intent the home screen started, so it sees the
        // same extras.
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, next).setup().get();
        RecyclerView grid = exit.findViewById(R.id.recyclerView);
        // Waits until six apps from the backend are laid out in the grid.
        waitUntil(() -> grid.getChildCount() == 6);
        // Three columns: the third app ends the first row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(2).getTop());
        assertEquals("Teal Cross", text(grid.getChildAt(5)));
        grid.getChildAt(4).performClick();
        assertEquals(STORE + "example.apps.purplering", next(exit).getDataString());

        // No must go back to the home screen, and Yes must finish the exit screen.
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), next(exit).getComponent().getClassName());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }
}
