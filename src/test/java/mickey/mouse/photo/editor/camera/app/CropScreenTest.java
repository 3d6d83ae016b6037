/*
 * Drives the crop screen end to end under Robolectric: loading a picture from an image_uri path,
 * the aspect-ratio buttons, saving with Done, and the failure paths. The helpers build a 64x48
 * PNG, red on the left and blue on the right, so crop geometry can be checked by pixel colour.
 * They also start CropActivity and drain the main looper so posted loading finishes, and read the
 * current frame through the crop view's getCroppedBitmap. MediaScannerShadow is installed for
 * every test, so scans of saved files are recorded in its scanned collection. Saving runs off the
 * main thread, so tests poll with waitUntil rather than asserting right after a click.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import mickey.mouse.photo.editor.camera.app.Activity.CropActivity;
import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;

import static mickey.mouse.photo.editor.camera.app.TestPhotos.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class CropScreenTest {

    /**
     * The Robolectric application, shared by all helpers for file paths, strings and the
     * permission shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test because loading and saving both need storage access; the last
        // test revokes write access to reach the permission-request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A 64x48 PNG, red on the left half and blue on the right. */
    private File twoColourPhoto() throws Exception {
        // PNG is lossless, so the two fills survive the file round trip exactly and later pixel
        // reads can compare against Color.RED and Color.BLUE with no tolerance.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(app.getFilesDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CropActivity openCrop(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Loading finishes in posted work; draining the looper here lets callers check the view
        // and toasts right away.
        ShadowLooper.idleMainLooper();
        return crop;
    }

    private CropActivity openCrop(File file) {
        return openCrop(new Intent(app, CropActivity.class).putExtra("image_uri", file.getAbsolutePath()));
    }

    private Bitmap framed(CropActivity crop) {
        // Returns the region under the current frame at the picture's own resolution, or null when
        // no image loaded, which the unloadable-file test relies on.
        return ((CropImageView) crop.findViewById(R.id.cropimageview)).getCroppedBitmap();
    }

    @Test
    public void magicCropButtonCropsThePickedImageAndGetsItBack() throws Exception {
        // A 40x30 picture, so the crop screen's drawable size can be traced back to this file.
        File photo = TestPhotos.photo(app, "photo.png", 40, 30, Color.BLUE);
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app, MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        // Picking a photo goes through an activity result: the pick intent is captured and
        // answered with the file's URI, as the gallery would answer it.
        magic.findViewById(R.id.img_add_photo).performClick();
        Intent pick = shadowOf(magic).getNextStartedActivityForResult().intent;
        shadowOf(magic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        magic.findViewById(R.id.img_crop).performClick();
        // The intent that img_crop started is reused to build CropActivity, so the crop screen
        // loads whatever extras MagicActivity put in it.
        Intent intent = shadowOf(magic).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());

        CropActivity crop = openCrop(intent);
        assertFalse(crop.isFinishing());
        CropImageView view = crop.findViewById(R.id.cropimageview);
        // The drawable keeps the picture's intrinsic 40x30 size, showing that the image came from
        // the passed path without rescaling.
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
        assertEquals(30, view.getDrawable().getIntrinsicHeight());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Started for request 393: Done hands the square crop back in cropp_path, and opens no second editor.
        shadowOf(crop).setCallingActivity(magic.getComponentName());
        // Cleared so the later null check proves that Done started nothing.
        shadowOf(crop).clearNextStartedActivities();
        crop.findViewById(R.id.crop_11_btn).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        // Done saves on a background thread; waitUntil polls until the screen finishes.
        waitUntil(crop::isFinishing);
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands CropActivity's result back to the editor, as the framework would when the crop
        // screen finishes.
        shadowOf(magic).receiveResult(intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ImageView background = magic.findViewById(R.id.img_main_background);
        // Waits for the editor to show the returned crop; with 1:1 picked, a square bitmap means
        // the crop came back rather than the 40x30 original.
        waitUntil(() -> {
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            return shown.getWidth() == shown.getHeight();
        });
    }

    @Test
    public void ratioButtonsSetTheFrameRatio() throws Exception {
        CropActivity crop = openCrop(twoColourPhoto());
        // Before any tap the frame is already square, 48x48 on this 64x48 picture. Each ratio fits
        // the largest frame of that shape inside the picture: 16:9 keeps the full width and is
        // 64*9/16 = 36 tall, 3:4 keeps the full height and is 48*3/4 = 36 wide, 9:16 is 48*9/16 =
        // 27 wide, and free and 4:3 cover the whole 64x48.
        int[][] expected = {
                {R.id.free_crop_btn, 64, 48}, {R.id.crop_11_btn, 48, 48}, {R.id.crop_43_btn, 64, 48},
                {R.id.crop_169_btn, 64, 36}, {R.id.crop_34_btn, 36, 48}, {R.id.crop_916_btn, 27, 48}};
        assertEquals(48, framed(crop).getWidth());
        for (int[] e : expected) {
            crop.findViewById(e[0]).performClick();
            Bitmap bitmap = framed(crop);
            assertEquals(e[1] + "x" + e[2], bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    public void doneSavesTheFramedRegionAndOpensMagic() throws Exception {
        CropActivity crop = openCrop(twoColourPhoto());
        crop.findViewById(R.id.btn_done).performClick();
        // The save task starts the editor and then finishes the screen, both off the main thread.
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null && crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the saved file's path in image_uri, and that file must sit directly
        // in the public Pictures/Mickey_Mouse folder.
        File saved = new File(next.getStringExtra("image_uri"));
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Mickey_Mouse");
        assertEquals(pictures, saved.getParentFile());
        // The gallery scan is of the public copy, and its media entry stays.
        assertTrue(MediaScannerShadow.scanned.contains(saved.getPath()));
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        // Exactly one cropped_ file also lands in the app's private files directory.
        assertEquals(1, app.getFilesDir().list((dir, name) -> name.startsWith("cropped_")).length);
        // The square frame is the middle 48x48: columns 8..55 of the source, split at column 32.
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals("48x48", bitmap.getWidth() + "x" + bitmap.getHeight());
        // Source column 31, the last red one, becomes crop column 31 - 8 = 23, and source column
        // 32 becomes crop column 24, so the colour switch falls between x 23 and 24 on every row.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(23, 47));
        assertEquals(Color.BLUE, bitmap.getPixel(24, 0));
        assertEquals(Color.BLUE, bitmap.getPixel(47, 47));
    }

    @Test
    public void unloadableImageAndMissingPermissionAreHandled() throws Exception {
        // gone.png is never written, so this load fails on a missing file; the next one fails on
        // bytes that are not an image.
        openCrop(new File(app.getFilesDir(), "gone.png"));
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        File broken = new File(app.getFilesDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        CropActivity crop = openCrop(broken);
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertNull(framed(crop));
        // With nothing to crop, Done says the save failed and keeps the screen open.
        crop.findViewById(R.id.btn_done).performClick();
        // The failure toast comes from the background save, so the test polls for it.
        waitUntil(() -> app.getString(R.string.failed_to_save).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(crop.isFinishing());

        // Without storage permission a tap only asks for it.
        int saves = app.getFilesDir().list((dir, name) -> name.startsWith("cropped_")).length;
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crop = openCrop(twoColourPhoto());
        crop.findViewById(R.id.crop_169_btn).performClick();
        // The 16:9 tap leaves the frame at its 48-pixel starting height, where with permission it
        // would be 36 tall, so ratio taps also stop at the permission request.
        assertEquals(48, framed(crop).getHeight());
        crop.findViewById(R.id.btn_done).performClick();
        // There is no completion to wait for, so a fixed pause gives any stray background save
        // time to run before the test checks that none happened.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(crop.isFinishing());
        assertEquals(saves, app.getFilesDir().list((dir, name) -> name.startsWith("cropped_")).length);
        assertNotNull(shadowOf(crop).getLastRequestedPermission());
    }
}
