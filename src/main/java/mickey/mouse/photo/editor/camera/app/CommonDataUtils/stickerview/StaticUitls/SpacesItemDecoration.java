/*
 * Adds fixed spacing around every item of a RecyclerView grid.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing: half the space on each side of an item, so neighbours sit a full space apart,
 * and a full space below it. Callers pad the RecyclerView by half the space on both sides, which
 * gives the outer columns the same margin.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: space 10 gives 5 per side, a 10 px gap between neighbours; space 9
        // gives 4 per side, only 8 px.
        outRect.left = space / 2;
        outRect.right = space / 2;
        // No top offset, so the first row has no space above it unless the RecyclerView is padded.
        outRect.bottom = space;
    }
}
