/*
 * The fit and the zoom are kept apart. updateMatrix recomputes the fit from the drawable and view
 * sizes each time, then appends zoomMatrix, which holds only the scale and pan from gestures.
 * Every gesture changes zoomMatrix and then calls updateMatrix, which sets the combined matrix on
 * the view.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch zooms between 1x and 4x, a double tap zooms to 2x or back,
 * and a drag moves the zoomed picture. The picture is first fitted by the scale type
 * (CENTER_INSIDE never enlarges it; any other type fits it to the view) and the zoom is applied
 * on top, through the view's image matrix.
 */
public class ZoomImageView implements View.OnTouchListener {
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    /**
     * Only uniform scales about a point and translations ever go in, so its MSCALE_X value is the
     * zoom.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ZoomImageView(ImageView imageView) {
        this.imageView = imageView;
        // The image matrix takes effect only with the MATRIX scale type; the scaleType field only
        // chooses how updateMatrix fits the picture.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Re-fits on every layout, which is also when the view first gets its size.
                updateMatrix();
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it onto
                // the current zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getZoom() > 1f) {
                    resetZoom();
                    // resetZoom alone does not redraw, so the matrix is set again here.
                    updateMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getZoom() > 1f) {
                    // distanceX is the old position minus the new one, hence the negation; the pan
                    // has no bounds.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    updateMatrix();
                }
                return true;
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrix();
    }

    /** Back to the fitted picture; updateMatrix shows it. */
    public void resetZoom() {
        zoomMatrix.reset();
    }

    /** Fits the current picture to the view by the scale type and applies the zoom on top. */
    public void updateMatrix() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Returns without change when there is no drawable, when the drawable has no intrinsic
        // size, or when the view is not yet laid out.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || viewWidth == 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A 1000x800 view and a 2000x1000 picture give min(0.5, 0.8) = 0.5; a 500x400 picture
        // gives 2, which CENTER_INSIDE caps at 1.
        float scale = Math.min(viewWidth / (float) width, viewHeight / (float) height);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scale = Math.min(scale, 1f);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        // postConcat applies the zoom after the fit, in view coordinates, which is where the
        // gesture focus points are.
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms about the given point, kept within 1x..4x; at 1x the picture is centred again. */
    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // A zoom of 3 with a factor of 2 gives 6, which is capped at 4, so the matrix is scaled by
        // 4 / 3 about the focus.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // Any result clamped to 1 resets the matrix instead of scaling it, which also drops the
        // pan.
        if (target == 1f) {
            resetZoom();
        } else {
            zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        }
        updateMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the whole gesture coming to
        // this listener.
        return true;
    }
}
