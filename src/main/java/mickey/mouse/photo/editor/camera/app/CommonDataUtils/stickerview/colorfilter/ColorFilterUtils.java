/*
 * Turns one slider value into a new ColorMatrixColorFilter for each adjust bar; no state is kept
 * between calls, and every matrix leaves alpha unchanged.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjust bars. Each takes the bar's offset from its middle, -100..100,
 * where 0 leaves the picture unchanged.
 */
public class ColorFilterUtils {

    /** Adds the offset to every colour channel (0..255). */
    public static ColorFilter adjustBrightness(int value) {
        // The fifth column is added after the multiply, so a value of 50 turns a channel of 100
        // into 150; results are clamped to 0..255.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Spreads the channels away from mid grey (up to twice) or pulls them towards it. */
    public static ColorFilter adjustContrast(int value) {
        float scale = 1 + value / 100f;
        // The translate keeps 128 fixed, since 128 * scale + 128 * (1 - scale) = 128. At 100,
        // scale 2 and translate -128 turn 200 into 272, which is clamped to 255; at -100, scale is
        // 0 and every channel becomes 128.
        float translate = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }

    /** -100 gives grey, 100 twice the saturation. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** One stop either way: the channels are multiplied by 2^(value / 100). */
    public static ColorFilter adjustExposure(float value) {
        // A value of 0 gives scale 1, 100 gives 2 and -100 gives 0.5.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Turns the hue by value * 1.8 degrees (-180..180) and keeps the luminance. */
    public static ColorFilter adjustHue(float value) {
        double angle = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        // At value 0, cos is 1 and sin is 0, and each row reduces to the identity; the first, for
        // example, becomes 1, 0, 0.
        return new ColorMatrixColorFilter(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Tints with the picked colour: each channel is scaled by its value / 255, white changes nothing. */
    public static ColorFilter adjustTemperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        // A picked colour of (255, 200, 150) keeps red, multiplies green by about 0.78 and
        // multiplies blue by about 0.59.
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
