/*
 * Tests the share screen opened on a saved picture. It checks that the screen shows the picture,
 * and that a button appears for each target package installed and sends the picture straight to
 * it. It also covers the "other" button's chooser, the home and back buttons, and the toast shown
 * when the banner fails. Sent pictures are checked by opening the EXTRA_STREAM Uri, decoding it
 * and sampling a red pixel.
 */
package mickey.mouse.photo.editor.camera.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import mickey.mouse.photo.editor.camera.app.Activity.SharePhoto;
import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {

    /**
     * PACKAGES and BUTTONS run in parallel: BUTTONS[i] is expected to share to PACKAGES[i], so the
     * two must be reordered together.
     */
    private static final String[] PACKAGES = {"com.facebook.katana", "com.whatsapp", "com.instagram.android",
            "com.google.android.apps.plus", "com.twitter.android"};
    private static final int[] BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram,
            R.id.share_gplus, R.id.share_twitter};

    private Application app;
    private File saved;

    /** The screen opens on a picture saved in the app folder, as MagicActivity's save leaves it. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPhotos.phoneStorage(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Mickey_Mouse");
        dir.mkdirs();
        // A name of its own in each test: Glide, one for the whole run, keeps what an earlier test left under a path.
        saved = File.createTempFile("saved", ".png", dir);
        // renameTo returns false when the move fails, and this assert stops the test before the
        // screen opens on a missing file.
        assertTrue(TestPhotos.photo(app, "saved.png", 40, 30, Color.RED).renameTo(saved));
    }

    private SharePhoto open() {
        // The "image_uri" extra carries a plain file path, not a Uri string.
        Intent intent = new Intent(app, SharePhoto.class).putExtra("image_uri", saved.getAbsolutePath());
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return share;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The subject must be the app name. The stream is read through the content resolver and
     * decoded, and (20, 15), the centre of the 40 by 30 picture, must be red.
     */
    private void assertSendsSavedImage(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertEquals(Color.RED, bitmap.getPixel(20, 15));
        }
    }

    @Test
    public void savedImageShows() throws Exception {
        SharePhoto share = open();
        ImageView image = share.findViewById(R.id.img_share);
        TestPhotos.waitUntil(() -> image.getDrawable() != null);
        assertEquals(Color.RED, TestPhotos.shot(image).getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void eachInstalledAppGetsAButtonThatSharesToIt() throws Exception {
        SharePhoto share = open();
        // With nothing installed, every button is expected to be gone.
        for (int id : BUTTONS) {
            assertEquals(View.GONE, share.findViewById(id).getVisibility());
        }
        for (String packageName : PACKAGES) {
            install(packageName);
        }
        // The screen is opened again after installing, because the test expects the buttons to be
        // set when the screen is created.
        share = open();
        for (int i = 0; i < BUTTONS.length; i++) {
            View button = share.findViewById(BUTTONS[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Intent send = shadowOf(share).getNextStartedActivity();
            // Each button aims its send at one package, so no chooser is started.
            assertEquals(PACKAGES[i], send.getPackage());
            assertSendsSavedImage(send);
        }
    }

    @Test
    public void otherOpensTheChooserAndReturnsToTheScreen() throws Exception {
        SharePhoto share = open();
        share.findViewById(R.id.share_other).performClick();
        // The chooser is started for a result. Answering it is expected to dismiss the share
        // dialog.
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsSavedImage((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        shadowOf(share).receiveResult(chooser, SharePhoto.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeOpensSplashOnAClearedTaskAndBackCloses() {
        SharePhoto share = open();
        share.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal exactly these two, so any further flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());

        share = open();
        share.findViewById(R.id.imgBack).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void bannerFailureIsShown() {
        open();
        // The banner is expected to fail to load under test and to report it in a toast with
        // exactly this text.
        assertEquals("Error: No Fill", ShadowToast.getTextOfLatestToast());
    }
}
