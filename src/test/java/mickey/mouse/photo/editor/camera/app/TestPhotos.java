package mickey.mouse.photo.editor.camera.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo files that a test hands to the app, as a picker or the camera would. */
public final class TestPhotos {

    private TestPhotos() {
    }

    /** Writes a PNG of the given size, filled with one colour, into the app's files. */
    public static File photo(Context context, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
