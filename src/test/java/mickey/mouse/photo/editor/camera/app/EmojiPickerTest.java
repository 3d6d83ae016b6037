/*
 * Tests the emoji pages of the sticker picker. open() starts the picker and waits until its first
 * slot is tagged. Clicks on tabs, paging buttons or slots then change the page, and assertPage
 * checks all twelve slots against one asset folder's listing from a given index. Every expectation
 * is an offset into AssetManager.list, so the picker must page through assets in the order that
 * listing gives. At the ends, next from the last places page must give objects, and previous from
 * the first places page must give smiley.
 */
package mickey.mouse.photo.editor.camera.app;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mickey.mouse.photo.editor.camera.app.Activity.StickerActivity;
import mickey.mouse.photo.editor.camera.app.Activity.StikerEdit;

import static mickey.mouse.photo.editor.camera.app.StickerEditorTest.clicked;
import static mickey.mouse.photo.editor.camera.app.TestPhotos.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmojiPickerTest {
    /**
     * Slot order matters: assertPage pairs slot i with asset from + i, so this array is the
     * reading order of a page.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    private StickerActivity open() throws InterruptedException {
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // A non-null tag on the first slot marks that the first page has been filled; without this
        // wait, assertPage could read empty slots.
        waitUntil(() -> picker.findViewById(R.id.image01).getTag() != null);
        return picker;
    }

    /** Checks that the slots hold, and show, the assets of the folder from that index on, and no more. */
    private void assertPage(StickerActivity picker, String folder, int from) throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        String[] names = assets.list(folder);
        for (int i = 0; i < SLOTS.length; i++) {
            ImageView slot = picker.findViewById(SLOTS[i]);
            // Past the end of the listing a slot must have no tag. For example, with 20 assets and
            // from 12, slots 0 to 7 hold assets 12 to 19 and slots 8 to 11 must be empty.
            if (from + i < names.length) {
                assertEquals(names[from + i], slot.getTag());
                Bitmap asset = BitmapFactory.decodeStream(assets.open(folder + "/" + names[from + i]));
                // The image may arrive after the tag, so the test polls until the drawable's
                // bitmap matches the decoded asset pixel for pixel.
                waitUntil(() -> slot.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) slot.getDrawable()).getBitmap().sameAs(asset));
            } else {
                assertNull(slot.getTag());
            }
        }
    }

    @Test
    public void opensOnPlacesAndEachTabShowsItsAssetsTwelveAPage() throws Exception {
        StickerActivity picker = open();
        // More than twelve places assets guarantee a second page, which the paging test relies on.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().list("emoji/places").length > 12);
        assertPage(picker, "emoji/places", 0);
        int[] tabs = {R.id.frm_smiley_emoji, R.id.frm_nature_emoji, R.id.frm_objects_emoji, R.id.frm_places_emoji,
                R.id.frm_symbols_emoji};
        String[] folders = {"smiley", "nature", "objects", "places", "symbols"};
        for (int t = 0; t < tabs.length; t++) {
            picker.findViewById(tabs[t]).performClick();
            assertPage(picker, "emoji/" + folders[t], 0);
        }
    }

    @Test
    public void nextAndPreviousStepPagesAndCrossCategoriesAtTheEnds() throws Exception {
        StickerActivity picker = open();
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "emoji/places", 12);
        picker.findViewById(R.id.frm_next).performClick();
        // A second next already leaves places, so with pages of twelve the places folder holds at
        // most 24 assets.
        assertPage(picker, "emoji/objects", 0);
        picker.findViewById(R.id.frm_previous).performClick();
        assertPage(picker, "emoji/places", 12);
        picker.findViewById(R.id.frm_previous).performClick();
        assertPage(picker, "emoji/places", 0);
        picker.findViewById(R.id.frm_previous).performClick();
        assertPage(picker, "emoji/smiley", 0);
    }

    @Test
    public void tapOnAFilledSlotOpensStikerEditAndClosesAndAnEmptySlotDoesNothing() throws Exception {
        StickerActivity picker = open();
        picker.findViewById(R.id.frm_symbols_emoji).performClick();
        // Slot twelve on the symbols tab is empty here, and tapping it must neither give an intent
        // nor finish the picker.
        assertNull(clicked(picker, R.id.image12));
        assertFalse(picker.isFinishing());
        Intent next = clicked(picker, R.id.image02);
        assertEquals(StikerEdit.class.getName(), next.getComponent().getClassName());
        String name = RuntimeEnvironment.getApplication().getAssets().list("emoji/symbols")[1];
        // The path extra uses the asset URI form, and index 1 is the asset shown in the second
        // slot of the first page.
        assertEquals("/android_asset/emoji/symbols/" + name, next.getStringExtra("sticker_path"));
        assertTrue(picker.isFinishing());
    }
}
