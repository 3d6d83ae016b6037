/*
 * Each call builds and shows one toast or dialog, and nothing is kept between calls. The button
 * handlers dismiss the dialog first and then act on the activity, either by finishing it or by
 * starting another screen. Only the message, update and permission dialogs touch the activity.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import mickey.mouse.photo.editor.camera.app.Activity.MyApplication;
import mickey.mouse.photo.editor.camera.app.R;

/**
 * Toasts and dialogs shown by the screens. Dialogs are built on the activity itself, so they take
 * its theme.
 */
public class AlertDialogManager {

    /**
     * Shown through the application's single toast, so a new message replaces the one on screen.
     */
    public void showToast(Activity activity, String message) {
        ((MyApplication) activity.getApplicationContext()).showToast(activity, message);
    }

    /**
     * A null listener on the OK button just closes the dialog.
     */
    public void showAlertDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * With finishOnClose the activity closes when the user leaves the dialog by its button.
     */
    public void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnClose) {
        // When cancelable is true, leaving by back skips the OK listener, so the activity stays
        // open even with finishOnClose.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnClose) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * updateType 1 offers the update and can be put off. updateType 2 is a required update: the
     * dialog cannot be dismissed, and the activity closes once the store is opened.
     */
    public void showUpdateDialog(final Activity activity, final int updateType, String message) {
        // Only the value 2 makes the update required; any other value, 1 included, gives the
        // optional dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(updateType != 2)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The market uri carries the app's own package name, so it opens this
                        // app's page in the store.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        // finish runs after startActivity, so the store screen has already been
                        // requested when this one closes.
                        if (updateType == 2) {
                            activity.finish();
                        }
                    }
                });
        // With updateType 2 there is no cancel button and the dialog cannot be cancelled, so OK is
        // the only way out.
        if (updateType != 2) {
            builder.setNegativeButton(R.string.btn_cancel, null);
        }
        builder.show();
    }

    /**
     * Shown once the storage permission can no longer be requested from the app: the user is
     * sent to the app's system settings to grant it there.
     */
    public void showPermissionDialog(final Activity activity) {
        // This dialog makes no setCancelable call, so the builder's default applies and back
        // closes it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.storage_permission_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package uri opens this app's own details page in system settings.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
