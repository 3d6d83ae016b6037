/*
 * A broadcast receiver that shows a reminder and keeps the reminder chain going. onReceive ensures
 * the notification channel exists, posts the notification, adds one to the notification count,
 * then calls setAlarm for the next firing. setAlarm and cancelAlarm both get their PendingIntent
 * from getAlarmIntent, and the two intents are equal, so cancelAlarm removes exactly the alarm
 * setAlarm scheduled. The chain lasts only while each firing sets the next one.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.alarmservice;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.R;

/**
 * Reminder notification. Each alarm posts one notification that opens the launch screen and
 * schedules the next alarm, a few days on at a random time of day.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    /**
     * A fixed ID, so a new reminder replaces one that is still showing.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Passed to CommonUtils.getAlarmTimeAfterDays on each firing.
     */
    private static final int ALARM_AFTER_DAYS = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(CommonUtils.logTag, "alarm received");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with an existing ID keeps the channel
        // already there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // SplashActivity records that it was opened from here by the notify_open extra.
        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.putExtra("notify_open", true);
        // NEW_TASK is required to start an activity from a receiver; CLEAR_TOP reuses a running
        // SplashActivity and clears what sits above it.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same request code serves getBroadcast below, but activity and broadcast
        // PendingIntents never match each other, so the two don't collide.
        PendingIntent contentIntent = PendingIntent.getActivity(context, RequestCodes.ALARM, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_image_default)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        CommonUtils.incrementNotificationCount(context);

        // set is a one-shot alarm, so without this the reminders stop after this one.
        setAlarm(context);
    }

    /**
     * Replaces any alarm set before, as the same PendingIntent is used each time. The time is
     * kept under REPEAT_TIME for the log.
     */
    public void setAlarm(Context context) {
        long alarmTime = CommonUtils.getAlarmTimeAfterDays(ALARM_AFTER_DAYS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, getAlarmIntent(context));
        CommonUtils.saveStringPreference(context, "REPEAT_TIME", CommonUtils.formatDate(alarmTime, "dd/MM/yyyy hh:mm aa"));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private PendingIntent getAlarmIntent(Context context) {
        // An explicit intent with no extras, the same on every call, so the PendingIntent found by
        // cancel matches the one that was set.
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, RequestCodes.ALARM, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
