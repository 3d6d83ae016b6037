/*
 * A hook that sees each touch handled by a LockTouchListener; because it returns void, it cannot
 * stop the move or scale.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch that a {@link LockTouchListener} receives, before the view is moved.
 */
public interface TouchCallback {
    void onTouched(View view, MotionEvent event);
}
