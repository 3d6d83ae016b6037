/*
 * A process-wide cache that turns a brush position into its list of decoded bitmaps. getInstance
 * builds the single instance on first use from the application context; getBrushImages reads the
 * brush's asset folder the first time a position is asked for and stores the list in a SparseArray
 * under that position. Later calls return the same list object.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The images of the magic brushes. Brush n (position n - 1 in the thumbnail list) is every PNG in
 * the assets folder brush/b&lt;n&gt;/, in name order; the brush lays them along the finger's path
 * in turn. Each brush is decoded once.
 */
public class BrushResManager {
    private static BrushResManager instance;
    private final AssetManager assets;
    /**
     * Keyed by the zero-based position. A folder that failed to list is stored too, as an empty or
     * partial list, so it is not read again.
     */
    private final SparseArray<ArrayList<Bitmap>> brushes = new SparseArray<>();

    private BrushResManager(Context context) {
        assets = context.getAssets();
    }

    public static BrushResManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the cached instance holds no activity.
            instance = new BrushResManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<Bitmap> getBrushImages(int position) {
        ArrayList<Bitmap> images = brushes.get(position);
        if (images == null) {
            images = new ArrayList<>();
            // Position 0 maps to "brush/b1", position 4 to "brush/b5".
            String folder = "brush/b" + (position + 1);
            try {
                String[] names = assets.list(folder);
                // Name order as text, so "10.png" sorts before "2.png".
                Arrays.sort(names);
                for (String name : names) {
                    InputStream in = assets.open(folder + "/" + name);
                    images.add(BitmapFactory.decodeStream(in));
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            brushes.put(position, images);
        }
        return images;
    }
}
