package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

import java.util.Locale;

/**
 * Stand-in for the colour picker's dialog builder (obfuscated name b; no registry serves the
 * library): an AlertDialog holding a swatch grid, optional lightness and alpha sliders and an
 * optional hex code of the current colour. The positive button hands over the colour.
 */
public class b {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final c_2 picker;
    private d changedListener;
    private boolean alphaSlider;
    private boolean lightnessSlider;
    private boolean colorText;
    private int colorTextColor = Color.BLACK;

    private b(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        picker = new c_2(context);
    }

    /** Starts a builder for a dialog in the given context. */
    public static b a(Context context) {
        return new b(context);
    }

    /** Sets the title. */
    public b a(String title) {
        builder.setTitle(title);
        return this;
    }

    /** Sets the colour the picker starts with. */
    public b a(int initialColor) {
        picker.setColor(initialColor);
        return this;
    }

    /** Sets the swatch look. */
    public b a(c_2.a wheelType) {
        picker.setWheelType(wheelType);
        return this;
    }

    /** Sets the number of hue columns. */
    public b b(int density) {
        picker.setDensity(density);
        return this;
    }

    /** Listener told of every colour change. */
    public b a(d listener) {
        changedListener = listener;
        return this;
    }

    /** Listener told of every swatch tapped. */
    public b a(e listener) {
        picker.setOnColorSelectedListener(listener);
        return this;
    }

    /** Positive button: the listener gets the colour, and the list of colours (just that one). */
    public b a(String text, final a listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.a(dialog, picker.getColor(), new Integer[]{picker.getColor()});
            }
        });
        return this;
    }

    /** Negative button. */
    public b a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Whether to show the alpha slider. */
    public b c(boolean show) {
        alphaSlider = show;
        return this;
    }

    /** Whether to show the lightness slider. */
    public b d(boolean show) {
        lightnessSlider = show;
        return this;
    }

    /** Whether the swatches get an outline. */
    public b a(boolean show) {
        picker.setBorder(show);
        return this;
    }

    /** Whether to show the hex code of the current colour. */
    public b b(boolean show) {
        colorText = show;
        return this;
    }

    /** Text colour of the hex code. */
    public b c(int color) {
        colorTextColor = color;
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog a() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(picker);
        if (lightnessSlider) {
            SeekBar lightness = new SeekBar(context);
            lightness.setMax(100);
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
        final TextView hex = new TextView(context);
        if (colorText) {
            hex.setTextColor(colorTextColor);
            hex.setText(toHex(picker.getColor()));
            layout.addView(hex);
        }
        picker.setOnColorChangedListener(new d() {
            @Override
            public void a(int color) {
                hex.setText(toHex(color));
                if (changedListener != null) {
                    changedListener.a(color);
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
