package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's lookup filter, computed on the CPU because the library renders with
 * OpenGL ES. The lookup bitmap is the standard 512x512 table: an 8x8 grid of 64x64 tiles, where a pixel's blue picks the tile and its red and green the column and row
 * inside it. Blue between two tiles mixes both, as the shader does. A table scaled on decoding
 * (for the screen density) is read in proportion.
 */
public class GPUImageLookupFilter {
    private Bitmap lookup;

    public void setBitmap(Bitmap lookup) {
        this.lookup = lookup;
    }

    /** Returns a new bitmap with every pixel of source passed through the lookup table. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] table = new int[lookup.getWidth() * lookup.getHeight()];
        lookup.getPixels(table, 0, lookup.getWidth(), 0, 0, lookup.getWidth(), lookup.getHeight());
        int stride = lookup.getWidth();
        int tile = stride / 8;
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            float blue = Color.blue(color) * 63 / 255f;
            int low = (int) Math.floor(blue);
            int high = (int) Math.ceil(blue);
            float mix = blue - low;
            // Red and green are rounded to the nearest table cell, whereas the library's shader
            // samples the texture linearly and so blends neighbouring cells.
            int x = Math.round(Color.red(color) * (tile - 1) / 255f);
            int y = Math.round(Color.green(color) * (tile - 1) / 255f);
            int c1 = table[((low / 8) * tile + y) * stride + (low % 8) * tile + x];
            int c2 = table[((high / 8) * tile + y) * stride + (high % 8) * tile + x];
            pixels[p] = Color.argb(Color.alpha(color),
                    Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * mix),
                    Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * mix),
                    Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * mix));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
