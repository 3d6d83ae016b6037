/*
 * Builds the uri strings the image loader reads by joining a scheme to a path or asset name, with
 * no encoding or checks.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.assets;

import android.content.Context;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture.FileItem;

/**
 * Uris in the forms the image loader reads: "file://" for files, "assets://" for assets.
 */
public class UriUtils {

    public static String fileUri(Context context, FileItem item) {
        return "file://" + item.path;
    }

    /**
     * folder ends in a separator, as the sticker screen keeps it.
     */
    public static String assetUri(Context context, String folder, String fileName) {
        return "assets://" + folder + fileName;
    }
}
