package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Stand-in for the crop view library's CropImageView (no registry serves it): shows an image
 * fitted to the view with a crop frame of the chosen ratio over it. The frame starts as the
 * largest one of that ratio, centred on the image (FREE: the whole image). One finger moves the
 * frame; grabbing a corner resizes it, keeping the ratio. getCroppedBitmap() returns the framed
 * part of the source bitmap.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private static final float HANDLE_RADIUS_DP = 8;
    private static final float MIN_FRAME_DP = 32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private Bitmap source;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = 0xFFFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private int guideColor = 0xAAFFFFFF;
    /** The crop frame, in source bitmap pixels. */
    private final RectF frame = new RectF();
    private boolean touching;
    /** The dragged corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), or -1 to move. */
    private int corner;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Decodes the image at uri (content or file) and shows it; the callback hears the outcome. */
    public void startLoad(Uri uri, LoadCallback callback) {
        Bitmap bitmap;
        // Decoding runs on the calling thread and the callback fires before startLoad returns,
        // whereas the real view loads in the background and reports later; EXIF orientation is not
        // applied here, so a rotated photo shows as stored.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            callback.onError();
            return;
        }
        source = bitmap;
        setImageBitmap(bitmap);
        resetFrame();
        callback.onSuccess();
    }

    /** The framed part of the loaded image, or null before an image has loaded. */
    public Bitmap getCroppedBitmap() {
        if (source == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.width()), source.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), source.getHeight() - top));
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    /** The largest frame of the mode's ratio inside the image, centred; FREE takes it all. */
    private void resetFrame() {
        if (source == null) {
            return;
        }
        float width = source.getWidth();
        float height = source.getHeight();
        if (cropMode != CropMode.FREE) {
            float ratio = (float) cropMode.ratioX / cropMode.ratioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (source.getWidth() - width) / 2;
        float top = (source.getHeight() - height) / 2;
        frame.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = HANDLE_RADIUS_DP * 2 * density / getImageMatrix().mapRadius(1);
                float[] corners = {frame.left, frame.top, frame.right, frame.top,
                        frame.right, frame.bottom, frame.left, frame.bottom};
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i * 2], y - corners[i * 2 + 1]) <= reach) {
                        corner = i;
                    }
                }
                if (corner < 0 && !frame.contains(x, y)) {
                    return false;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) {
                    float dx = Math.max(-frame.left, Math.min(x - lastX, source.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, source.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else {
                    resizeTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Moves the grabbed corner to (x, y) within the image, the opposite corner staying put. */
    private void resizeTo(float x, float y) {
        float anchorX = corner == 0 || corner == 3 ? frame.right : frame.left;
        float anchorY = corner == 0 || corner == 1 ? frame.bottom : frame.top;
        float signX = corner == 0 || corner == 3 ? -1 : 1;
        float signY = corner == 0 || corner == 1 ? -1 : 1;
        float min = MIN_FRAME_DP * density / getImageMatrix().mapRadius(1);
        float maxWidth = signX < 0 ? anchorX : source.getWidth() - anchorX;
        float maxHeight = signY < 0 ? anchorY : source.getHeight() - anchorY;
        float width = Math.min(Math.max(min, (x - anchorX) * signX), maxWidth);
        float height = Math.min(Math.max(min, (y - anchorY) * signY), maxHeight);
        if (cropMode != CropMode.FREE) {
            float ratio = (float) cropMode.ratioX / cropMode.ratioY;
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        frame.set(Math.min(anchorX, anchorX + signX * width), Math.min(anchorY, anchorY + signY * height),
                Math.max(anchorX, anchorX + signX * width), Math.max(anchorY, anchorY + signY * height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) {
            return;
        }
        RectF image = new RectF(0, 0, source.getWidth(), source.getHeight());
        RectF shown = new RectF();
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(shown, frame);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Dim the image outside the frame.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, shown.top, paint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, paint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float gx = shown.left + shown.width() * i / 3;
                float gy = shown.top + shown.height() * i / 3;
                canvas.drawLine(gx, shown.top, gx, shown.bottom, paint);
                canvas.drawLine(shown.left, gy, shown.right, gy, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(shown, paint);

        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = HANDLE_RADIUS_DP * density;
            canvas.drawCircle(shown.left, shown.top, radius, paint);
            canvas.drawCircle(shown.right, shown.top, radius, paint);
            canvas.drawCircle(shown.right, shown.bottom, radius, paint);
            canvas.drawCircle(shown.left, shown.bottom, radius, paint);
        }
        canvas.restore();
    }
}
