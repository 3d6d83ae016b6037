package com.d.a;

/**
 * Stand-in for the colour picker's OnColorChangedListener (obfuscated name d): told the picker's
 * colour each time it changes.
 */
public interface d {
    void a(int color);
}
