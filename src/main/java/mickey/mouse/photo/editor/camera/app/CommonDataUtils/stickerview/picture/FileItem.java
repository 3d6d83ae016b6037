/*
 * A plain holder with public fields, which Gson writes and reads by their names.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture;

/**
 * A saved picture. Screens pass it to each other as Gson JSON.
 */
public class FileItem {

    public String path;

    public long lastModified;
}
