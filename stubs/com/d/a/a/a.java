package com.d.a.a;

import android.content.DialogInterface;

/**
 * Stand-in for the colour picker's ColorPickerClickListener (obfuscated name a): the positive
 * button's listener, given the chosen colour and the picker's colour list.
 */
public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
