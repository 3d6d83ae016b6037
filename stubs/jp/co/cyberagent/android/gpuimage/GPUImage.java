package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage: holds an image and a lookup filter, and applies the filter on the CPU,
 * because the library renders with OpenGL ES.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageLookupFilter filter;

    /**
     * The context is ignored; unlike GPUImage, no pass-through filter is set by default.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap: the image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
