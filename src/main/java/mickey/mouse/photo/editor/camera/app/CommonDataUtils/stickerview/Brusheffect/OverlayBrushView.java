/*
 * Touch events build a list of strokes, each an ordered list of Stamp objects, and onDraw paints
 * every stamp centred on its point. ACTION_DOWN opens a stroke and places its first stamp; each
 * ACTION_MOVE adds stamps along the line from the last stamp towards the finger through addStamp,
 * which also moves lastX and lastY. undo and clearAll remove whole strokes and redraw. Stamps keep
 * their own bitmap, so changing the brush leaves earlier strokes as they were.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The magic brush layer. A finger stroke lays the chosen brush's images along its path, one image
 * width apart, taking the images in turn. Each stroke can be undone on its own. With no brush
 * chosen, or while drawing is off, touches pass through to the views below.
 */
public class OverlayBrushView extends View {
    /** Switches drawing off for every brush layer. */
    public static boolean drawingDisabled = false;

    /**
     * Oldest first; onDraw paints in this order, so later strokes cover earlier ones.
     */
    private final ArrayList<ArrayList<Stamp>> strokes = new ArrayList<>();
    private List<Bitmap> brushImages;
    /**
     * Centre of the last stamp placed, not the last touch point, so a short move is carried over
     * to the next one.
     */
    private float lastX, lastY;

    /**
     * One placed image; x and y are its centre.
     */
    private static class Stamp {
        final Bitmap bitmap;
        final float x, y;

        Stamp(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The brush for the next strokes; strokes already drawn keep their images. */
    public void setBrushImages(List<Bitmap> images) {
        brushImages = images;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Removes every stroke. */
    public void clearAll() {
        strokes.clear();
        invalidate();
    }

    private void addStamp(float x, float y) {
        ArrayList<Stamp> stroke = strokes.get(strokes.size() - 1);
        // Images are taken in turn by count: with three images a stroke uses 0, 1, 2, 0, 1 and so
        // on, and its first stamp always uses image 0.
        stroke.add(new Stamp(brushImages.get(stroke.size() % brushImages.size()), x, y));
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingDisabled || brushImages == null || brushImages.isEmpty()) {
            // Returning false on ACTION_DOWN also means no later events of that gesture come to
            // this view.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokes.add(new ArrayList<Stamp>());
            addStamp(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A fast move leaves a long gap since the last image; it is filled step by step.
            float step = brushImages.get(0).getWidth();
            // Copied because addStamp moves lastX and lastY inside the loop.
            float startX = lastX;
            float startY = lastY;
            float distance = (float) Math.hypot(x - startX, y - startY);
            // Last stamp at (0,0), finger at (100,0), step 40: stamps go at 40 and 80, and lastX
            // becomes 80. A 30 px move adds nothing, but the next 30 px move is 60 px from the
            // stamp and adds one at 40.
            for (float d = step; d <= distance; d += step) {
                addStamp(startX + (x - startX) * d / distance, startY + (y - startY) * d / distance);
            }
        }
        // ACTION_UP needs no handling; the next ACTION_DOWN opens a new stroke.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ArrayList<Stamp> stroke : strokes) {
            for (Stamp stamp : stroke) {
                // Offset by half the bitmap size so the image is centred on the touch point.
                canvas.drawBitmap(stamp.bitmap, stamp.x - stamp.bitmap.getWidth() / 2f, stamp.y - stamp.bitmap.getHeight() / 2f, null);
            }
        }
    }
}
