/*
 * Pans the ImageView's image with one finger once it moves past the touch slop, and zooms it about
 * the first two fingers' midpoint by the ratio of their distances; each change restarts from the
 * matrix saved at the gesture's start.
 */
package com.b.a;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Stand-in for the pinch-zoom touch handler (obfuscated name b): set on an ImageView, it pans the
 * image with one finger and zooms it with two, by editing the view's image matrix.
 */
public class b implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final float touchSlop;
    private int mode = NONE;
    private float startX, startY;
    private float startDistance;
    private float midX, midY;
    private boolean dragging;

    public b(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The first touch takes over the matrix the current scale type has laid out, so the image
        // does not jump when the view switches to matrix scaling.
        if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(view.getImageMatrix());
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                dragging = false;
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                if (startDistance > touchSlop) {
                    startMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    if (dragging || Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        matrix.set(startMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        view.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
