package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker's view: a grid of swatches, hues across (density columns) and
 * saturations down, at the current lightness. Tapping a swatch takes its hue and saturation;
 * lightness and alpha are set separately, so the picked colour keeps them.
 */
public class ColorPickerView extends View {

    /** Look of the swatches: round, of this share of a cell. */
    public enum WHEEL_TYPE {
        FLOWER(0.4f);

        final float size;

        WHEEL_TYPE(float size) {
            this.size = size;
        }
    }

    private static final float[] SATURATIONS = {1f, 0.66f, 0.33f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];
    private int alpha = 255;
    private int color;
    private int selectedRow = -1;
    private int selectedColumn;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private boolean border;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /** Number of hue columns. */
    public void setDensity(int density) {
        this.density = density;
        requestLayout();
    }

    /** Whether each swatch gets a grey outline. */
    public void setBorder(boolean border) {
        this.border = border;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
    }

    public int getColor() {
        return color;
    }

    /** Sets the colour exactly, taking its hue, saturation, lightness and alpha. */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        invalidate();
    }

    public float getLightness() {
        return hsv[2];
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        update();
    }

    public int getAlphaValue() {
        return alpha;
    }

    public void setAlphaValue(int alpha) {
        this.alpha = alpha;
        update();
    }

    private void update() {
        color = Color.HSVToColor(alpha, hsv);
        invalidate();
        if (changedListener != null) {
            changedListener.onColorChanged(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is three cells of width / density: width 1000 and density 10 give 100-pixel cells
        // and a height of 300, a flat grid rather than the real picker's square, round wheel.
        setMeasuredDimension(width, width / density * SATURATIONS.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        float radius = cell * wheelType.size;
        for (int row = 0; row < SATURATIONS.length; row++) {
            for (int column = 0; column < density; column++) {
                float cx = (column + 0.5f) * cell;
                float cy = (row + 0.5f) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.HSVToColor(new float[]{column * 360f / density, SATURATIONS[row], hsv[2]}));
                canvas.drawCircle(cx, cy, radius, paint);
                if (border) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
            }
        }
        // Ring the tapped swatch.
        if (selectedRow >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell * 0.08f);
            paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle((selectedColumn + 0.5f) * cell, (selectedRow + 0.5f) * cell, radius + cell * 0.06f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = (float) getWidth() / density;
            selectedColumn = Math.min(density - 1, Math.max(0, (int) (event.getX() / cell)));
            selectedRow = Math.min(SATURATIONS.length - 1, Math.max(0, (int) (event.getY() / cell)));
            hsv[0] = selectedColumn * 360f / density;
            hsv[1] = SATURATIONS[selectedRow];
            update();
            if (selectedListener != null) {
                selectedListener.onColorSelected(color);
            }
        }
        return true;
    }
}
