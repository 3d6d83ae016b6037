/*
 * One bitmap and one Matrix from bitmap to view coordinates drive everything here: drawing, the
 * frame, the handles and every hit test go through the matrix, and touches change only the matrix.
 * setBitmap places the picture once the view has a size. onTouchEvent picks a mode on the down
 * event and applies each move according to that mode. The listener decides which sticker is in
 * edit mode by calling setInEdit.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the canvas. The view fills its parent and draws the bitmap through a matrix.
 * Dragging the picture moves it; in edit mode a frame is drawn with a delete handle at the top
 * left corner and a handle at the bottom right corner that scales and turns the picture.
 * Touches outside the picture are not taken, so they reach the views below.
 */
public class StickerView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    /**
     * Holds all of the user's moves, scales and turns; only place sets it fresh.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp: handles are drawn at this radius and answer touches within 1.5 times it.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Stops a later size change from re-centring a picture the user has moved; setBitmap clears
     * it.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = MODE_NONE;
    /**
     * The previous event's point, from which every move delta is measured.
     */
    private float lastX, lastY;
    private StickerViewListener listener;

    public interface StickerViewListener {
        /** The delete handle was tapped. */
        void onDeleteClick();

        /** The picture was touched; the listener makes this sticker the one in edit mode. */
        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // If the view has no width yet, place returns early and onSizeChanged places the picture
        // later.
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Once the view has a size: centres the picture, shrunk to at most half the view's width. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        // A view 1080 wide and a bitmap 800 wide give min(1, 540 / 800) = 0.675; a bitmap 300 wide
        // keeps scale 1, so small pictures are never enlarged.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.setScale(scale, scale);
        // With the numbers above, the left edge lands at (1080 - 540) / 2 = 270.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The picture's corners on screen: top left, top right, bottom right, bottom left, then the centre. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        // The points are mapped in place, so the frame and handles follow any turn or scale.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            framePaint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the fourth edge from the bottom left corner back to the top
                // left.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            drawHandle(canvas, p[0], p[1], Color.RED, true);
            drawHandle(canvas, p[4], p[5], Color.BLUE, false);
        }
    }

    /** A filled circle with a white cross (delete) or a white diagonal (resize). */
    private void drawHandle(Canvas canvas, float x, float y, int color, boolean cross) {
        float d = handleRadius / 2;
        framePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, framePaint);
        framePaint.setColor(Color.WHITE);
        canvas.drawLine(x - d, y - d, x + d, y + d, framePaint);
        if (cross) {
            canvas.drawLine(x - d, y + d, x + d, y - d, framePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onPicture(float x, float y) {
        // Mapping the touch back into bitmap coordinates tests the picture's real, possibly turned
        // outline rather than its bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                mode = MODE_NONE;
                // Delete wins over resize, and both win over the body, but the handles count only
                // in edit mode. A delete tap leaves the mode at NONE, so the rest of that gesture
                // is taken but ignored.
                if (inEdit && near(x, y, p[0], p[1])) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    mode = MODE_RESIZE;
                } else if (onPicture(x, y)) {
                    mode = MODE_DRAG;
                    if (listener != null) {
                        listener.onEdit(this);
                    }
                } else {
                    // Refusing the down event means this view gets no more events from the
                    // gesture, and the touch goes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    // Scale by how far the finger is from the centre compared with the last move,
                    // and turn by the angle it went round the centre.
                    float[] c = corners();
                    float cx = c[8];
                    float cy = c[9];
                    float lastDistance = (float) Math.hypot(lastX - cx, lastY - cy);
                    // The check avoids dividing by zero when the last point sat exactly on the
                    // centre. A finger moving from 100 to 120 px from the centre scales by 1.2. A
                    // step across the ±180 degree line gives a difference near 360 degrees, which
                    // is the same turn.
                    if (lastDistance > 0) {
                        float scale = (float) Math.hypot(x - cx, y - cy) / lastDistance;
                        double angle = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate((float) Math.toDegrees(angle), cx, cy);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        // These are updated on every event taken, the down event included, so the first move is
        // measured from the down point.
        lastX = x;
        lastY = y;
        return true;
    }
}
