package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.Locale;

/**
 * Stand-in for the colour picker's dialog builder (no registry serves the library): an
 * AlertDialog holding a swatch grid, optional lightness and alpha sliders and an optional hex
 * code of the current colour. The positive button hands over the colour.
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final ColorPickerView picker;
    private OnColorChangedListener changedListener;
    private boolean alphaSlider;
    private boolean lightnessSlider;
    private boolean colorText;
    private int colorTextColor = Color.BLACK;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        picker = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        picker.setColor(initialColor);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        picker.setWheelType(wheelType);
        return this;
    }

    /** Sets the number of hue columns. */
    public ColorPickerDialogBuilder density(int density) {
        picker.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        picker.setOnColorSelectedListener(listener);
        return this;
    }

    /** Positive button: the listener gets the colour, and the list of colours (just that one). */
    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, picker.getColor(), new Integer[]{picker.getColor()});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        alphaSlider = show;
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        lightnessSlider = show;
        return this;
    }

    /** Whether the swatches get an outline. */
    public ColorPickerDialogBuilder showBorder(boolean show) {
        picker.setBorder(show);
        return this;
    }

    /** Whether to show the hex code of the current colour. */
    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        colorText = show;
        return this;
    }

    /** Text colour of the hex code. */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        colorTextColor = color;
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(picker);
        if (lightnessSlider) {
            SeekBar lightness = new SeekBar(context);
            lightness.setMax(100);
            // A plain SeekBar stands in for the real builder's lightness slider view. Its position
            // is read from the picker only here, so initialColor must be called before build();
            // lightness 0.5 gives progress 50.
            lightness.setProgress(Math.round(picker.getLightness() * 100));
            lightness.setOnSeekBarChangeListener(new Slider() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        picker.setLightness(progress / 100f);
                    }
                }
            });
            layout.addView(lightness);
        }
        if (alphaSlider) {
            SeekBar alpha = new SeekBar(context);
            alpha.setMax(255);
            alpha.setProgress(picker.getAlphaValue());
            alpha.setOnSeekBarChangeListener(new Slider() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        picker.setAlphaValue(progress);
                    }
                }
            });
            layout.addView(alpha);
        }
        // The hex code is a TextView that follows the picker, not the editable field of the real
        // builder, so a colour can't be typed in.
        final TextView hex = new TextView(context);
        if (colorText) {
            hex.setTextColor(colorTextColor);
            hex.setText(toHex(picker.getColor()));
            layout.addView(hex);
        }
        picker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                hex.setText(toHex(color));
                if (changedListener != null) {
                    changedListener.onColorChanged(color);
                }
            }
        });
        builder.setView(layout);
        return builder.create();
    }

    private static String toHex(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    /** Seek bar listener that only follows progress. */
    private abstract static class Slider implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
