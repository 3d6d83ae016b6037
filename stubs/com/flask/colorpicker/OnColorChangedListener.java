package com.flask.colorpicker;

/**
 * Stand-in for the colour picker's OnColorChangedListener: told the picker's colour each time it
 * changes.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
