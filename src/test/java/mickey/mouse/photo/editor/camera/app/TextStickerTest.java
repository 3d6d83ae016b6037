/*
 * Follows a text sticker from the effects screen to the text editor and back. The text button
 * starts TextActivity for a result, and the typed text, font and colour are checked in the
 * preview. OK returns the path of a rendered image, and feeding that result back to MagicActivity
 * must put one red sticker on its canvas. A second test checks that Back leaves no result.
 * EffectsEditorTest.idle() lets MagicActivity's background work land.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;
import mickey.mouse.photo.editor.camera.app.Activity.TextActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {

    private static void pick(GridView grid, int position) {
        // Calls the grid's item click listener with no row view and the position as the id, so the
        // listener must work from the position alone.
        grid.performItemClick(null, position, position);
    }

    private static boolean marked(GridView grid, int position) {
        // Builds a fresh row from the adapter instead of reading the one on screen, so the mark
        // reflects the adapter's current selection.
        View row = grid.getAdapter().getView(position, null, grid);
        return row.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE;
    }

    private static int redPixels(View view) {
        Bitmap shot = TestPhotos.shot(view);
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                int c = shot.getPixel(x, y);
                // Counts strongly red pixels: #F44336 (red 244, green 67, blue 54) passes all
                // three limits, while the blue photo does not.
                n += Color.red(c) > 200 && Color.green(c) < 100 && Color.blue(c) < 100 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void typedTextInAFontAndColourComesBackAsAStickerOnTheCanvas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.photo(app, "photo.png", 200, 100, Color.BLUE);
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app, MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        EffectsEditorTest.idle();
        magic.findViewById(R.id.img_textplus).performClick();
        ShadowActivity.IntentForResult started = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult below matches the result to this start through its intent, which carries
        // request code 444.
        assertEquals(444, started.requestCode);

        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        GridView fonts = text.findViewById(R.id.grid_font);
        GridView colours = text.findViewById(R.id.grid_color);
        assertEquals(app.getAssets().list("fonts").length, fonts.getAdapter().getCount());
        // OK with no text typed must not finish.
        text.findViewById(R.id.btn_ok).performClick();
        assertFalse(text.isFinishing());

        ((EditText) text.findViewById(R.id.edt_text)).setText("Hello");
        pick(fonts, 1);
        // Font 1 and colour 2 are picked so the checks can also see that the first entries do not
        // carry the mark.
        pick(colours, 2);
        assertTrue(marked(fonts, 1) && !marked(fonts, 0));
        assertTrue(marked(colours, 2) && !marked(colours, 0));
        TextView preview = text.findViewById(R.id.txt_preview);
        assertEquals("Hello", preview.getText().toString());
        assertEquals(Color.parseColor("#F44336"), preview.getCurrentTextColor());
        assertTrue(redPixels(preview) > 0);

        text.findViewById(R.id.btn_ok).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap rendered = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        // A one-line Hello must render wider than tall.
        assertTrue(rendered.getWidth() > rendered.getHeight());

        // Hands the result back as the system would once TextActivity had finished.
        shadowOf(magic).receiveResult(started.intent, Activity.RESULT_OK, result);
        EffectsEditorTest.idle();
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // One StickerView child with red pixels shows that the rendered text arrived on the
        // canvas.
        assertTrue(redPixels(canvas) > 0);
    }

    @Test
    public void backClosesWithNoResult() {
        // Needs no intent extras: Back must still finish with RESULT_CANCELED and no result
        // intent, even with text typed.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hello");
        text.findViewById(R.id.btn_back).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertNull(shadowOf(text).getResultIntent());
    }
}
