/*
 * Moves and scales the attached view by changing its translation and scale, not its layout. Raw
 * screen coordinates drive the drag. The pinch works from the distance between the first two
 * pointers, measured again on each move.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Attached to the background while it is unlocked: one finger drags the view, two fingers pinch
 * it larger or smaller. Every event is passed to the callback first.
 */
public class LockTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    private boolean dragging;
    private float dragX, dragY;
    private float startDistance, startScale;

    public LockTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The callback sees every event, including ones the switch ignores.
        callback.onTouched(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger's offset from the current translation, so the view does not
                // jump to meet the finger.
                startDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                // Event points are in the view's own (scaled) coordinates, so the distance is
                // multiplied by the scale to get it on screen.
                startScale = view.getScaleX();
                startDistance = distance(event) * startScale;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left takes over the drag from where it is on the next move.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float scale = startScale * distance(event) * view.getScaleX() / startDistance;
                    view.setScaleX(scale);
                    // Setting the same value on both axes keeps the view's aspect ratio.
                    view.setScaleY(scale);
                } else if (!dragging) {
                    // The first single-finger move after a pinch only records the offset; the view
                    // starts moving on the next one.
                    startDrag(view, event);
                } else {
                    // Raw coordinates are used because the view's own coordinates shift each time
                    // the view moves under the finger.
                    view.setTranslationX(event.getRawX() - dragX);
                    view.setTranslationY(event.getRawY() - dragY);
                }
                break;
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        dragging = true;
        dragX = event.getRawX() - view.getTranslationX();
        dragY = event.getRawY() - view.getTranslationY();
    }

    private static float distance(MotionEvent event) {
        // This is only reached with two or more pointers: after a pointer down, or on a move with
        // more than one pointer.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
