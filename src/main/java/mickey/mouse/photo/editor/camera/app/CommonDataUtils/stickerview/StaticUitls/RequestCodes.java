/*
 * Constants only; nothing here is instantiated or changed at run time.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.os.Environment;

/**
 * Request codes handed to startActivityForResult and requestPermissions, and the preference keys
 * and paths shared between screens. Each screen tells its results apart by these codes, so codes
 * one screen checks side by side must differ.
 */
public class RequestCodes {

    // Storage permission requests from SplashActivity, one per action it retries on a grant
    public static final int MY_WORKS = 101;
    /**
     * 102 to 104 each stand for the action retried after the storage permission is granted.
     */
    public static final int GALLERY = 102;
    public static final int CAMERA = 103;
    public static final int IDEAS = 104;

    // Storage permission request from the editing and viewing screens
    public static final int STORAGE_PERMISSION = 105;

    // The system storage scan started from CommonUtils.getOrCreateAppDirectory
    public static final int SDCARD_SCAN_REQUEST = 106;

    // Share, rate and more-apps screens; SplashActivity reads 111 on return to preload an ad
    public static final int SHARE = 111;

    // The reminder alarm's broadcast
    public static final int ALARM = 112;

    /**
     * Alarm time used when no later time could be worked out. It lies in the past, so an alarm
     * set for it fires at once.
     */
    public static final long DEFAULT_ALARM_TIME = 0L;

    /**
     * Read once when the class loads; ShareUtils.rootPath is built from it.
     */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    // Boolean preferences written from the server's update response. Either one being true
    // stops ads from loading.
    public static final String KEY_AD_STATUS = "ad_status";
    /**
     * Both keys are read as booleans, so they must be written with boolean values.
     */
    public static final String KEY_SERVICE_UNAVAILABLE = "service_unavailable";
}
