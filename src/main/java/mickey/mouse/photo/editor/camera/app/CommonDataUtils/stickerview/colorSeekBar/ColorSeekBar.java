/*
 * A horizontal colour picker in which the thumb's position, 0..100, is the only state. Drawing and
 * getColor both derive from it, so the gradient under the thumb and the thumb's fill always agree.
 * Touches and setColorBarPosition are the only paths that change it, and every change, even to the
 * same value, is reported to the listener.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorSeekBar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar painted with a cool-white-warm gradient and a round thumb. Dragging the thumb picks the
 * colour under it; positions run 0..100 and 50 is white.
 */
public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 100;
    /**
     * Three evenly spaced stops: position 0 gives the first, 50 the second and 100 the third.
     */
    private static final int[] COLORS = {0xFF9EC5FF, Color.WHITE, 0xFFFFC387};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int position = MAX_POSITION / 2;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChange(int position, int maxPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb and reports the colour under it. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (listener != null) {
            listener.onColorChange(this.position, MAX_POSITION, getColor());
        }
    }

    public int getColor() {
        // Maps 0..100 onto the stops 0..2; position 75, for example, gives 1.5, which is segment 1
        // with an even blend of white and the third colour.
        float gradientPosition = position / (float) MAX_POSITION * (COLORS.length - 1);
        // At position 100 the value is 2.0, and the min keeps the segment at 1, so segment + 1
        // stays inside the array and the blend fraction is 1.
        int segment = Math.min((int) gradientPosition, COLORS.length - 2);
        return (Integer) evaluator.evaluate(gradientPosition - segment, COLORS[segment], COLORS[segment + 1]);
    }

    private float radius() {
        return getHeight() / 2f;
    }

    /** wrap_content gives a 32dp tall bar. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from r to w - r, the same span the thumb centre travels in onDraw, so
        // the colour drawn under the thumb matches getColor.
        barPaint.setShader(new LinearGradient(radius(), 0, w - radius(), 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawRoundRect(r, r * 0.6f, getWidth() - r, r * 1.4f, r * 0.4f, r * 0.4f, barPaint);
        // Position 0 puts the thumb centre at r and 100 puts it at width - r; onTouchEvent applies
        // the inverse of this mapping.
        float x = r + (getWidth() - 2 * r) * position / MAX_POSITION;
        // Fill and outline share one paint, so the style and colour are set again before each
        // circle.
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, r, r * 0.8f, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, r, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        // With width 232 and height 32, r is 16, and a touch at x 124 gives round(108 / 200 * 100)
        // = 54; touches past either end are clamped by setColorBarPosition.
        setColorBarPosition(Math.round((event.getX() - r) / (getWidth() - 2 * r) * MAX_POSITION));
        return true;
    }
}
