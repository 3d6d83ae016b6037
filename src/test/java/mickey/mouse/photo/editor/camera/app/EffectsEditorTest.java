/*
 * Exercises the main photo editor, MagicActivity, under Robolectric: effect filters, adjustment
 * bars, the magic brush, stickers, replacing the photo, saving, leaving, and the update broadcast.
 * Before each test, open() grants storage access, writes a 200x100 picture filled with one known
 * colour and starts the editor on it, waiting until the background image has a drawable; the
 * saving test calls open() again to get a fresh editor. Loading and filtering run off the main
 * thread, so tests go through idle and waitFor, which alternate between advancing the main looper
 * and short real sleeps. Colour checks compare the screen's pixels with the same filters applied
 * to the known colour, within a rounding tolerance.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;
import mickey.mouse.photo.editor.camera.app.Activity.SharePhoto;
import mickey.mouse.photo.editor.camera.app.Activity.StickerActivity;
import mickey.mouse.photo.editor.camera.app.Activity.StikerEdit;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker.StickerView;

import static mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsEditorTest {
    /**
     * A single fill colour, so any pixel of the unedited photo reads as this value and each
     * filter's effect on it can be worked out from one pixel.
     */
    private static final int PHOTO = Color.rgb(200, 100, 50);
    private Application app;
    /**
     * Replaced each time open() runs, and every helper reads its views from the current editor.
     */
    private MagicActivity magic;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.photo(app, "photo.png", 200, 100, PHOTO);
        magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app, MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        // Loading is asynchronous, and the tests assume the picture is shown before they start.
        waitFor(() -> background().getDrawable() != null);
    }

    /** Runs the main looper and the background tasks for a second, or until done. */
    private static boolean idle(int rounds, BooleanSupplier done) throws InterruptedException {
        // Stops early once done holds. Each round moves looper time on by 50 ms and gives worker
        // threads 10 ms of real time, so 20 rounds cover one second of looper time and 400 rounds
        // cover twenty.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test if the condition still does not hold after 400 rounds.
        assertTrue(idle(400, done));
    }

    static void idle() throws InterruptedException {
        // A condition that never holds makes this run all 20 rounds every time.
        idle(20, () -> false);
    }

    private void click(int id) throws InterruptedException {
        magic.findViewById(id).performClick();
        idle();
    }

    private ImageView background() {
        return magic.findViewById(R.id.img_main_background);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) background().getDrawable()).getBitmap();
    }

    /** The centre of the photo as the screen draws it, colour filter included. */
    private int drawn() {
        // Taken from a render of the view, so a colour filter set on the ImageView shows up even
        // though the bitmap itself is unchanged.
        return TestPhotos.shot(background()).getPixel(background().getWidth() / 2, background().getHeight() / 2);
    }

    /**
     * Draws one pixel of color through filter with a Paint, giving the colour the screen should
     * show for that input under that filter.
     */
    private static int filtered(int color, ColorFilter filter) {
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(one, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    /** Colours equal to within rounding. */
    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red. Alpha is skipped, and each channel may
        // differ by 2 to allow for rounding in the filters and the lookup.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 2);
        }
    }

    /** Lays the strip out around the item and taps it. */
    private RecyclerView tapItem(int listId, int count, int position) throws InterruptedException {
        RecyclerView list = magic.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.scrollToPosition(position);
        // The strip has no size in the test, so it is measured and laid out at 2000x200 to create
        // view holders around the scrolled-to position; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // Laid out again after the tap so the bound rows reflect the new selection when the caller
        // checks iv_selected.
        list.layout(0, 0, 2000, 200);
        return list;
    }

    private int stickers() {
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // Every child of the canvas must be a sticker, so the child count is the sticker
            // count.
            assertTrue(canvas.getChildAt(i) instanceof StickerView);
        }
        return canvas.getChildCount();
    }

    @Test
    public void photoIsScaledToTheScreenWidthLessTheMargins() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) background().getLayoutParams();
        // The photo is 200x100, so once it is scaled to the width between the margins its height
        // is half that width.
        int width = magic.getWindowManager().getDefaultDisplay().getWidth() - params.leftMargin - params.rightMargin;
        assertEquals(width, shown().getWidth());
        assertEquals(width / 2, shown().getHeight());
    }

    @Test
    public void effectTapAppliesItsLookupFilterAndTheFirstGivesBackTheOriginal() throws Exception {
        Bitmap original = shown();
        click(R.id.img_effect);
        // The effect strip holds 21 entries: entry 3 applies a lookup filter and entry 0 restores
        // the original.
        RecyclerView strip = tapItem(R.id.effects_layout, 21, 3);
        waitFor(() -> shown() != original);
        // Filter 3 reads lookup2: red 200 and green 100 in the 64x64 tile of blue 50 (tile 12 of 63).
        Bitmap table = BitmapFactory.decodeResource(app.getResources(), R.drawable.lookup2);
        // Blue 50 falls in tile 12, which sits at row 1, column 4 of an 8-wide grid, hence the
        // offsets 4*64 and 64. Inside the tile, red 200 maps to 200*63/255 = 49.4, rounded to 49,
        // and green 100 maps to 24.7, rounded to 25, so the expected colour is the table pixel at
        // (305, 89).
        int expected = table.getPixel(4 * 64 + Math.round(200 * 63 / 255f), 64 + Math.round(100 * 63 / 255f));
        // Rules out a table entry equal to the input, which would let the check pass with no
        // filtering at all.
        assertNotEquals(PHOTO, expected);
        assertColor(expected, shown().getPixel(5, 5));
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_selected).getVisibility());
        tapItem(R.id.effects_layout, 21, 0);
        // Entry 0 brings back the very same bitmap instance, not a copy.
        waitFor(() -> shown() == original);
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void adjustBarsSetTheirColourFiltersTickBakesAndCrossDrops() throws Exception {
        click(R.id.img_adj);
        int[] modes = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        // Progress 150 against the neutral 100 is an offset of 50, which is why each expected
        // filter is built with 50.
        ColorFilter[] filters = {adjustBrightness(50), adjustContrast(50), adjustSaturation(50), adjustExposure(50), adjustHue(50)};
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        for (int i = 0; i < modes.length; i++) {
            click(modes[i]);
            // A freshly chosen mode starts at neutral, so the drawn colour is the photo's own.
            assertColor(PHOTO, drawn());
            bar.setProgress(150);
            assertColor(filtered(PHOTO, filters[i]), drawn());
            bar.setProgress(100);
            assertColor(PHOTO, drawn());
        }
        click(R.id.ll_img_temp);
        ColorSeekBar temp = magic.findViewById(R.id.seekbar_adjustTemp);
        // Touching near the right end of the temperature bar picks a colour, and the expected
        // filter is rebuilt from that colour's red, green and blue.
        temp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, temp.getWidth() - 5, 5, 0));
        int warm = temp.getColor();
        assertColor(filtered(PHOTO, adjustTemperature(Color.red(warm), Color.green(warm), Color.blue(warm))), drawn());
        // The cross drops the live filter, so the photo draws plainly again.
        click(R.id.img_cancel);
        assertColor(PHOTO, drawn());

        click(R.id.ll_img_brightness);
        bar.setProgress(150);
        click(R.id.img_saveEffect);
        // After the tick no filter is left on the view, yet the drawn colour is still brightened,
        // so the adjustment was written into the bitmap.
        assertNull(background().getColorFilter());
        assertColor(filtered(PHOTO, adjustBrightness(50)), drawn());
        click(R.id.img_emojiremove); // restores the base, which keeps the baked adjustment
        assertColor(filtered(PHOTO, adjustBrightness(50)), drawn());
    }

    private static int inked(View view) {
        Bitmap shot = TestPhotos.shot(view);
        int n = 0;
        // Counts non-transparent pixels on a 2-pixel grid; only comparisons between counts matter,
        // not the exact area.
        for (int x = 0; x < shot.getWidth(); x += 2) {
            for (int y = 0; y < shot.getHeight(); y += 2) {
                n += Color.alpha(shot.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean stroke(View view, float y) {
        // A horizontal drag from x 20 to x 200 at height y; the return value tells whether the
        // view took the initial press.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, y, 0));
        return taken;
    }

    @Test
    public void magicBrushDrawsUndoesClearsAndStops() throws Exception {
        click(R.id.img_magic_brush);
        View overlay = magic.findViewById(R.id.brushoverlay);
        tapItem(R.id.brush_effects_layout, 10, 2);
        stroke(overlay, 60);
        int first = inked(overlay);
        assertTrue(first > 0);
        // A second stroke 200 pixels lower adds ink, so undo can be checked to remove just that
        // stroke.
        stroke(overlay, 260);
        assertTrue(inked(overlay) > first);
        click(R.id.layMagicBrushUndo);
        assertEquals(first, inked(overlay));
        click(R.id.layMagicBrushDelete);
        assertEquals(0, inked(overlay));
        click(R.id.layMagicBrushDone);
        // After Done the overlay refuses the press and stays empty.
        assertFalse(stroke(overlay, 60));
        assertEquals(0, inked(overlay));
    }

    @Test
    public void emojiSavedInTheStickerEditorComesBackAsASticker() throws Exception {
        click(R.id.img_emoji);
        ShadowActivity.IntentForResult picker = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The test pins the request code the editor uses to start the sticker picker.
        assertEquals(333, picker.requestCode);
        // The picker's reply is not simulated: the sticker editor is started directly with an
        // asset path, and the test delivers no result to MagicActivity, so the sticker reaching
        // the canvas shows that StikerEdit hands it over by another route.
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, new Intent(app, StikerEdit.class)
                .putExtra("sticker_path", "/android_asset/emoji/smiley/smiley_01.png")).setup().get();
        waitFor(() -> ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> stickers() == 1);
    }

    @Test
    public void addedPhotoReplacesTheImageRemoveRestoresItAndLockSwitchesTouch() throws Exception {
        click(R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File other = TestPhotos.photo(app, "other.png", 30, 20, Color.GREEN);
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        // The 30x20 green picture has replaced the photo once its top-left pixel reads green.
        waitFor(() -> shown().getPixel(0, 0) == Color.GREEN);
        Bitmap picked = shown();
        // A sticker and an effect are layered on so the remove button has something to undo.
        magic.addSticker(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        click(R.id.img_effect);
        tapItem(R.id.effects_layout, 21, 5);
        waitFor(() -> shown() != picked);
        click(R.id.img_emojiremove);
        assertEquals(0, stickers());
        // Remove gives back exactly the picked bitmap instance, not the first photo and not a
        // filtered copy.
        assertSame(picked, shown());

        // Lock toggles a touch listener on the background image, and none is set at first.
        assertNull(shadowOf(background()).getOnTouchListener());
        click(R.id.img_lock);
        assertNotNull(shadowOf(background()).getOnTouchListener());
        click(R.id.img_lock);
        assertNull(shadowOf(background()).getOnTouchListener());
    }

    @Test
    public void saveWritesTheFrameAndSharesItBackAsksToSaveOrDiscard() throws Exception {
        click(R.id.img_save);
        waitFor(magic::isFinishing);
        Intent share = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mickey_Mouse");
        assertEquals(dir, saved.getParentFile());
        View frame = magic.findViewById(R.id.layout_main_frame);
        // The saved file is the main frame at its laid-out size, so its centre pixel is the
        // photo's unedited colour.
        assertEquals(PHOTO, BitmapFactory.decodeFile(saved.getPath()).getPixel(frame.getWidth() / 2, frame.getHeight() / 2));

        // Deleted so the folder starts empty for the file counts below.
        assertTrue(saved.delete());
        open();
        click(R.id.img_effect);
        // With the effects panel open, Back shows no dialog.
        magic.onBackPressed();
        assertNull(alert());
        click(R.id.img_back);
        // Positive on the leave dialog saves one file into the folder and finishes without opening
        // the share screen.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(magic::isFinishing);
        assertNull(shadowOf(magic).getNextStartedActivity());
        assertEquals(1, dir.list().length);
        // Removed so the discard path below can be checked against an empty folder.
        dir.listFiles()[0].delete();
        open();
        magic.onBackPressed();
        // Negative discards: the editor finishes and nothing is written.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(magic.isFinishing());
        assertEquals(0, dir.list().length);
    }

    private static AlertDialog alert() {
        AlertDialog last = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Shown dialogs are kept in order until reset, so the last AlertDialog found is the
            // newest.
            last = dialog instanceof AlertDialog ? (AlertDialog) dialog : last;
        }
        return last;
    }

    private String update(String json) throws InterruptedException {
        String name = app.getPackageName();
        // Both the action and the extra key are the package name with a fixed suffix.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(name + ".UPDATE_ACTION").putExtra(name + ".SPLASH_DATA", json));
        idle();
        AlertDialog dialog = alert();
        // Clearing the shown dialogs makes the next call see only the dialog its own broadcast
        // raised.
        ShadowDialog.reset();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateBroadcastStoresTheFlagsAndShowsTheDialogs() throws Exception {
        // status 2 with versionCode 0 raises no dialog but stores adStatus 0 as false; reading it
        // with the default true shows the value was actually written.
        assertNull(update("{\"status\":2,\"adStatus\":0,\"updateInfo\":{\"updateType\":1,\"versionCode\":0,\"message\":\"Old\"}}"));
        assertFalse(CommonUtils.getBooleanPreference(app, RequestCodes.KEY_AD_STATUS, true));
        // status 1 with versionCode 99 shows the update message and stores the ad flag as true and
        // the service-unavailable flag as false, each read with the opposite default.
        assertEquals("New", update("{\"status\":1,\"adStatus\":1,\"updateInfo\":{\"updateType\":2,\"versionCode\":99,\"message\":\"New\"}}"));
        assertTrue(CommonUtils.getBooleanPreference(app, RequestCodes.KEY_AD_STATUS, false));
        assertFalse(CommonUtils.getBooleanPreference(app, RequestCodes.KEY_SERVICE_UNAVAILABLE, true));
        // status 3 shows the no-service message and sets the service-unavailable flag.
        assertEquals(magic.getString(R.string.no_service_available), update("{\"status\":3}"));
        assertTrue(CommonUtils.getBooleanPreference(app, RequestCodes.KEY_SERVICE_UNAVAILABLE, false));
    }
}
