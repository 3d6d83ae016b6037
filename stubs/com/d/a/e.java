package com.d.a;

/**
 * Stand-in for the colour picker's OnColorSelectedListener (obfuscated name e): told the colour
 * of each swatch the user taps.
 */
public interface e {
    void a(int selectedColor);
}
