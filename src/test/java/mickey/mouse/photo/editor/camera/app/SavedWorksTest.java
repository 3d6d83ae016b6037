/*
 * Tests the saved-pictures list and the full-screen viewer against PNGs placed in the public
 * Pictures folder under "Mickey_Mouse". Each test saves pictures with rising modification times
 * and their own colours, then starts MyWorksActivity. It tells which picture a view shows by
 * sampling the centre pixel and comparing it with color(i). The viewer is built from the Intent
 * the list started. Results are fed back to the list with receiveResult to check how it reloads.
 * MediaScannerShadow records the paths that deleting and setting-as hand to the scanner.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import mickey.mouse.photo.editor.camera.app.Activity.ImageViewsActivity;
import mickey.mouse.photo.editor.camera.app.Activity.MyWorksActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture.FileItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the saved pictures list (MyWorksActivity) and the viewer (ImageViewsActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class SavedWorksTest {

    private Application app;
    /**
     * The folder save() writes into, made again before each test.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front; the permission test denies them again after it has
        // saved its picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPhotos.phoneStorage(app);
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mickey_Mouse");
        dir.mkdirs();
        // The list is static and outlives a test; clearing it lets a test expect its first scan at
        // index 0.
        MediaScannerShadow.scanned.clear();
    }

    /**
     * Gives each index its own opaque colour. i = 0 is rgb(10, 250, 90) and i = 10 is rgb(130,
     * 130, 90), so no two pictures saved here, at most 11, look alike.
     */
    private static int color(int i) {
        return Color.rgb(10 + 12 * i, 250 - 12 * i, 90);
    }

    /** Saves n pictures as the editor names them; picture i is the i-th oldest. */
    private File[] save(int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            // Pictures follow the "Mickey_Mouse_<i>.png" pattern; the tests expect files in the
            // folder named otherwise to stay out of the list.
            files[i] = new File(dir, "Mickey_Mouse_" + i + ".png");
            Files.move(TestPhotos.photo(app, "p.png", 30, 20, color(i)).toPath(), files[i].toPath());
            // A fixed base plus one minute per index gives a strict age order. Picture n − 1 is
            // the newest, so a newest-first list shows it in slot 1.
            files[i].setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        return files;
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, so a picture loaded
     * off the main thread has about five seconds to arrive. A bitmap whose centre is not fully
     * opaque is treated as not yet shown. The return value is the opaque centre pixel.
     */
    private static int shown(View view) throws InterruptedException {
        ImageView image = (ImageView) view;
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // The viewer clears the picture to an empty BitmapDrawable while the next one loads.
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if (Color.alpha(pixel) == 255) {
                    return pixel;
                }
            }
            Thread.sleep(10);
        }
        fail("no picture shown");
        // fail throws, so this return is never reached; Java still needs it after the call.
        return 0;
    }

    /**
     * Also asserts the label is visible, so every page check fails if the page number is hidden.
     */
    private static String page(Activity works) {
        TextView page = works.findViewById(R.id.txt_page);
        assertEquals(View.VISIBLE, page.getVisibility());
        return page.getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the caller's next assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle lets the work it
     * posted, such as reading the folder, finish.
     */
    private MyWorksActivity works() {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return works;
    }

    /**
     * Robolectric records started activities but does not launch them. The viewer is therefore
     * built here from the very Intent the list sent, after checking it names ImageViewsActivity.
     */
    private ImageViewsActivity open(MyWorksActivity works, int thumb) throws Exception {
        click(works, thumb);
        Intent intent = shadowOf(works).getNextStartedActivity();
        assertEquals(ImageViewsActivity.class.getName(), intent.getComponent().getClassName());
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    @Test
    public void listShowsSavedPicturesNewestFirstNineAPage() throws Exception {
        // Eleven pictures fill page 1 with nine and leave two for page 2. Slot 1 holds picture 10
        // and slot 9 holds picture 2 (10 − 8).
        save(11);
        // A one-byte file under another name must not be counted, or the slots would shift.
        Files.write(new File(dir, "other.png").toPath(), new byte[]{1});
        MyWorksActivity works = works();
        assertEquals("1", page(works));
        assertEquals(color(10), shown(works.findViewById(R.id.image01)));
        assertEquals(color(2), shown(works.findViewById(R.id.image09)));

        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        assertEquals(color(1), shown(works.findViewById(R.id.image01)));
        assertEquals(color(0), shown(works.findViewById(R.id.image02)));
        // Only two pictures reach page 2, so slot 3 is unused and is expected to carry no tag.
        assertNull(works.findViewById(R.id.image03).getTag());
        // Next on the last page must leave the page number at 2.
        click(works, R.id.frm_next);
        assertEquals("2", page(works));

        click(works, R.id.frm_previous);
        assertEquals("1", page(works));
        assertEquals(color(10), shown(works.findViewById(R.id.image01)));
    }

    @Test
    public void withNoSavedPictureTheListSaysSo() throws Exception {
        Files.write(new File(dir, "photo.png").toPath(), new byte[]{1});
        MyWorksActivity works = works();
        TextView none = works.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.no_download), none.getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheListStaysEmptyAndATapAsksForIt() throws Exception {
        save(1);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyWorksActivity works = works();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        click(works, R.id.image01);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(works).getNextStartedActivity().getAction());
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void backFromTheViewerOnAnEmptiedPageStepsBackAndAFullLastPageEndsPaging() throws Exception {
        // Ten pictures leave picture 0 alone on page 2.
        File[] saved = save(10);
        MyWorksActivity works = works();
        click(works, R.id.frm_next);
        click(works, R.id.image01);
        Intent viewer = shadowOf(works).getNextStartedActivity();
        // Deleting that picture while the viewer is open empties page 2. The cancelled result must
        // make the list reload and step back to page 1.
        assertTrue(saved[0].delete());
        shadowOf(works).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("1", page(works));
        assertEquals(color(9), shown(works.findViewById(R.id.image01)));
        // Nine pictures now fill exactly one page, so next must not open an empty page 2.
        click(works, R.id.frm_next);
        assertEquals("1", page(works));
        assertEquals(color(9), shown(works.findViewById(R.id.image01)));
    }

    @Test
    public void tapOpensTheViewerWhichStepsAndZooms() throws Exception {
        File[] saved = save(3);
        MyWorksActivity works = works();
        ImageViewsActivity viewer = open(works, R.id.image02);
        Intent intent = viewer.getIntent();
        // Tapping slot 2 is expected to pass the position "1" in the newest-first list of "3",
        // both as strings. The picture itself travels as a FileItem in JSON under "FrameCategory".
        assertEquals("1 3", intent.getStringExtra("start") + " " + intent.getStringExtra("total"));
        assertEquals(saved[1].getAbsolutePath(),
                new Gson().fromJson(intent.getStringExtra("FrameCategory"), FileItem.class).path);
        View photo = viewer.findViewById(R.id.imgFullPhoto);
        assertEquals(color(1), shown(photo));

        // Next steps to older pictures and stops at the oldest, picture 0. Two steps back from
        // there land on picture 2, the newest.
        click(viewer, R.id.frm_next);
        assertEquals(color(0), shown(photo));
        click(viewer, R.id.frm_next);
        assertEquals(color(0), shown(photo));
        click(viewer, R.id.frm_previous);
        click(viewer, R.id.frm_previous);
        assertEquals(color(2), shown(photo));

        float before = scale((ImageView) photo);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // Two down/up pairs at the centre, at t, t+60, t+120 and t+180 ms, make a double tap. It
        // is expected to double the image matrix's scale.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], x, y, 0));
        }
        // The 0.01 tolerance absorbs float rounding in the matrix.
        assertEquals(2 * before, scale((ImageView) photo), 0.01f);

        // Opened with a start index alone, the viewer shows that picture once it has read the list.
        ImageViewsActivity byIndex = Robolectric.buildActivity(ImageViewsActivity.class,
                new Intent(app, ImageViewsActivity.class).putExtra("start", "2")).setup().get();
        // Index "2" in a list of three is the oldest, picture 0. No FileItem is passed, so the
        // picture must come from the list the viewer reads.
        assertEquals(color(0), shown(byIndex.findViewById(R.id.imgFullPhoto)));
    }

    /**
     * Reads the x scale of the 3x3 image matrix; with no rotation or skew this is the zoom factor.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void deleteRemovesThePictureShowsTheNeighbourAndClosesWhenNoneIsLeft() throws Exception {
        File[] saved = save(3);
        MyWorksActivity works = works();
        ImageViewsActivity viewer = open(works, R.id.image01);
        View photo = viewer.findViewById(R.id.imgFullPhoto);
        assertEquals(color(2), shown(photo));

        // The newest deleted: the next newest has moved up to its place and shows.
        click(viewer, R.id.frmDownload);
        // The path is expected to reach the scanner as the first entry, so the media store learns
        // of the removal.
        assertFalse(saved[2].exists());
        assertEquals(saved[2].getAbsolutePath(), MediaScannerShadow.scanned.get(0));
        assertEquals(color(1), shown(photo));

        // The last deleted: the one before it shows.
        click(viewer, R.id.frm_next);
        assertEquals(color(0), shown(photo));
        click(viewer, R.id.frmDownload);
        assertFalse(saved[0].exists());
        assertEquals(color(1), shown(photo));
        assertFalse(viewer.isFinishing());

        // Answering the list while the viewer stays open checks that the list reloads from disk.
        // Only picture 1 remains, in slot 1.
        shadowOf(works).receiveResult(new Intent(works, ImageViewsActivity.class), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(color(1), shown(works.findViewById(R.id.image01)));
        assertNull(works.findViewById(R.id.image02).getTag());

        // Deleting the only picture left is expected to finish the viewer.
        click(viewer, R.id.frmDownload);
        assertFalse(saved[1].exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void setAsOpensTheAttachChooserForThePicture() throws Exception {
        File[] saved = save(1);
        ImageViewsActivity viewer = open(works(), R.id.image01);
        shown(viewer.findViewById(R.id.imgFullPhoto));
        click(viewer, R.id.frmSetAsWallpaper);
        // Setting as is expected to scan the file first and attach the Uri the scan answered.
        // MediaScannerShadow.uri rebuilds that Uri from the recorded path.
        assertEquals(saved[0].getAbsolutePath(), MediaScannerShadow.scanned.get(0));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(MediaScannerShadow.uri(saved[0].getAbsolutePath()), attach.getData());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void shareOffersInstalledAppsAndOtherOpensTheChooser() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this one sharing package is installed, so the dialog should show its button and
        // keep the button of a package that is not installed gone.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        File[] saved = save(1);
        ImageViewsActivity viewer = open(works(), R.id.image01);
        shown(viewer.findViewById(R.id.imgFullPhoto));

        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_other).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shadow's supplier returns a FileInputStream, whose available() at the start is the
        // whole file length. Equality shows that the shared stream reads this picture.
        assertEquals(saved[0].length(), app.getContentResolver().openInputStream(stream).available());

    }
}
