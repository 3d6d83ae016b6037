/*
 * Starts share, rate and store screens, always through startActivityForResult with
 * RequestCodes.SHARE, and owns the root folder used for extracted stickers. The two image share
 * methods build their intent in createImageIntent and differ only in whether one app is named or a
 * chooser is shown. All text shares and store links are built from the calling activity's package
 * name, so they point at whichever app is running this code.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sharing and store links, the folder the sticker archive is extracted to, and the ad test
 * devices. Every screen is started with RequestCodes.SHARE, so the caller's onActivityResult can
 * hide the progress view it showed before leaving.
 */
public class ShareUtils {

    /**
     * Ends in a separator, so file and folder names are appended directly.
     */
    public static final String rootPath = RequestCodes.STORAGE_ROOT + "/Mickey_Mouse/";

    public static final String primaryTestDevice = "YOUR_TEST_DEVICE_ID_1";
    public static final String secondaryTestDevice = "YOUR_TEST_DEVICE_ID_2";
    public static final String tertiaryTestDevice = "YOUR_TEST_DEVICE_ID_3";

    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_NAME";

    /**
     * Sends the picture straight to one app. Callers only offer apps that are installed.
     */
    public static void shareImageToApp(Activity activity, String filePath, String title, String packageName) {
        Intent intent = createImageIntent(activity, filePath, title);
        // setPackage limits the send to that one app; if it can't handle the intent,
        // startActivityForResult throws ActivityNotFoundException.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, RequestCodes.SHARE);
    }

    /**
     * Lets the user pick the app to send the picture to.
     */
    public static void shareImage(Activity activity, String filePath, String title) {
        Intent intent = createImageIntent(activity, filePath, title);
        // The chooser is titled with the same text that goes out as the subject.
        activity.startActivityForResult(Intent.createChooser(intent, title), RequestCodes.SHARE);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store page of this app, built from its package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), RequestCodes.SHARE);
    }

    public static void rateApp(Activity activity) {
        // The market scheme needs a store app to handle it; without one, ActivityNotFoundException
        // is thrown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(intent, RequestCodes.SHARE);
    }

    public static void openMoreApps(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URL));
        activity.startActivityForResult(intent, RequestCodes.SHARE);
    }

    /**
     * From Android N on, a file Uri may not leave the app, so the picture goes out through the
     * app's FileProvider, as the camera capture in SplashActivity does.
     */
    private static Intent createImageIntent(Activity activity, String filePath, String title) {
        File file = new File(filePath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority, package name plus ".provider", must match the FileProvider declared
            // in the manifest, or getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            // Before N a plain file Uri is still allowed.
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Without this grant the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
