/*
 * Lets the user recolor a sticker image named by the "sticker_path" intent extra and save the
 * result. onCreate wires up ten fixed color swatches, a default button, a color-picker dialog and
 * two seek bars, then decodes the sticker with both Glide and Universal Image Loader; each success
 * sets originalBitmap and shows a tinted copy. A swatch or picked color rebuilds filteredBitmap
 * from originalBitmap with tintBitmap, the opacity bar derives a faded copy from filteredBitmap
 * with applyAlpha, and the hue bar only sets a color filter on the view. Pressing OK runs
 * SaveFilesTask, which saves what the sticker view yields on a background thread and then
 * broadcasts and closes the screen.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;

/**
 * Acts as the click listener for every button and as the listener for the opacity bar; the hue bar
 * uses the separate hueSeekListener field.
 */
public class StikerEdit extends AdBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Shows the current result; the tint and opacity steps replace its bitmap, while the hue bar
     * sets a color filter on the view that stays in place when the bitmap is replaced.
     */
    ImageView stickerView;
    ImageView defaultButton;
    ImageView swatch1;
    ImageView swatch2;
    ImageView swatch3;
    ImageView swatch4;
    ImageView swatch5;
    ImageView swatch6;
    ImageView swatch7;
    ImageView swatch8;
    ImageView swatch9;
    ImageView swatch10;
    ImageView colorPickButton;
    Button okButton;
    Button backButton;
    /**
     * Opacity bar: its progress goes straight into Paint.setAlpha, and every color choice moves it
     * back to 255.
     */
    SeekBar colorSeekBar;
    SeekBar hueSeekBar;

    /**
     * Selection markers paired one-to-one with the buttons above; after each hideAllIndicators
     * call at most one of them is made visible again.
     */
    ImageView defaultIndicator;
    ImageView swatch1Indicator;
    ImageView swatch2Indicator;
    ImageView swatch3Indicator;
    ImageView swatch4Indicator;
    ImageView swatch5Indicator;
    ImageView swatch6Indicator;
    ImageView swatch7Indicator;
    ImageView swatch8Indicator;
    ImageView swatch9Indicator;
    ImageView swatch10Indicator;
    ImageView colorPickIndicator;

    /**
     * originalBitmap is the untouched decoded sticker and the only input to tintBitmap;
     * filteredBitmap is the tinted copy and the only input to applyAlpha, so opacity is never
     * applied on top of an earlier opacity result.
     */
    Bitmap originalBitmap;
    Bitmap filteredBitmap;
    Bitmap adjustedBitmap;

    ImageLoader imageLoader;

    String stickerPath;
    /**
     * loadedFlag is "0" until the first load callback runs and "1" after it, so the untinted copy
     * is written to disk once even though two loaders report success. adjustMode is "0" after a
     * color choice and "1" after the opacity bar moves.
     */
    String loadedFlag;
    String adjustMode;
    /**
     * Hex strings parsed with Color.parseColor each time a swatch is drawn or clicked;
     * defaultColor has zero alpha, so tinting with it returns the sticker unchanged (see
     * tintBitmap).
     */
    String defaultColor;
    String swatchColor1;
    String swatchColor2;
    String swatchColor3;
    String swatchColor4;
    String swatchColor5;
    String swatchColor6;
    String swatchColor7;
    String swatchColor8;
    String swatchColor9;
    String swatchColor10;

    /**
     * Passed to CommonUtils.savePicture by SaveFilesTask when the final image is written.
     */
    private int quality = 100;
    private String format = "png";

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which the color replaces each pixel's
     * color but keeps its alpha: SRC_ATOP treats the filter color as source and the sticker pixel
     * as destination, giving alpha Da and color Sc·Da + Dc·(1 − Sa). With an opaque swatch such as
     * #ffe0bd (Sa = 1) every visible pixel becomes that flat color and transparent areas stay
     * transparent; with #00000000 (Sa = 0, Sc = 0) the output equals the input. The input bitmap
     * is not modified.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvasResult.drawBitmap(bitmap, 0, 0, paint);

        Bitmap bitmapResult1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasResult1 = new Canvas(bitmapResult1);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvasResult1.drawBitmap(bitmap, 0, 0, paint);

        return bitmapResult1;
    }

    /**
     * Set by saveBitmap from createMediaFile, so it is null before the first load callback runs or
     * when the .TEMP folder cannot be made; the OK handler reads its path.
     */
    File tempFile;
    File storageDir;

    /**
     * Writes the bitmap as a lossless PNG, for which the quality value 100 has no effect, over
     * .TEMP/img.png; a missing folder or an I/O error is only logged, so the caller gets no sign
     * of failure.
     */
    private void saveBitmap(Bitmap bitmap) {
        tempFile = createMediaFile();
        if (tempFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d(logTag, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(logTag, "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Starts white and is the picker dialog's initial color; the dialog's OK button updates it, so
     * reopening the picker starts at the last chosen color.
     */
    private int selectedColor = Color.WHITE;

    private void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Creates the hidden .TEMP folder under external storage on first use and returns the same
     * img.png path every time, so each write replaces the previous copy; returns null only when
     * the folder is absent and mkdirs fails.
     */
    private File createMediaFile() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        return new File(folder.getPath() + File.separator + "img.png");
    }

    /**
     * Draws the source into a fresh transparent ARGB_8888 bitmap through a paint whose alpha is
     * number on Paint's 0–255 scale, so each pixel's alpha is scaled by number/255: a pixel of
     * alpha 200 drawn with 128 ends near 100, and 255 reproduces the source.
     */
    public Bitmap applyAlpha(Bitmap sourceImg, int number) {
        Bitmap result = Bitmap.createBitmap(sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(number);
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return result;
    }

    /**
     * Hides every selection indicator.
     */
    public void hideAllIndicators() {
        // Callers hide every marker first and then show the one for the new choice, which keeps a
        // single selection marked.
        defaultIndicator.setVisibility(View.GONE);
        swatch1Indicator.setVisibility(View.GONE);
        swatch2Indicator.setVisibility(View.GONE);
        swatch3Indicator.setVisibility(View.GONE);
        swatch4Indicator.setVisibility(View.GONE);
        swatch5Indicator.setVisibility(View.GONE);
        swatch6Indicator.setVisibility(View.GONE);
        swatch7Indicator.setVisibility(View.GONE);
        swatch8Indicator.setVisibility(View.GONE);
        swatch9Indicator.setVisibility(View.GONE);
        swatch10Indicator.setVisibility(View.GONE);
        colorPickIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        // Ad layout and interstitial setup run only when a network is available when the screen is
        // created.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }

        // Both flags start at "0": no disk copy written yet and no opacity change yet.
        loadedFlag = "0";
        adjustMode = "0";

        storageDir = Environment.getExternalStorageDirectory();

        defaultColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);

        stickerView = (ImageView) findViewById(R.id.img_stiker);
        defaultButton = (ImageView) findViewById(R.id.img_default);

        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        // The activity itself handles this bar; the hue bar receives hueSeekListener at the end of
        // onCreate.
        colorSeekBar.setOnSeekBarChangeListener(this);

        swatch1 = (ImageView) findViewById(R.id.c1);
        swatch2 = (ImageView) findViewById(R.id.c2);
        swatch3 = (ImageView) findViewById(R.id.c3);
        swatch4 = (ImageView) findViewById(R.id.c4);
        swatch5 = (ImageView) findViewById(R.id.c5);
        swatch6 = (ImageView) findViewById(R.id.c6);
        swatch7 = (ImageView) findViewById(R.id.c7);
        swatch8 = (ImageView) findViewById(R.id.c8);
        swatch9 = (ImageView) findViewById(R.id.c9);
        swatch10 = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);

        defaultIndicator = (ImageView) findViewById(R.id.img_default_r);
        swatch1Indicator = (ImageView) findViewById(R.id.c1_r);
        swatch2Indicator = (ImageView) findViewById(R.id.c2_r);
        swatch3Indicator = (ImageView) findViewById(R.id.c3_r);
        swatch4Indicator = (ImageView) findViewById(R.id.c4_r);
        swatch5Indicator = (ImageView) findViewById(R.id.c5_r);
        swatch6Indicator = (ImageView) findViewById(R.id.c6_r);
        swatch7Indicator = (ImageView) findViewById(R.id.c7_r);
        swatch8Indicator = (ImageView) findViewById(R.id.c8_r);
        swatch9Indicator = (ImageView) findViewById(R.id.c9_r);
        swatch10Indicator = (ImageView) findViewById(R.id.c10_r);
        colorPickIndicator = (ImageView) findViewById(R.id.img_color_pk_r);


        // Default starts as the marked choice, matching the untinted image both load callbacks
        // display.
        hideAllIndicators();
        defaultIndicator.setVisibility(View.VISIBLE);


        // A malformed theme string makes Color.parseColor throw; the catch logs it and the picker
        // button keeps its unfiltered look. MULTIPLY darkens the icon's colors by the theme color.
        try {
            String themeColorValue = CommonUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242");
            int themeColor = Color.parseColor(themeColorValue);
            colorPickButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        GradientDrawable gradientDrawableDefault = new GradientDrawable();
        gradientDrawableDefault.setColor(Color.parseColor("#424242"));
        gradientDrawableDefault.setCornerRadius(5);

        // Each swatch shows its color as a rounded rectangle built from the same hex string its
        // click case tints with, so changing a swatch color means editing one field.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(swatchColor1));
        gradientDrawable.setCornerRadius(5);
        swatch1.setImageDrawable(gradientDrawable);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(Color.parseColor(swatchColor2));
        gradientDrawable2.setCornerRadius(5);
        swatch2.setImageDrawable(gradientDrawable2);

        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(Color.parseColor(swatchColor3));
        gradientDrawable3.setCornerRadius(5);
        swatch3.setImageDrawable(gradientDrawable3);

        GradientDrawable gradientDrawable4 = new GradientDrawable();
        gradientDrawable4.setColor(Color.parseColor(swatchColor4));
        gradientDrawable4.setCornerRadius(5);
        swatch4.setImageDrawable(gradientDrawable4);

        GradientDrawable gradientDrawable5 = new GradientDrawable();
        gradientDrawable5.setColor(Color.parseColor(swatchColor5));
        gradientDrawable5.setCornerRadius(5);
        swatch5.setImageDrawable(gradientDrawable5);

        GradientDrawable gradientDrawable6 = new GradientDrawable();
        gradientDrawable6.setColor(Color.parseColor(swatchColor6));
        gradientDrawable6.setCornerRadius(5);
        swatch6.setImageDrawable(gradientDrawable6);

        GradientDrawable gradientDrawable7 = new GradientDrawable();
        gradientDrawable7.setColor(Color.parseColor(swatchColor7));
        gradientDrawable7.setCornerRadius(5);
        swatch7.setImageDrawable(gradientDrawable7);

        GradientDrawable gradientDrawable8 = new GradientDrawable();
        gradientDrawable8.setColor(Color.parseColor(swatchColor8));
        gradientDrawable8.setCornerRadius(5);
        swatch8.setImageDrawable(gradientDrawable8);

        GradientDrawable gradientDrawable9 = new GradientDrawable();
        gradientDrawable9.setColor(Color.parseColor(swatchColor9));
        gradientDrawable9.setCornerRadius(5);
        swatch9.setImageDrawable(gradientDrawable9);

        GradientDrawable gradientDrawable10 = new GradientDrawable();
        gradientDrawable10.setColor(Color.parseColor(swatchColor10));
        gradientDrawable10.setCornerRadius(5);
        swatch10.setImageDrawable(gradientDrawable10);

        // Every button shares onClick, which dispatches on the view id.
        defaultButton.setOnClickListener(this);
        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);
        colorPickButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();


        stickerPath = getIntent().getStringExtra("sticker_path");
        Logger.log(logTag, "stiker_path--------" + stickerPath);

        // Glide and ImageLoader both decode the same file; each success sets originalBitmap and
        // replaces the view content, so the later callback wins, while loadedFlag limits the disk
        // copy to the first.
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                originalBitmap = resource;
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerView.setImageBitmap(filteredBitmap);

                // Only the first callback to arrive writes originalBitmap to .TEMP/img.png and
                // flips the flag.
                if (loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveBitmap(originalBitmap);
                }
            }
        });

        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                originalBitmap = loadedImage;
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerView.setImageBitmap(filteredBitmap);

                // Same guard as the Glide callback; whichever loader finishes second skips the
                // write.
                if (loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveBitmap(originalBitmap);
                }
            }

            // Failure here is ignored; if the Glide load also fails, originalBitmap and
            // filteredBitmap stay null, so the swatch buttons and the opacity bar do nothing.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Bound last; its listener changes only the view's color filter and never touches a bitmap
        // field.
        hueSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
    }

    @Override
    public void onClick(View view) {
        try {
            // Sets the "Common_Counter" preference to 0 and then calls incrementCommonCounter
            // before the ad calls; a failure in either is only logged and the click still goes on.
            CommonUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
            CommonUtils.incrementCommonCounter(getActivityContext());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        showInterstitialAd();
        rotateAd();
        // Until the sticker image has loaded there is nothing to tint, so the default and swatch
        // buttons do nothing.
        if (originalBitmap == null && view != okButton && view != backButton && view != colorPickButton) {
            return;
        }
        switch (view.getId()) {
            // Every color case follows one order: rebuild filteredBitmap from originalBitmap, show
            // it, move the marker, then push the opacity bar to 255. If the bar was not at 255,
            // setProgress calls onProgressChanged, which redraws at full opacity and sets
            // adjustMode to "1" after this case set it to "0"; if it was already 255, no callback
            // fires.
            case R.id.img_default:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                defaultIndicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c1:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch1Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c2:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch2Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c3:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch3Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c4:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch4Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c5:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch5Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c6:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch6Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c7:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch7Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c8:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch8Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c9:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch9Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c10:
                adjustMode = "0";
                filteredBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerView.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                swatch10Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            // The dialog reports a choice only through its OK button; the changed and selected
            // listeners just log or do nothing, so the sticker is not previewed while the wheel is
            // dragged.
            case R.id.img_color_pk:
                com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(StikerEdit.this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new com.flask.colorpicker.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(color));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Stored even when the image has not loaded, so the next dialog
                                // still opens at this color.
                                setSelectedColor(selectedColor);
                                // The tint, indicator and opacity reset are applied only when the
                                // picker supplies a non-null color list and the image has loaded.
                                if (allColors != null && originalBitmap != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }

                                    // Same tint path as the swatches, but with the picked color
                                    // int instead of a parsed hex string.
                                    filteredBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerView.setImageBitmap(filteredBitmap);
                                    hideAllIndicators();
                                    colorPickIndicator.setVisibility(View.VISIBLE);
                                    adjustMode = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .showBorder(false)
                        .showColorEdit(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build().show();
                break;
            case R.id.btn_ok:
                try {
                    // Logs the path of the copy saveBitmap wrote; before any load callback has run
                    // tempFile is null, this call throws, and the catch logs the exception so no
                    // save task starts.
                    Logger.log(logTag, "" + tempFile.getAbsolutePath());
                    // The arguments true, false select the broadcast-and-finish path in
                    // onPostExecute; the view rather than a bitmap field is passed, so what gets
                    // saved is whatever CommonUtils.getBitmapFromImageView reads from it.
                    new SaveFilesTask(true, false).execute(stickerView);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                break;
            case R.id.btn_back:
                // Leaves without saving; the .TEMP copy written on load stays on disk.
                finish();
                break;
        }
    }

    /**
     * Turns progress into a signed hue shift by subtracting 100, so 100 means no shift, 150 gives
     * +50 and 30 gives −70, and sets ColorFilterUtils.adjustHue of that value as the view's
     * filter. Because the filter lives on the view and not in any bitmap, it survives later tint
     * and opacity changes.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.debug(logTag, "Hue Adjust Seekbar");
            int hueProgress = progress;
            if (progress == 100) {
                hueProgress = 0;
            } else {
                hueProgress = progress - 100;
            }
            // Each move replaces the previous filter rather than adding to it, since an ImageView
            // holds one color filter at a time.
            stickerView.setColorFilter(mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils.adjustHue(hueProgress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Handles only colorSeekBar; the hue bar has its own listener. The progress is passed straight
     * to Paint.setAlpha, so 255 is fully opaque and 0 hides the sticker. Until filteredBitmap is
     * set, which first happens when the sticker image finishes loading, the bar changes nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filteredBitmap == null) {
            return;
        }
        adjustMode = "1";
        // Alpha is always applied to filteredBitmap, not to the last adjusted image, so moving the
        // bar from 100 to 200 gives 200/255 opacity rather than a compounded value.
        adjustedBitmap = applyAlpha(filteredBitmap, progress);
        stickerView.setImageBitmap(applyAlpha(filteredBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the displayed sticker off the UI thread: onPreExecute shows the progress view,
     * doInBackground returns a saved path or null, and onPostExecute hides the progress view and
     * then finishes, broadcasts or shows a failure toast.
     */
    private class SaveFilesTask extends AsyncTask<ImageView, Void, String> {

        /**
         * broadcastAfterSave counts only when finishAfterSave is false; with both false a
         * successful save just hides the progress view and the screen stays open.
         */
        final boolean broadcastAfterSave;
        final boolean finishAfterSave;

        public SaveFilesTask(boolean broadcast, boolean finish) {
            broadcastAfterSave = broadcast;
            finishAfterSave = finish;
        }

        @Override
        protected String doInBackground(ImageView... params) {
            // Runs on a worker thread, so nothing here may touch views except through what
            // saveSticker reads.
            return saveSticker(params);
        }

        protected String saveSticker(ImageView... imageViews) {
            // Stays null when the view yields no bitmap or saving throws; onPostExecute treats
            // null or empty as failure, shows the failed-to-save toast and leaves the screen open.
            String fullOutputImagePath = null;
            try {
                // Only imageViews[0] is read; any further arguments are ignored.
                Bitmap bmOverlay = CommonUtils.getBitmapFromImageView(imageViews[0]);
                if (bmOverlay != null) {
                    // Saved under the name "temp" with the activity's quality and format fields;
                    // the returned string is taken as the output path.
                    fullOutputImagePath = CommonUtils.savePicture(getActivityContext(), bmOverlay, "temp", quality, format);
                }
            } catch (Exception ex) {
                Logger.reportException(getActivityContext(), "SaveFilesTask", ex);
            }
            return fullOutputImagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            toggleProgressView(true);
        }

        @Override
        protected void onPostExecute(String outputFilePath) {
            super.onPostExecute(outputFilePath);
            try {
                toggleProgressView(false);
                if (outputFilePath != null && outputFilePath.length() != 0) {
                    // finishAfterSave takes priority: when set, the screen closes with no
                    // broadcasts at all.
                    if (finishAfterSave) {
                        getActivityContext().finish();
                    } else {
                        if (broadcastAfterSave) {
                            /**
                             * Tell the list screen to finish.
                             */
                            Intent actionListIntent = new Intent();
                            // ACTION_LIST carrying FINISHLIST = FINISH is sent before ACTION_DASH;
                            // both go out as ordinary broadcasts to any receiver registered for
                            // these action strings.
                            actionListIntent.setAction("ACTION_LIST");
                            Bundle actionListData = new Bundle();
                            actionListData.putString("FINISHLIST", "FINISH");
                            actionListIntent.putExtras(actionListData);
                            sendBroadcast(actionListIntent);

                            /**
                             * Broadcast the saved sticker path.
                             */
                            Intent stickerPathIntent = new Intent();
                            stickerPathIntent.setAction("ACTION_DASH");
                            Bundle stickerPathData = new Bundle();
                            // Receivers find the saved file under "sticker_path", the same key
                            // this screen reads its own input from.
                            stickerPathData.putString("sticker_path", outputFilePath);
                            stickerPathIntent.putExtras(stickerPathData);
                            sendBroadcast(stickerPathIntent);
                            // Broadcast delivery is asynchronous, so receivers may run after this
                            // activity has begun finishing.
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Reached when finishing or broadcasting throws.
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                // The exception is logged after the toast, so the user sees the same failure
                // message as for a null path.
                Logger.logException(ex);
            }
        }
    }


}
