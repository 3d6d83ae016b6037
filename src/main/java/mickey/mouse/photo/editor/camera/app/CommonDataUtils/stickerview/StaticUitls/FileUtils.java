/*
 * Turns an image Uri into a file system path, reading the media provider's DATA column for
 * anything that is not a file Uri.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file path behind a picked or captured picture: a file Uri's own path, or the DATA
     * column the media provider holds for a content Uri. Returns null when the provider has no
     * row for it.
     */
    public static String getPath(Context context, Uri uri) {
        // equalsIgnoreCase is false for a null scheme, so such a Uri goes on to the provider
        // query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // query can return null, for example when no provider answers; the method then returns
        // null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // Closed on both paths, whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
