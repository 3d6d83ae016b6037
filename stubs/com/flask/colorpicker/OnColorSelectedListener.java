package com.flask.colorpicker;

/**
 * Stand-in for the colour picker's OnColorSelectedListener: told the colour of each swatch the
 * user taps.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
