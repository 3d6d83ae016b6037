/*
 * onCreate wires the views, fills the font list from the assets folder "fonts" and the colour list
 * from colorCodes, then selects the first of each. selectFont and selectColor keep a single row
 * marked in their adapter and store the choice in selectedTypeface and selectedColor, which the
 * preview and drawText both use. Done hands the raw text to saveText, which renders it with
 * drawText, writes it and finishes with the result. The adapters must exist before loadFonts and
 * loadColors run, and both lists must be filled before anything is selected.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.adapter.ColorAdapter;
import mickey.mouse.photo.editor.camera.app.adapter.FontAdapter;
import mickey.mouse.photo.editor.camera.app.settings.LabelFlag;
import mickey.mouse.photo.editor.camera.app.settings.LabelSetting;

/**
 * Text sticker maker, started by MagicActivity for request 444. The typed text is drawn with the
 * chosen asset font and colour, saved as a PNG in the cache folder, and its path is returned as
 * "text_path" with RESULT_OK. With no text typed, Done does nothing; Back returns no result.
 */
public class TextActivity extends AdBaseActivity implements View.OnClickListener {
    EditText textInput;
    TextView previewText;
    GridView fontGrid;
    GridView colorGrid;
    Button okButton;
    Button backButton;
    FontAdapter fontAdapter;
    ColorAdapter colorAdapter;
    /**
     * One entry per asset font: text is its asset path and enabled marks the selected row.
     */
    ArrayList<LabelSetting> fonts = new ArrayList<>();
    /**
     * One entry per colorCodes value: text is the hex code and enabled marks the selected row.
     */
    ArrayList<LabelFlag> colors = new ArrayList<>();
    /**
     * Index 0 is white, which matches the default of selectedColor; onCreate selects it first.
     */
    String[] colorCodes = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#4CAF50", "#FFEB3B", "#FF9800", "#795548", "#9E9E9E"};
    Typeface selectedTypeface = Typeface.DEFAULT;
    int selectedColor = Color.WHITE;

    private void loadFonts() {
        fonts.clear();
        try {
            // list returns bare file names, so "fonts/" is prepended to form the asset path
            // createFromAsset needs.
            for (String name : getAssets().list("fonts")) {
                fonts.add(new LabelSetting("fonts/" + name, false));
            }
        } catch (IOException e) {
            // On a failed listing the font list stays empty or partial, and the preview keeps
            // Typeface.DEFAULT.
            Logger.log(e);
        }
        fontAdapter.setFonts(fonts);
    }

    private void loadColors() {
        colors.clear();
        for (String code : colorCodes) {
            colors.add(new LabelFlag(code, false));
        }
        colorAdapter.setItems(colors);
    }

    /**
     * Marks only the given row and draws the preview with its typeface.
     */
    private void selectFont(int position) {
        for (int i = 0; i < fonts.size(); i++) {
            // Single selection: only the row at position ends up true.
            fonts.get(i).enabled = i == position;
        }
        fontAdapter.notifyDataSetChanged();
        try {
            // With no fonts at all, get(0) throws inside this try, so the exception is logged and
            // selectedTypeface stays DEFAULT.
            selectedTypeface = Typeface.createFromAsset(getAssets(), fonts.get(position).text);
            previewText.setTypeface(selectedTypeface);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void selectColor(int position) {
        for (int i = 0; i < colors.size(); i++) {
            colors.get(i).enabled = i == position;
        }
        colorAdapter.notifyDataSetChanged();
        // The codes are "#RRGGBB", the form Color.parseColor accepts.
        selectedColor = Color.parseColor(colors.get(position).text);
        previewText.setTextColor(selectedColor);
    }

    /**
     * Draws the text on a transparent bitmap just large enough for it, at the preview's text size.
     */
    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(selectedTypeface);
        paint.setColor(selectedColor);
        // getTextSize is in pixels, so the bitmap text matches the preview's size on screen.
        paint.setTextSize(previewText.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative, so for ascent -40.2 and descent 10.5 the height is ceil(50.7) = 51
        // px.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at -ascent (40.2 in that example), so the tallest glyph starts at the
        // top edge.
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Always the same file, so each text sticker overwrites the previous one; MagicActivity
     * decodes it as soon as the result arrives.
     */
    private void saveText(String text) {
        File file = new File(getCacheDir(), "text.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and keeps the transparent background; the quality argument of 100
            // has no effect for PNG.
            drawText(text).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent intent = new Intent();
            intent.putExtra("text_path", file.getAbsolutePath());
            // A result is set only after the file is written; on IOException the screen stays open
            // and the error is logged.
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String text = textInput.getText().toString();
                // Whitespace-only input counts as empty, but non-empty text is saved untrimmed,
                // with its spaces drawn.
                if (text.trim().length() != 0) {
                    saveText(text);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        textInput = (EditText) findViewById(R.id.edt_text);
        previewText = (TextView) findViewById(R.id.txt_preview);
        fontGrid = (GridView) findViewById(R.id.grid_font);
        colorGrid = (GridView) findViewById(R.id.grid_color);

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the preview in step with every edit, so drawText uses the same text the
                // user sees.
                previewText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fontAdapter = new FontAdapter(this);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFont(position);
            }
        });

        colorAdapter = new ColorAdapter(this);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });

        // The lists are filled before selection; selectFont(0) and selectColor(0) read them by
        // index.
        loadFonts();
        loadColors();
        selectFont(0);
        selectColor(0);
    }
}
