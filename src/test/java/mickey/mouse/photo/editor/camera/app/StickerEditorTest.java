/*
 * Drives the photo editor, the sticker pickers and the sticker tinting screen under Robolectric,
 * checking what they draw, the intents they start and the broadcasts they send. Each test builds
 * activities directly and feeds them the intents that earlier screens produced. It waits with
 * waitUntil because image loads and archive unpacking finish on other threads. editor() must run
 * first wherever stickers are read from rootPath: it clears the sticker folder left by earlier
 * tests and waits for the archive to be unpacked again. Screenshots from shot() and colour
 * searches with box() turn drawing into numbers that can be checked.
 */
package mickey.mouse.photo.editor.camera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import mickey.mouse.photo.editor.camera.app.Activity.CropActivity;
import mickey.mouse.photo.editor.camera.app.Activity.Edit_photo;
import mickey.mouse.photo.editor.camera.app.Activity.StickerActivity;
import mickey.mouse.photo.editor.camera.app.Activity.StickerList;
import mickey.mouse.photo.editor.camera.app.Activity.StikerEdit;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker.StickerView;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch.LockTouchListener;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static mickey.mouse.photo.editor.camera.app.TestPhotos.shot;
import static mickey.mouse.photo.editor.camera.app.TestPhotos.waitUntil;
import static mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils.rootPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest {
    /**
     * Written in the same /android_asset/ form that the celebrity dialog puts into sticker_path,
     * so StikerEdit is fed as that dialog would feed it.
     */
    private static final String EMOJI_PATH = "/android_asset/emoji1/e1_01.png";
    /**
     * box() searches the canvas for this exact colour to find stickers, and the default swatch
     * must bring the sticker's centre back to it.
     */
    private static final int EMOJI = 0xFFFF7043; // the middle of emoji1/e1_01.png
    private final Application app = RuntimeEnvironment.getApplication();

    /** Left, top, right and bottom of the pixels of that colour; -1s when there are none. */
    static int[] box(View view, int color) {
        // Scans row by row, so the first match fixes the top and the last match fixes the bottom;
        // left and right take the extremes over all rows.
        Bitmap b = shot(view);
        int[] r = {-1, -1, -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    // r[0] < 0 means nothing has been found yet. Example: matches at (3,2) and
                    // then (1,5) give {3,2,3,2} and then {1,2,3,5}. r[2] needs no such test,
                    // because Math.max with the starting -1 already takes x.
                    r = new int[]{r[0] < 0 ? x : Math.min(r[0], x), r[1] < 0 ? y : r[1], Math.max(r[2], x), y};
                }
            }
        }
        return r;
    }

    /**
     * Sends down, a halfway move, the end move and up, all with one time stamp, so a zero drag (dx
     * = dy = 0) acts as a tap; the canvas test uses this to select a sticker and to press the
     * delete handle.
     */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private long dashes() {
        // Counts ACTION_DASH broadcasts: the OK test expects exactly one after one OK and one
        // Back, and the failed-load test expects none.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_DASH".equals(i.getAction())).count();
    }

    static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so it returns null when the
        // click starts nothing, and a second call does not see the same intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Edit_photo editor() throws Exception {
        // A 40 x 30 solid blue photo lets tests check the shown or saved image by its centre pixel
        // alone.
        File photo = TestPhotos.photo(app, "photo.png", 40, 30, Color.BLUE);
        if (new File(rootPath + "sticker").exists()) { // left by an earlier test, as rootPath is fixed at class load
            // Reverse order visits children before their folders, so each folder is already empty
            // when delete reaches it; File.delete does not remove a non-empty folder.
            Files.walk(new File(rootPath + "sticker").toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app, Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        // The kids folder existing while sticker.zip is absent is the sign used here that
        // unpacking has finished; otherwise waitUntil fails the test after about 10 s.
        waitUntil(() -> new File(rootPath + "sticker/kids").isDirectory() && !new File(rootPath + "sticker.zip").exists());
        return editor;
    }

    private StikerEdit stikerEdit(Intent intent) throws InterruptedException {
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        // The sticker loads asynchronously; a BitmapDrawable on img_stiker marks it as loaded, and
        // centre() needs that drawable.
        waitUntil(() -> ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable() instanceof BitmapDrawable);
        return edit;
    }

    private StikerEdit stikerEdit(String path) throws InterruptedException {
        return stikerEdit(new Intent(app, StikerEdit.class).putExtra("sticker_path", path));
    }

    static int centre(StikerEdit edit) {
        // Reads the drawable's bitmap at (32, 32) rather than a screenshot, so view scaling does
        // not matter and the value can be compared with the same pixel of the source file.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable()).getBitmap().getPixel(32, 32);
    }

    @Test
    public void photoShowsAndStickerArchiveIsExtracted() throws Exception {
        ImageView main = editor().findViewById(R.id.img_main);
        // img_main is not yet filled when setup() returns, hence this second wait.
        waitUntil(() -> main.getDrawable() != null);
        assertEquals(Color.BLUE, shot(main).getPixel(main.getWidth() / 2, main.getHeight() / 2));
        // The blue centre shows that the passed photo is what is displayed, and this file shows
        // that the archive was unpacked.
        assertTrue(new File(rootPath + "sticker/men/hair_style/1.png").isFile());
    }

    @Test
    public void celebrityDialogListsEmoji1AndTapOpensStikerEdit() throws Exception {
        Edit_photo editor = editor();
        editor.findViewById(R.id.img_celebrity).performClick();
        // The emoji grid lives in the dialog that the celebrity button opens, not in the
        // activity's layout.
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie);
        // Waiting for two rows makes getChildAt(1) safe to click.
        waitUntil(() -> grid.getChildCount() > 1);
        String[] emojis = app.getAssets().list("emoji1");
        assertEquals(emojis.length, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), next.getComponent().getClassName());
        // The second row must map to the second name listed in the emoji1 assets, with the
        // /android_asset/ prefix added.
        assertEquals("/android_asset/emoji1/" + emojis[1], next.getStringExtra("sticker_path"));
    }

    @Test
    public void categoryButtonsOpenStickerListWithTheirFolders() throws Exception {
        Edit_photo editor = editor();
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other};
        String[] names = {"one", "two", "three"};
        // Each category button names its list in extra c and fills extras c1 to c20 with folders,
        // where NO/NO/NO marks an empty slot; these counts mean men, women and other use 16, 18
        // and 10 folders.
        int[] unused = {4, 2, 10};
        for (int b = 0; b < buttons.length; b++) {
            Intent list = clicked(editor, buttons[b]);
            assertEquals(StickerList.class.getName(), list.getComponent().getClassName());
            assertEquals(names[b], list.getStringExtra("c"));
            int none = 0;
            for (int i = 1; i <= 20; i++) {
                String folder = list.getStringExtra("c" + i);
                // getStringExtra gives null for an absent extra, which would throw
                // NullPointerException here, so all twenty slots must be set.
                if (folder.equals("NO/NO/NO")) {
                    none++;
                } else {
                    // Every real slot must name a non-empty folder, given relative to rootPath.
                    assertTrue(folder, new File(rootPath + folder).list().length > 0);
                }
            }
            assertEquals(unused[b], none);
        }
        // The kids button is checked only for sticker_type kid; the next test shows that the list
        // it opens shows sticker/kids.
        assertEquals("kid", clicked(editor, R.id.img_kids).getStringExtra("sticker_type"));
    }

    @Test
    public void stickerListShowsStickersTapOpensStikerEditAndOkClosesIt() throws Exception {
        StickerList list = Robolectric.buildActivity(StickerList.class, clicked(editor(), R.id.img_kids)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerViewSticker);
        waitUntil(() -> grid.getChildCount() > 0);
        // One grid item per file in sticker/kids.
        assertEquals(new File(rootPath + "sticker/kids").list().length, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(new File(rootPath + "sticker/kids/1.png").getAbsolutePath(), next.getStringExtra("sticker_path"));
        stikerEdit(next).findViewById(R.id.btn_ok).performClick();
        // OK in StikerEdit must also close the list that opened it; waitUntil gives the list time
        // to finish while the main looper runs.
        waitUntil(list::isFinishing);
    }

    @Test
    public void stikerEditShowsTheStickerFromEachPicker() throws Exception {
        // Called only so that the tie image exists under rootPath.
        editor();
        StickerActivity emojiPicker = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // A tag on image01 is the sign, waited on here, that the picker has filled its images.
        waitUntil(() -> emojiPicker.findViewById(R.id.image01).getTag() != null);
        String tie = rootPath + "sticker/men/tie/1.png";
        Intent[] intents = {clicked(emojiPicker, R.id.image01),
                new Intent(app, StikerEdit.class).putExtra("sticker_path", tie)};
        // image01 is expected to show emoji/places/places_01.png, and the tie comes from the
        // unpacked archive; both are compared at pixel (32, 32) through centre().
        Bitmap[] sources = {BitmapFactory.decodeStream(app.getAssets().open("emoji/places/places_01.png")),
                BitmapFactory.decodeFile(tie)};
        for (int i = 0; i < intents.length; i++) {
            assertEquals(sources[i].getPixel(32, 32), centre(stikerEdit(intents[i])));
        }
    }

    /**
     * Depth-first search that tries the children before the view itself and returns the first
     * ColorPickerView it meets, or null if the tree has none.
     */
    static ColorPickerView wheel(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerView found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ColorPickerView ? (ColorPickerView) view : null;
    }

    @Test
    public void defaultSwatchesAndColourPickerTintTheStickerAndMarkTheirIndicator() throws Exception {
        // Each pass clicks one button, then checks that the sticker centre took its colour and
        // that only that button's indicator is shown, so a mark must hide again when another
        // button is pressed.
        StikerEdit edit = stikerEdit(EMOJI_PATH);
        int[] buttons = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10,
                R.id.img_default, R.id.img_color_pk};
        int[] marks = {R.id.c1_r, R.id.c2_r, R.id.c3_r, R.id.c4_r, R.id.c5_r, R.id.c6_r, R.id.c7_r, R.id.c8_r, R.id.c9_r,
                R.id.c10_r, R.id.img_default_r, R.id.img_color_pk_r};
        // img_default restores the sticker's own EMOJI colour; the last value is what the wheel
        // tap below must yield.
        int[] colours = {0xFFFFE0BD, 0xFFFFCD94, 0xFFEAC086, 0xFFFFAD60, 0xFFFFE39F, 0xFF8D5524, 0xFFC68642, 0xFFE0AC69,
                0xFFF1C27D, 0xFFFFDBAC, EMOJI, 0xFF00FF66};
        for (int i = 0; i < buttons.length; i++) {
            edit.findViewById(buttons[i]).performClick();
            if (buttons[i] == R.id.img_color_pk) {
                android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
                // Idling lays out the dialog, so the wheel has a width from which the tap position
                // is computed.
                ShadowLooper.idleMainLooper();
                ColorPickerView swatches = wheel(picker.getWindow().getDecorView());
                drag(swatches, swatches.getWidth() * 0.45f, 5, 0, 0); // hue 144, full saturation
                picker.getButton(BUTTON_POSITIVE).performClick();
                // Idling after Positive lets the chosen colour take effect before the centre is
                // read.
                ShadowLooper.idleMainLooper();
            }
            assertEquals(colours[i], centre(edit));
            for (int m = 0; m < marks.length; m++) {
                assertEquals(m == i ? View.VISIBLE : View.GONE, edit.findViewById(marks[m]).getVisibility());
            }
        }
    }

    @Test
    public void barsChangeTheStickerOkSavesWhatIsShownBroadcastsAndClosesBackCloses() throws Exception {
        StikerEdit edit = stikerEdit(EMOJI_PATH);
        edit.findViewById(R.id.c6).performClick();
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(100);
        // Progress 100 on seekbar_color appears as alpha 100 in the bitmap's pixels.
        assertEquals(100, Color.alpha(centre(edit)));
        ImageView sticker = edit.findViewById(R.id.img_stiker);
        // Screenshots are used instead of centre() because the adjust bar's effect is checked only
        // as drawn.
        int x = sticker.getWidth() / 2, y = sticker.getHeight() / 2, before = shot(sticker).getPixel(x, y);
        ((SeekBar) edit.findViewById(R.id.seekbar_adjust_color)).setProgress(160);
        int seen = shot(sticker).getPixel(x, y);
        assertNotEquals(before, seen);
        edit.findViewById(R.id.btn_ok).performClick();
        waitUntil(edit::isFinishing);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // OK sends ACTION_LIST and then ACTION_DASH as the last two broadcasts; only the last one
        // carries the saved file's path.
        assertEquals("ACTION_LIST", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        // The file is read at the view's centre coordinates and must equal the screenshot, so OK
        // must save the sticker as drawn, adjustment included.
        assertEquals(seen, BitmapFactory.decodeFile(dash.getStringExtra("sticker_path")).getPixel(x, y));

        // A second StikerEdit closed with Back must finish without broadcasting, leaving only the
        // one ACTION_DASH from OK.
        StikerEdit other = stikerEdit(EMOJI_PATH);
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(1, dashes());
    }

    @Test
    public void savedStickerAppearsOnCanvasAndIsMovedResizedSelectedRemoved() throws Exception {
        // Each OK in StikerEdit adds one sticker to the editor's canvas, which the waits count.
        ViewGroup canvas = editor().findViewById(R.id.canvasView);
        for (int n = 1; n <= 2; n++) {
            stikerEdit(EMOJI_PATH).findViewById(R.id.btn_ok).performClick();
            int count = n;
            waitUntil(() -> canvas.getChildCount() == count);
        }
        assertTrue(canvas.getChildAt(1) instanceof StickerView);
        // start covers both stickers; the first lies under the newest until the newest is moved.
        int[] start = box(canvas, EMOJI);
        int[] delete = box(canvas, Color.RED); // the handles are drawn on the newest sticker only
        // This box is right only if the resize handle is the only pure blue in the canvas shot.
        int[] resize = box(canvas, Color.BLUE);
        drag(canvas, (resize[0] + resize[2]) / 2f, (resize[1] + resize[3]) / 2f, 30, 30);
        int[] bigger = box(canvas, EMOJI);
        // A 30 px drag must widen the box by more than 40 px, which moving one edge by the drag
        // alone would not give.
        assertTrue(bigger[2] - bigger[0] > start[2] - start[0] + 40);
        // A drag from the canvas centre, inside the newest sticker, moves it; the box's right and
        // bottom edges now belong to it and shift by exactly the drag.
        drag(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 80, 90);
        int[] moved = box(canvas, EMOJI);
        assertEquals(bigger[2] + 80, moved[2]);
        assertEquals(bigger[3] + 90, moved[3]);
        drag(canvas, start[0] + 5, start[1] + 5, 0, 0); // selects the first, now uncovered
        // The first sticker now carries the handles, and its delete handle sits where the newest
        // one's did, since both began in one place.
        assertEquals(delete[0], box(canvas, Color.RED)[0]);
        drag(canvas, (delete[0] + delete[2]) / 2f, (delete[1] + delete[3]) / 2f, 0, 0);
        assertEquals(1, canvas.getChildCount());
        // Tapping the delete handle removes that sticker and leaves no handles drawn.
        assertEquals(-1, box(canvas, Color.RED)[0]);
    }

    @Test
    public void lockButtonSwitchesTheBackgroundTouchListener() throws Exception {
        Edit_photo editor = editor();
        ImageView main = editor.findViewById(R.id.img_main);
        assertNull(shadowOf(main).getOnTouchListener());
        editor.findViewById(R.id.img_lock).performClick();
        assertTrue(shadowOf(main).getOnTouchListener() instanceof LockTouchListener);
        // The drag is sent to layout_main_frame; with the lock on, img_main must move by exactly
        // the drag, (30, 40).
        drag(editor.findViewById(R.id.layout_main_frame), 10, 10, 30, 40);
        assertEquals(30f, main.getTranslationX(), 0.01);
        assertEquals(40f, main.getTranslationY(), 0.01);
        editor.findViewById(R.id.img_lock).performClick();
        assertNull(shadowOf(main).getOnTouchListener());
    }

    @Test
    public void nextSavesTheCanvasAndOpensCrop() throws Exception {
        Edit_photo editor = editor();
        ImageView main = editor.findViewById(R.id.img_main);
        // Waiting for the photo makes sure the saved canvas contains it.
        waitUntil(() -> main.getDrawable() != null);
        editor.findViewById(R.id.img_next).performClick();
        // Saving finishes on another thread, so the crop start is polled with peek, which leaves
        // the intent queued for the next line.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void backAfterAChangeAsksToSaveAndBackWithoutOneCloses() throws Exception {
        Edit_photo editor = editor();
        // A click on img_main counts as a change, which makes Back ask first.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        // Positive closes the question and keeps the editor open; Negative, below, closes the
        // editor.
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());

        Edit_photo untouched = editor();
        // A fresh editor with no change finishes on Back without asking.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
    }
    @Test
    public void editorWithoutPhotoClosesAndSwatchOpacityAndOkBeforeTheStickerLoadsDoNothing() throws Exception {
        // Without image_uri the editor finishes during setup().
        assertTrue(Robolectric.buildActivity(Edit_photo.class).setup().get().isFinishing());
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class,
                new Intent(app, StikerEdit.class).putExtra("sticker_path", rootPath + "missing.png")).setup().get();
        edit.findViewById(R.id.c1).performClick();
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(100);
        // The swatch and the opacity bar do nothing before a sticker loads: the mark stays hidden
        // and nothing throws.
        assertEquals(View.GONE, edit.findViewById(R.id.c1_r).getVisibility());
        edit.findViewById(R.id.btn_ok).performClick();
        // A wait cannot prove that something never happens, so the test sleeps 200 ms to let
        // background work end, runs the main looper, and then checks that OK neither finished nor
        // broadcast.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isFinishing());
        assertEquals(0, dashes());
    }
}
