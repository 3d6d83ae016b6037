/*
 * A plain holder whose public fields Gson fills by name; fields missing from the JSON keep their
 * Java defaults, 0 or null.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.update;

/**
 * The server's answer in the SPLASH_DATA extra, read with Gson.
 */
public class UpdateResponse {

    /**
     * 1 or 2: the service is available. 3: it is not.
     */
    public int status;

    /**
     * 1 turns ads off.
     */
    public int adStatus;

    /**
     * This is null when the JSON has no updateInfo object.
     */
    public UpdateInfo updateInfo;

    public static class UpdateInfo {

        /**
         * 1: an update is offered. 2: the update is required.
         */
        public int updateType;

        public int versionCode;

        public String message;
    }
}
