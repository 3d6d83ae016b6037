package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage (obfuscated name a_2): holds an image and a lookup filter, and applies
 * the filter on the CPU, because the library renders with OpenGL ES.
 */
public class a_2 {
    private Bitmap image;
    private c filter;

    public a_2(Context context) {
    }

    /** Sets the image to filter. */
    public void a(Bitmap image) {
        this.image = image;
    }

    /** Sets the filter. */
    public void a(c filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap: the image with the filter applied. */
    public Bitmap b() {
        return filter.apply(image);
    }
}
