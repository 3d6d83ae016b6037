/*
 * A borderless dialog whose only content is an indeterminate ProgressBar, which setColor can tint.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning progress bar in a window of its own, shown over the screen while work runs.
 * run() shows it, dismiss() hides it; the same instance can be shown again.
 */
public class ProgressView extends Dialog {
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        super(context);
        // This must come before setContentView, because the window's features are fixed once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close the dialog, so only a call to dismiss hides it.
        setCancelable(false);
    }

    public void setColor(int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        // The check stops repeated run calls from showing the dialog again while it is up.
        if (!isShowing()) {
            show();
        }
    }
}
