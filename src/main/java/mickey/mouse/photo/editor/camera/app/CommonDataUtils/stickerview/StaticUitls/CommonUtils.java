/*
 * Static helpers shared across the app: random numbers and date arithmetic, view snapshots, saving
 * and listing pictures in the app's folder, preference access, network and package checks, and
 * starting or stopping the alarm through AlarmReceiver. Every preference helper uses one private
 * SharedPreferences file named after the package, and that file is the shared state behind the ad
 * pacing. For the ad pacing, an increment method bumps a pair of counters after each event, and
 * the matching canShow method compares them with a position setting and a random threshold, then
 * resets them. Many methods catch exceptions, log them through Logger and return a fallback such
 * as 0, "", null or false instead of throwing. Gallery refresh and the toast go through the
 * application object, which must be MyApplication.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

import mickey.mouse.photo.editor.camera.app.Activity.MyApplication;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture.FileItem;
import mickey.mouse.photo.editor.camera.app.R;

public class CommonUtils {

    //region public static String logTag = "Utils";
    public static String logTag = "Utils";
    //endregion

    //region public int randomInt(int indexMin, int indexMax)
    public static int randomInt(int indexMin, int indexMax) {
        // Math.random() lies in [0,1), so this sum lies in [indexMin, indexMax+1), and rounding
        // gives indexMin through indexMax+1. The check below folds that top value back to
        // indexMax. For randomInt(6,18) the sum runs from 6 to just under 19, so rounding gives
        // 6..19, and 19 becomes 18. If indexMax is below indexMin, as in randomInt(1,0), the sum
        // is always 1, which is not below 0, so indexMax (0) is returned.
        int index = Math.round((float)(indexMin + Math.random()*(indexMax-indexMin+1)));
        if(index < indexMax) {
            return index;
        } else {
            return indexMax;
        }
    }
    //endregion

    //region public int daysBetween(String startDate, String endDate)
    public static int daysBetween(String startDate, String endDate) {
        // Stays 0 when either string fails to parse, so a caller cannot tell a parse failure from
        // two equal dates.
        int diff = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Read as UTC days, so a daylight-saving change between them takes no hour away.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDateTime = sdf.parse(startDate);
            Date endDateTime = sdf.parse(endDate);
            if(startDateTime != null && endDateTime != null) {
                long dateDiff = endDateTime.getTime() - startDateTime.getTime();
                // Both parsed values are UTC midnights, so the gap is a whole number of days and
                // the integer division is exact. Two dates thirty days apart give 30 * 86,400,000
                // ms / 86,400,000 = 30. An end date before the start gives a negative count.
                diff = (int) (dateDiff / DateUtils.DAY_IN_MILLIS);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return diff;
    }
    //endregion

    //region public long getAlarmTimeAfterDays(int alarmFreq)
    public static long getAlarmTimeAfterDays(int alarmFreq) {
        // This default is returned as it stands if any step below throws, so callers always get a
        // time value.
        long timeInMillis = RequestCodes.DEFAULT_ALARM_TIME;
        try {
            Logger.debug(CommonUtils.logTag, "freq:" + alarmFreq);

            Calendar cal = Calendar.getInstance();
            // Captured before the calendar is moved, so the first debug line shows the current
            // time and the second shows the alarm time.
            Date nowDate = cal.getTime();

            //Set alarm date, after input time days
            cal.add(Calendar.DAY_OF_YEAR, alarmFreq);

            //Set random hour and minute, zero seconds on date
            int hour = randomInt(6,18);
            // The hour comes from randomInt(6,18) and the minute from randomInt(1,59), so the
            // alarm lands between 06:01 and 18:59 local time on the target day. Zeroing seconds
            // and milliseconds makes the result an exact minute. A zero alarmFreq keeps the
            // current day, so the chosen time can already be past.
            cal.set(Calendar.HOUR_OF_DAY, hour);
            int min = randomInt(1, 59);
            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date alarmDate = cal.getTime();
            // This formatter only feeds the two debug lines. The value returned is the raw epoch
            // milliseconds of alarmDate.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String strNowDate = sdf.format(nowDate);
            String strAlarmDate = sdf.format(alarmDate);
            Logger.debug(CommonUtils.logTag,strNowDate);
            Logger.debug(CommonUtils.logTag,strAlarmDate);
            timeInMillis = alarmDate.getTime();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return timeInMillis;
    }
    //endregion

    //region public Bitmap getBitmapFromImageView(ImageView imageView)
    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        Bitmap bitmapToSave = null;
        try {
            // The drawing cache must be enabled and built before getDrawingCache holds the view's
            // rendered pixels. The cache is then destroyed and disabled so the view stops holding
            // it. Any exception along the way, including one caused by an absent cache, makes the
            // method return null.
            imageView.setDrawingCacheEnabled(true);
            imageView.buildDrawingCache();
            bitmapToSave = Bitmap.createBitmap(imageView.getDrawingCache());
            imageView.destroyDrawingCache();
            imageView.setDrawingCacheEnabled(false);
        } catch (Exception ex) {
            Logger.logException(ex);
            bitmapToSave = null;
        }
        return bitmapToSave;
    }
    //endregion

    //region public Bitmap getBitmapFromLayout(RelativeLayout relativeLayout)
    public static Bitmap getBitmapFromLayout(RelativeLayout relativeLayout) {
        Bitmap bitmapToSave = null;
        try {
            // Same snapshot sequence as getBitmapFromImageView, applied to the layout, so the
            // bitmap holds the layout with every child drawn into it.
            relativeLayout.setDrawingCacheEnabled(true);
            relativeLayout.buildDrawingCache();
            bitmapToSave = Bitmap.createBitmap(relativeLayout.getDrawingCache());
            relativeLayout.destroyDrawingCache();
            relativeLayout.setDrawingCacheEnabled(false);
        } catch (Exception ex) {
            Logger.logException(ex);
            bitmapToSave = null;
        }
        return bitmapToSave;
    }
    //endregion

    //region public String formatDate(long timeStamp, String format)
    public static String formatDate(long timeStamp, String format) {
        // The result is "" when formatting throws. The pattern uses the device locale, so month
        // and day names follow it. An invalid pattern is rejected by the constructor, which sits
        // before the try, so that exception reaches the caller.
        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            strDate = sdf.format(new Date(timeStamp));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return strDate;
    }
    //endregion

    //region static public String getOrCreateAppDirectory(Activity activity, boolean showDialog)
    static public String getOrCreateAppDirectory(final Activity activity, boolean showDialog) {
        // Returns "" unless storage is mounted, write permission is held and the folder exists
        // after the attempts below, so callers must treat "" as meaning no folder.
        String dirPath = "";
        Logger.debug(CommonUtils.logTag, "canReadWritePermission");
        if (CommonUtils.isSdCardMounted() && CommonUtils.hasWriteStoragePermission(activity)) {
            Logger.debug(CommonUtils.logTag, "isSDcardMounted && hasExternalStoragePermission");
            File file = new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse");
            Logger.debug(CommonUtils.logTag, "External Storage: " + file.getAbsolutePath());

            // A missing folder is created with mkdirs. A failure is only logged, because the
            // existence check further down decides the result.
            if (!file.exists()) {
                Logger.debug(CommonUtils.logTag, "!file.exists() try 1");
                if (!file.mkdirs()) {
                    Logger.debug(CommonUtils.logTag, "Problem creating wallpaper folder");
                }
            }

            // A fresh File is built so that exists() is asked again after the first mkdirs
            // attempt. If the folder is still missing, creation is tried once more.
            file = new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse");
            if (!file.exists()) {
                Logger.debug(CommonUtils.logTag, "!file.exists() try 2");
                if (!file.mkdirs()) {
                    Logger.debug(CommonUtils.logTag, "Problem creating wallpaper folder");
                }
            }

            file = new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse");
            // dirPath is set only when the folder really exists after both attempts.
            if (file.exists()) {
                dirPath = file.getAbsolutePath();
                Logger.debug(CommonUtils.logTag, "External Storage dirPath: " + dirPath);
            }

            // The scan prompt appears only when the storage root exists but the folder still could
            // not be made, and only if the caller passed showDialog as true.
            if(new File(RequestCodes.STORAGE_ROOT).exists()) {
                if (!file.exists() && showDialog) {
                    try {
                        // createDialogContext gives the dialog a platform light dialog theme,
                        // picked by SDK level, whatever the activity's own theme is.
                        AlertDialog.Builder builder = new AlertDialog.Builder(createDialogContext(activity));
                        AlertDialog alertDialog = builder.setMessage(R.string.sdcard_scan_message)
                                .setCancelable(true)
                                .setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (dialog != null)
                                                dialog.dismiss();
                                            // The positive button asks the media scanner, through
                                            // an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, to scan
                                            // the storage root. It does not retry creating the
                                            // folder, and this method has already returned ""
                                            // before the user can tap.
                                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(new File(RequestCodes.STORAGE_ROOT))));
                                        } catch (Exception ex) {
                                            Logger.reportException(activity, "CreateDir", ex);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                })
                                .create();

                        alertDialog.show();
                        // Button colors are set after show(), because AlertDialog creates its
                        // buttons when it is shown. The color comes from the APP_COLOR_THEME
                        // preference. A malformed value makes Color.parseColor throw; the catch
                        // below logs it and leaves the dialog on screen with default colors.
                        String strAppColor = getStringPreference(activity, "APP_COLOR_THEME", "#424242");
                        int appThemeColor = Color.parseColor(strAppColor);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(appThemeColor);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appThemeColor);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        }
        return dirPath;
    }
    //endregion

    //region public String savePicture(Context context, Bitmap bitmap, String photoName, int quality, String photoType)
    public static String savePicture(Context context, Bitmap bitmap, String photoName, int quality, String photoType) {
        File savedPhoto = null;
        // The storage root is used only to build the fallback folder when the subfolder under
        // public Pictures cannot be created.
        String storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Mickey_Mouse");
        boolean isSuccess = true;

        // If the Pictures subfolder is missing and mkdirs fails, the target moves to a folder of
        // the same name under the storage root. isSuccess becomes false only when that fallback is
        // missing too and cannot be made, so an existing fallback folder counts as success.
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                Logger.debug("savePicture", dir + " not success");
                dir = new File(storageRootPath, "Mickey_Mouse");
                if (!dir.exists()) {
                    isSuccess = dir.mkdirs();
                }
            }
        }

        if (isSuccess) {
            Logger.debug("savePicture", dir + " is success");
            // The file name is photoName + "." + photoType. A file of that name is reused, and
            // FileOutputStream truncates it, so an earlier picture with the same name is replaced.
            savedPhoto = new File(dir, photoName + "."
                    + photoType);

            try {
                if (!savedPhoto.exists()) {
                    savedPhoto.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(savedPhoto)) {
                    // The format is chosen from photoType, ignoring case. "png" gives PNG and
                    // "jpg" gives JPEG. Any other value, such as "jpeg", is written as PNG under
                    // the given extension. PNG is lossless, so quality only changes the JPEG
                    // output.
                    if (photoType.equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality,
                                out);
                    } else if (photoType.equalsIgnoreCase("jpg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                                out);
                    } else {

                        bitmap.compress(Bitmap.CompressFormat.PNG, quality,
                                out);
                    }
                    out.close();
                    // The saved file goes to the gallery refresh through MyApplication before the
                    // path is returned. A failure there is logged inside scanMediaFile and does
                    // not change the result.
                    scanMediaFile(context, savedPhoto);
                    return savedPhoto.toString();
                } catch (Exception e) {
                    // Stream or compression failures end here. The method then falls through to
                    // the final return of null.
                    Logger.debug("savePicture", "cannot save picture");
                    Logger.reportException(context, "savePicture", e);
                }
            } catch (IOException e) {
                // A failure of createNewFile lands here and also ends in null.
                Logger.debug("savePicture", "cannot save picture");
                Logger.reportException(context, "savePicture", e);
            }

        }else {
            Logger.debug("savePicture", dir + " not success");
            return null;
        }

        // null tells the caller the picture was not written, whatever the reason.
        return null;
    }
    //endregion

    //region public String convertDateFormat(String date, String fromPattern, String toPattern)
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        // Returns "" when parsing or formatting fails. Both patterns use the device locale.
        // Parsing is lenient by default, so a day beyond the month's length rolls into the next
        // month rather than failing. From dd-MM-yyyy to yyyy-MM-dd, the same date is simply
        // written with its fields reordered.
        String strVal = "";
        SimpleDateFormat sdf = new SimpleDateFormat(fromPattern, Locale.getDefault());
        try {
            Date dtVal = sdf.parse(date);
            sdf = new SimpleDateFormat(toPattern, Locale.getDefault());
            strVal = sdf.format(dtVal);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return strVal;
    }
    //endregion

    //region public void incrementCommonCounter(Activity activity)
    public static void incrementCommonCounter(Activity activity) {
        // A plain read-modify-write: two callers racing on different threads could both read the
        // same value and store the same count.
        int val = getIntPreference(activity, "Common_Counter", 0);
        saveIntPreference(activity, "Common_Counter", val + 1);

        try {
            // Reads back the value just saved. apply() updates the in-memory preferences at once,
            // so this sees val + 1 even before the disk write completes.
            int commonCounter = getIntPreference(activity, "Common_Counter", 0);
            // The new count goes out as a broadcast with a custom action, under the extra
            // "some_msg", for any receiver registered for that action.
            Intent intent = new Intent("android.intent.action.SETCOMMONPREF")
                    .putExtra("some_msg",
                            commonCounter);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region public void showAppAd(Activity activity, String originActivity)
    public static void showAppAd(Activity activity, String originActivity) {
        try {
            // The cast needs the application object to be MyApplication. Otherwise
            // ClassCastException is caught and logged and nothing is shown. originActivity is
            // passed on to showToast as given.
            MyApplication myApplication = (MyApplication) activity.getApplicationContext();
            myApplication.showToast(activity,originActivity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    //endregion

    //region public void setIntentPackageByPrefix(final Context context, final Intent intent, String packagePrefix)
    public static void setIntentPackageByPrefix(final Context context, final Intent intent, String packagePrefix) {
        // With flags 0, queryIntentActivities lists every activity that can handle the intent as
        // it stands now.
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(
                intent, 0);

        for ( ResolveInfo info : appList ) {
            Logger.debug("packageName:","" + info.activityInfo.packageName.toLowerCase());
            // Only the resolved package name is lowercased, so packagePrefix must already be
            // lowercase to match. The first match in list order is set on the intent and the loop
            // stops. With no match, the intent's package is left untouched.
            if ( info.activityInfo.packageName.toLowerCase().startsWith(packagePrefix) ) {
                intent.setPackage( info.activityInfo.packageName );
                break;
            }
        }
    }
    //endregion

    //region public void removeFromDownloads(Context context, File downloadedFile)
    public static void removeFromDownloads(Context context, File downloadedFile) {
        try {
            // Deletion is tried only if the file exists. Either way, notifyFileDeleted below runs
            // whether the file was missing, deleted, or failed to delete.
            if (downloadedFile.exists()) {
                Logger.debug("removeFromDownload", "exists");
                if(downloadedFile.delete()) {
                    Logger.debug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.debug("removeFromDownload", " file not exist to delete from download folder");
            }
            notifyFileDeleted(context, downloadedFile);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    //endregion

    //region public void saveIntPreference(Context context, String key, int value)
    public static void saveIntPreference(Context context, String key, int value) {
        try {
            // Every preference helper opens the same private file named after the package, so
            // values written here are what the get methods read back. apply() writes to disk in
            // the background and reports no error; this catch only covers exceptions thrown while
            // getting the editor or putting the value.
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region public void saveBooleanPreference(Context context, String key, Boolean value)
    public static void saveBooleanPreference(Context context, String key, Boolean value) {
        try {
            // putBoolean takes a primitive, so a null Boolean value throws NullPointerException on
            // unboxing, and this catch absorbs it without saving anything.
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region public void saveStringPreference(Context context, String key, String value)
    public static void saveStringPreference(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region public void setAlarmEnabled(boolean enabled, Context context)
    public static void setAlarmEnabled(boolean enabled, Context context) {

        // REPEAT_TIME is read only for the log line and does not affect which branch runs.
        String strRepeatTime = CommonUtils.getStringPreference(context, "REPEAT_TIME", "N/A");
        Logger.debug(logTag, "notification service previous repeated " + strRepeatTime);

        if (enabled) {
            // Enabling goes through resetAlarm, so every enable cancels before it sets the alarm
            // again.
            resetAlarm(context);
        } else {
            stopAlarm(context);
        }
    }
    //endregion

    //region public static boolean isSdCardMounted()
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    //endregion

    //region public static boolean hasCameraFeature(Context context)
    public static boolean hasCameraFeature(Context context) {
        // Checks only the system feature flag for a camera, not whether the camera is free or
        // permitted.
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
    //endregion

    //region public boolean isPackageInstalled(Context context, String packageName)
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The GET_ACTIVITIES flag only changes what the returned info carries. The answer
            // depends only on whether the lookup throws NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region public int getIntPreference(Context context, String key, int defaultValue)
    public static int getIntPreference(Context context, String key, int defaultValue) {
        // Unlike the save helpers, this has no catch. If the key holds a value of another type,
        // getInt throws ClassCastException to the caller.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
    //endregion

    //region public ContextThemeWrapper createDialogContext(Activity activity)
    public static ContextThemeWrapper createDialogContext(Activity activity) {
        // Holo light dialog theme from Honeycomb on, and a plain light no-title theme below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        else
            return new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
    }
    //endregion

    //region public String getStringPreference(Context context, String key, String defaultValue)
    public static String getStringPreference(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, defaultValue);
    }
    //endregion

    //region public ArrayList<FileItem> getSavedPictures()
    public static ArrayList<FileItem> getSavedPictures() {
        // Builds the list of the app's saved pictures, newest first, from the same folder
        // savePicture writes to.
        ArrayList<FileItem> lstFiles = new ArrayList<>();
        boolean isSuccess = true;
        String storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Mickey_Mouse");

        // The folder is chosen exactly as in savePicture, creation and fallback included, so
        // listing can create an empty folder as a side effect.
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                Logger.debug("savePicture", dir + " not success");
                dir = new File(storageRootPath, "Mickey_Mouse");
                if (!dir.exists()) {
                    isSuccess = dir.mkdirs();
                }
            }
        }

        // An empty list comes back when no folder could be made or the path is not a directory.
        // listFiles can return null, which the loop condition treats as no entries.
        if (isSuccess && dir.isDirectory()) {
            File files[] = dir.listFiles(); //Going to list files in the folder
            for (int j = 0; files != null && j < files.length; j++) {
                FileItem objFile = new FileItem();
                Logger.debug(logTag, "path:" + files[j].getAbsolutePath());
                // An entry is kept only if both its full path and its own name carry the folder's
                // name as a prefix or part. Other files, and subfolders named differently, are
                // left out.
                if (files[j].getAbsolutePath().contains("Mickey_Mouse")
                        && files[j].getName().startsWith("Mickey_Mouse")) {
                    objFile.path = files[j].getAbsolutePath();
                    objFile.lastModified = files[j].lastModified();
                    lstFiles.add(objFile);
                }
            }

            // Newest files first
            Collections.sort(lstFiles, new Comparator<FileItem>() {
                // Returns 1 when the first item is older, so older files sort later. Comparing,
                // rather than subtracting two longs, keeps the sign right without overflowing an
                // int. Collections.sort is stable, so files with equal timestamps keep their
                // listing order.
                public int compare(FileItem one, FileItem other) {
                    int diff;
                    if (one.lastModified < other.lastModified)
                        diff = 1;
                    else if (one.lastModified == other.lastModified)
                        diff = 0;
                    else
                        diff = -1;
                    return diff;
                }
            });
        }
        return lstFiles;
    }
    //endregion

    //region public void notifyFileDeleted(Context context, File photoPath)
    public static void notifyFileDeleted(Context context, File photoPath) {
        try {
            // Same MyApplication cast as scanMediaFile. The deleted path is passed to
            // notifyGallery, and a failed cast is only logged.
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.notifyGallery(photoPath);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    //endregion

    //region public boolean isInterstitialEnabled(Context context)
    public static boolean isInterstitialEnabled(Context context) {
        // Defaults to false, so interstitials stay off until the preference under KEY_AD_STATUS
        // has been written as true.
        return getBooleanPreference(context, RequestCodes.KEY_AD_STATUS, false);
    }
    //endregion

    //region public boolean getBooleanPreference(Context context, String key, Boolean defaultValue)
    public static boolean getBooleanPreference(Context context, String key, Boolean defaultValue) {
        // The Boolean default is unboxed, so a null defaultValue throws NullPointerException here,
        // with no catch.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
    //endregion

    //region public File createImageFile()
    public static File createImageFile() {
        File image = null;
        try{
            File storageDir = null;
            if(isSdCardMounted()){
                // When external storage is not mounted, the folder is placed under the system root
                // directory instead.
                storageDir = new File(Environment.getExternalStorageDirectory(), "Mickey_Mouse");
            } else {
                storageDir = new File(Environment.getRootDirectory(), "Mickey_Mouse");
            }

            if (storageDir.exists()) {
                // The name is the current epoch millisecond plus ".jpg". Only the File object is
                // built and nothing is written to disk. Two calls in the same millisecond get the
                // same name.
                image = new File(storageDir.getPath() + File.separator + new Date().getTime() + ".jpg");
            } else {
                // If the folder is missing and mkdirs fails, image stays null. The empty catch
                // below also leaves null, so callers must check for it.
                if (storageDir.mkdirs()) {
                    image = new File(storageDir.getPath() + File.separator + new Date().getTime() + ".jpg");
                }
            }

        } catch(Exception e){

        }
        return image;
    }
    //endregion

    //region static public void scanMediaFile(Context context, File file)
    static public void scanMediaFile(Context context, File file) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            // Hands the file to MyApplication.refreshGallery. A failed cast or refresh is only
            // logged.
            myApplication.refreshGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    //endregion

    //region public boolean isBannerEnabled(Context context)
    public static boolean isBannerEnabled(Context context) {
        // Reads the KEY_SERVICE_UNAVAILABLE flag with default false; this is the whole test for
        // the banner.
        return getBooleanPreference(context, RequestCodes.KEY_SERVICE_UNAVAILABLE, false);
    }
    //endregion

    //region public boolean isAdUpdateDue(Context context)
    public static boolean isAdUpdateDue(Context context) {
        String last_update = getStringPreference(context,"last_user_ad_update_date","01-01-2016");
        String current_update = formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are converted from dd-MM-yyyy into the yyyy-MM-dd form daysBetween expects. A
        // stored value that fails to parse becomes "", and daysBetween then gives 0.
        int day_different = daysBetween(convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.debug("checkForAdLoad", "last_update:" + last_update);
        Logger.debug("checkForAdLoad", "current_update:" + current_update);
        Logger.debug("checkForAdLoad", "day_different:" + day_different);
        // True when show_ad_after_days is 0 (its default), or when strictly more days than that
        // setting have passed. With the setting at 3, a 3-day gap gives false and a 4-day gap
        // gives true. Since a bad stored date counts as 0 days, only the zero setting can return
        // true in that case.
        return getIntPreference(context, "show_ad_after_days", 0) == 0 ||
                day_different > getIntPreference(context, "show_ad_after_days", 0);
    }
    //endregion

    //region public int pickRandomAdNetwork(Context context)
    public static int pickRandomAdNetwork(Context context) {
        int googleRatio = getIntPreference(context, "google_ad_ratio", 100);
        int fbRatio = getIntPreference(context, "facebook_ad_ratio", 0);
        // The draw covers 1..(sum of both ratios), and any draw above the first ratio picks
        // network 2. With ratios 70 and 30, draws 1..70 return 1 and 71..100 return 2. With the
        // defaults 100 and 0, the draw is at most 100, so 1 always comes back. With both ratios 0,
        // randomInt(1,0) gives 0, which is not above 0, so the result is again 1.
        int randomIndex = randomInt(1, googleRatio + fbRatio);
        Logger.debug("GetRandomAd", "Google Ratio: " + googleRatio);
        Logger.debug("GetRandomAd", "Facebook Ratio: " + fbRatio);
        Logger.debug("GetRandomAd", "Random Number: " + randomIndex);
        if (randomIndex > googleRatio) {
            return 2;
        } else {
            return 1;
        }
    }
    //endregion

    //region public Typeface getRobotoMediumTypeface(Context context)
    public static Typeface getRobotoMediumTypeface(Context context) {
        Typeface typeface;
        try {
            // A new Typeface is loaded from assets on every call, with no caching. A missing asset
            // is logged and gives null, which callers must handle.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            Logger.logException(e);
            typeface = null;
        }
        return typeface;
    }
    //endregion

    //region public Typeface getRobotoRegularTypeface(Context context)
    public static Typeface getRobotoRegularTypeface(Context context) {
        Typeface typeface;
        try {
            // Same loading as the medium weight, from the regular font asset, with null on
            // failure.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Logger.logException(e);
            typeface = null;
        }
        return typeface;
    }
    //endregion

    //region public boolean isNetworkAvailable(Context context)
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                // Only the mobile and Wi-Fi network types are asked about, so other transports
                // count as offline here. A connection still being set up already counts as
                // available.
                NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                return mobileInfo != null && mobileInfo.isConnectedOrConnecting()
                        || wifiInfo != null && wifiInfo.isConnectedOrConnecting();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }
    //endregion

    //region public int getAppVersionCode(Context context)
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Reads versionCode from this app's own package info. Any failure leaves 0.
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return versionCode;
    }
    //endregion

    //region public void incrementNotificationCount(Context context)
    public static void incrementNotificationCount(Context context) {
        // A plain read, increment and store on notification_generate_count, which starts from 0
        // when the key is unset.
        int count = getIntPreference(context, "notification_generate_count", 0);
        ++count;
        saveIntPreference(context, "notification_generate_count", count);
    }
    //endregion

    //region public void resetProgressAdCounters(Context context)
    public static void resetProgressAdCounters(Context context) {
        int adShowAfterPics = getIntPreference(context, "interstitial_position", 5);
        // Both progress counters are zeroed together, so the next cycle of
        // incrementProgressAdCounters starts from nothing.
        saveIntPreference(context, "progress_ad_counter", 0);
        saveIntPreference(context, "ad_counter_progress", 0);
        // New threshold: for a position above 3, randomInt picks from position-2..position, so 5
        // gives 3, 4 or 5. For 3 or less it picks 1..position, so 2 gives 1 or 2. A position of 0
        // calls randomInt(1,0), which stores 0.
        if(adShowAfterPics > 3) {
            saveIntPreference(context, "progress_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
        } else {
            saveIntPreference(context, "progress_ad_count", randomInt(1, adShowAfterPics));
        }
        // Read back only for the debug line.
        int adCount = getIntPreference(context, "progress_ad_count", 0);
        Logger.debug(logTag, "canShowAd set after progress_ad_count:" + adCount);
    }
    //endregion

    //region public void incrementProgressAdCounters(Context context)
    public static void incrementProgressAdCounters(Context context) {
        //Increment Progress Counters to count in background
        int progressCounter = getIntPreference(context, "progress_ad_counter", 0);
        // Both counters rise together on each event, but canShowProgressAd resets them separately,
        // so they drift apart. progress_ad_counter counts events since the last full reset.
        // ad_counter_progress counts events since the last ad shown in the third branch.
        progressCounter = progressCounter + 1;
        saveIntPreference(context, "progress_ad_counter", progressCounter);

        int counterProgress = getIntPreference(context, "ad_counter_progress", 0);
        counterProgress = counterProgress + 1;
        saveIntPreference(context, "ad_counter_progress", counterProgress);
    }
    //endregion

    //region public boolean canShowProgressAd(Context context)
    public static boolean canShowProgressAd(Context context) {
        boolean canShow;
        try {
            int progressCounter = getIntPreference(context, "progress_ad_counter", 0);
            int adShowAfterPics = getIntPreference(context, "interstitial_position", 5);
            int counterProgress = getIntPreference(context, "ad_counter_progress", 0);
            // The threshold falls back to the position itself when no threshold has been stored
            // yet.
            int adCount = getIntPreference(context, "progress_ad_count", adShowAfterPics);
            Logger.debug(logTag, "canShowAd #######################################");
            Logger.debug(logTag, "canShowAd progress_ad_counter:" + progressCounter);
            Logger.debug(logTag, "canShowAd interstitial_position:" + adShowAfterPics);
            Logger.debug(logTag, "canShowAd ad_counter_progress:" + counterProgress);
            Logger.debug(logTag, "canShowAd progress_ad_count:" + adCount);

            // First branch: the short counter has reached the position exactly. Both counters
            // reset, a new random threshold is drawn as in resetProgressAdCounters, and an ad is
            // allowed.
            if(counterProgress == adShowAfterPics) {
                saveIntPreference(context, "progress_ad_counter", 0);
                saveIntPreference(context, "ad_counter_progress", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "progress_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "progress_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "progress_ad_count", 0);
                Logger.debug(logTag, "canShowAd set after progress_ad_count:" + adCount);
                canShow = true;
            } else if (progressCounter >= adShowAfterPics) {
                saveIntPreference(context, "progress_ad_counter", 0);
                saveIntPreference(context, "ad_counter_progress", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "progress_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "progress_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "progress_ad_count", 0);
                Logger.debug(logTag, "canShowAd set without progress_ad_count:" + adCount);
                canShow = false;
            } else {
                counterProgress = getIntPreference(context, "ad_counter_progress", 0);
                Logger.debug(logTag, "canShowAd check ad_counter_progress:" + counterProgress);

                // Third branch: the short counter reached the threshold. Only it resets, the
                // threshold becomes position+1, and an ad is allowed. Trace with position 5,
                // threshold 3, and an increment before each check: at counters (3,3) this branch
                // fires, so they become (3,0) with threshold 6. Then (4,1) gives false. At (5,2)
                // the second branch resets everything and returns false.
                if (counterProgress >= adCount) {
                    saveIntPreference(context, "ad_counter_progress", 0);
                    ++adShowAfterPics;
                    saveIntPreference(context, "progress_ad_count", adShowAfterPics);
                    adCount = getIntPreference(context, "progress_ad_count", 0);
                    Logger.debug(logTag, "canShowAd set rotate progress_ad_count:" + adCount);
                    canShow = true;
                } else {
                    canShow = false;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            canShow = false;
        }
        return canShow;
    }
    //endregion

    //region public void incrementDirectAdCounters(Context context)
    public static void incrementDirectAdCounters(Context context) {
        // Direct-ad version of incrementProgressAdCounters: both direct counters rise by one and
        // are read by canShowDirectAd.
        int directCounter = getIntPreference(context, "rotate_ad_direct_counter", 0);
        directCounter = directCounter + 1;
        saveIntPreference(context, "rotate_ad_direct_counter", directCounter);

        int counterRotate = getIntPreference(context, "ad_direct_counter_rotate", 0);
        counterRotate = counterRotate + 1;
        saveIntPreference(context, "ad_direct_counter_rotate", counterRotate);
    }
    //endregion

    //region public boolean canShowDirectAd(Context context)
    public static boolean canShowDirectAd(Context context) {
        // Same three-branch pacing as canShowProgressAd, applied to the direct counters, with
        // direct_position (default 5) and direct_ad_count as the position and threshold.
        boolean canShow;
        try {
            int directCounter = getIntPreference(context, "rotate_ad_direct_counter", 0);
            int adShowAfterPics = getIntPreference(context, "direct_position", 5);
            int counterRotate = getIntPreference(context, "ad_direct_counter_rotate", 0);
            int adCount = getIntPreference(context, "direct_ad_count", adShowAfterPics);
            Logger.debug(logTag, "canShowDirectAd #######################################");
            Logger.debug(logTag, "canShowDirectAd rotate_ad_direct_counter:" + directCounter);
            Logger.debug(logTag, "canShowDirectAd direct_position:" + adShowAfterPics);
            Logger.debug(logTag, "canShowDirectAd ad_direct_counter_rotate:" + counterRotate);
            Logger.debug(logTag, "canShowDirectAd direct_ad_count:" + adCount);

            if(counterRotate == adShowAfterPics) {
                saveIntPreference(context, "rotate_ad_direct_counter", 0);
                saveIntPreference(context, "ad_direct_counter_rotate", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "direct_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "direct_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "direct_ad_count", 0);
                Logger.debug(logTag, "canShowDirectAd set after direct_ad_count:" + adCount);
                canShow = true;
            } else if (directCounter >= adShowAfterPics) {
                saveIntPreference(context, "rotate_ad_direct_counter", 0);
                saveIntPreference(context, "ad_direct_counter_rotate", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "direct_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "direct_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "direct_ad_count", 0);
                Logger.debug(logTag, "canShowDirectAd set without direct_ad_count:" + adCount);
                canShow = false;
            } else {
                counterRotate = getIntPreference(context, "ad_direct_counter_rotate", 0);
                Logger.debug(logTag, "canShowDirectAd check ad_direct_counter_rotate:" + counterRotate);

                if (counterRotate >= adCount) {
                    saveIntPreference(context, "ad_direct_counter_rotate", 0);
                    ++adShowAfterPics;
                    // The new threshold is the position plus one, the same as in the progress
                    // version.
                    saveIntPreference(context, "direct_ad_count", adShowAfterPics);
                    adCount = getIntPreference(context, "direct_ad_count", 0);
                    Logger.debug(logTag, "canShowDirectAd set rotate direct_ad_count:" + adCount);
                    canShow = true;
                } else {
                    canShow = false;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            canShow = false;
        }
        return canShow;
    }
    //endregion

    //region public void incrementRotateAdCounters(Context context)
    public static void incrementRotateAdCounters(Context context) {
        // Rotate-ad version of the paired increments; each is read by canShowRotateAd.
        int rotateCounter = getIntPreference(context, "rotate_ad_counter", 0);
        rotateCounter = rotateCounter + 1;
        saveIntPreference(context, "rotate_ad_counter", rotateCounter);

        int counterRotate = getIntPreference(context, "ad_counter_rotate", 0);
        counterRotate = counterRotate + 1;
        saveIntPreference(context, "ad_counter_rotate", counterRotate);
    }
    //endregion

    //region public boolean canShowRotateAd(Context context)
    public static boolean canShowRotateAd(Context context) {
        // Same three-branch pacing as canShowProgressAd, applied to the rotate counters, but with
        // different defaults. rotate_ad_counter reads as 1 when unset, and rotate_position
        // defaults to 3. Because 3 is not above 3, a new threshold with the default position comes
        // from randomInt(1,3).
        boolean canShow;
        try {
            int rotateCounter = getIntPreference(context,"rotate_ad_counter", 1);
            int adShowAfterPics = getIntPreference(context, "rotate_position", 3);
            int counterRotate = getIntPreference(context,"ad_counter_rotate", 0);
            int adCount = getIntPreference(context,"rotate_ad_count", adShowAfterPics);
            Logger.debug(logTag, "canShowRotateAd #######################################");
            Logger.debug(logTag, "canShowRotateAd rotate_ad_counter:" + rotateCounter);
            Logger.debug(logTag, "canShowRotateAd rotate_position:" + adShowAfterPics);
            Logger.debug(logTag, "canShowRotateAd ad_counter:" + counterRotate);
            Logger.debug(logTag, "canShowRotateAd rotate_ad_count:" + adCount);

            if(counterRotate == adShowAfterPics) {
                saveIntPreference(context, "rotate_ad_counter", 0);
                saveIntPreference(context, "ad_counter_rotate", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "rotate_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "rotate_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "rotate_ad_count", 0);
                Logger.debug(logTag, "canShowRotateAd set after rotate_ad_count:" + adCount);
                canShow = true;
            } else if (rotateCounter >= adShowAfterPics) {
                saveIntPreference(context, "rotate_ad_counter", 0);
                saveIntPreference(context, "ad_counter_rotate", 0);
                if(adShowAfterPics > 3) {
                    saveIntPreference(context, "rotate_ad_count", randomInt(adShowAfterPics - 2, adShowAfterPics));
                } else {
                    saveIntPreference(context, "rotate_ad_count", randomInt(1, adShowAfterPics));
                }
                adCount = getIntPreference(context, "rotate_ad_count", 0);
                Logger.debug(logTag, "canShowRotateAd set without rotate_ad_count:" + adCount);
                canShow = false;
            } else {
                counterRotate = getIntPreference(context,"ad_counter_rotate", 0);
                Logger.debug(logTag, "canShowRotateAd check ad_counter:" + counterRotate);

                if (counterRotate >= adCount) {
                    saveIntPreference(context, "ad_counter_rotate", 0);
                    ++adShowAfterPics;
                    saveIntPreference(context, "rotate_ad_count", adShowAfterPics);
                    adCount = getIntPreference(context, "rotate_ad_count", 0);
                    Logger.debug(logTag, "canShowRotateAd set rotate rotate_ad_count:" + adCount);
                    canShow = true;
                } else {
                    canShow = false;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            canShow = false;
        }
        return canShow;
    }
    //endregion

    //region public void resetAlarm(Context context)
    public static void resetAlarm(Context context) {
        // Cancel comes before set, so a reset always clears whatever cancelAlarm removes before
        // setAlarm schedules again.
        stopAlarm(context);
        startAlarm(context);
    }
    //endregion

    //region public void startAlarm(Context context)
    public static void startAlarm(Context context) {
        try
        {
            // A new AlarmReceiver is built just to call setAlarm with the given context. Failures
            // are logged at debug level only, with the same message text stopAlarm uses.
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            alarmReceiver.setAlarm(context);
        }
        catch (Exception e)
        {
            Logger.debug(logTag,"In Stop Profile "+ e.toString());
        }
    }
    //endregion

    //region public void stopAlarm(Context context)
    public static void stopAlarm(Context context) {
        try {
            // A new AlarmReceiver is built just to call cancelAlarm. The "not active" line is
            // logged only when cancelAlarm returns without throwing.
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            alarmReceiver.cancelAlarm(context);
            Logger.debug(logTag,"after stoping : Alarm is not active");
        } catch (Exception e) {
            Logger.debug(logTag,"In Stop Profile "+ e.toString());
        }
    }
    //endregion

    //region public boolean hasWriteStoragePermission(Context context)
    public static boolean hasWriteStoragePermission(Context context) {
        // checkCallingOrSelfPermission checks this app's own grant, or that of a process calling
        // in, of WRITE_EXTERNAL_STORAGE. It compares against PERMISSION_GRANTED and does not
        // request the permission.
        return context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    //endregion
}
