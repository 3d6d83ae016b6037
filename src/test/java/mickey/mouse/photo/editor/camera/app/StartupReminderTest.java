/*
 * Checks what the app's start-up leaves behind: the stored user agent, image-loader caching in
 * memory and on disk, and a reminder alarm. It then fires that alarm and expects a notification
 * that opens SplashActivity, a raised counter and a new alarm. It also checks what SplashActivity
 * records from its Intent, and that it clears the image caches only when the stored clean-up date
 * is more than seven days old.
 */
package mickey.mouse.photo.editor.camera.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useTheStandInBackend() throws Exception {
        // The server returned by TestPhotos.backend is not kept, so no test here stops it.
        TestPhotos.backend(app);
    }
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Shows a red photo through the shared loader, as the screens do, and returns its uri. */
    private String showPhoto(ImageView view) throws Exception {
        File photo = TestPhotos.photo(app, "red.png", 40, 30, Color.RED);
        String uri = "file://" + photo.getAbsolutePath();
        ImageLoader.getInstance().displayImage(uri, view);
        TestPhotos.waitUntil(() -> view.getDrawable() != null);
        return uri;
    }

    @Test
    public void startUpStoresTheAgentConfiguresTheImageLoaderAndSchedulesTheReminder() throws Exception {
        // The expected agent is the JVM's http.agent with "(1;1.0)" appended, stored under
        // "User_Agent".
        assertEquals(System.getProperty("http.agent") + "(1;1.0)",
                CommonUtils.getStringPreference(app, "User_Agent", ""));

        ImageView view = new ImageView(app);
        String uri = showPhoto(view);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5));
        // The options given at start-up keep what was shown in memory and on disk.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains(uri + "_"));
        assertTrue(ImageLoader.getInstance().getDiskCache().get(uri).exists());

        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The reminder must lie in the future, at a local hour from 6 to 18. A time of 18:59
        // passes; 19:00 fails.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 6 && at.get(Calendar.HOUR_OF_DAY) <= 18);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderPostsANotificationThatOpensHomeCountsItAndSchedulesTheNext() {
        // No set-up is needed: the alarm scheduled at this test application's start-up is already
        // pending.
        ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(first);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("notify_open"));
        assertEquals(1, CommonUtils.getIntPreference(app, "notification_generate_count", 0));
        // Exactly one alarm remains after firing, and its time differs from the fired one. That
        // shows the receiver scheduled the next reminder rather than leaving the first.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertNotEquals(first.triggerAtTime, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        CommonUtils.setAlarmEnabled(false, app);
        // Turning the reminder off is expected to cancel every scheduled alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void homeScreenRecordsWhetherTheNotificationOpenedIt() {
        Intent fromNotification = new Intent(app, SplashActivity.class).putExtra("notify_open", true);
        Robolectric.buildActivity(SplashActivity.class, fromNotification).setup();
        // The default -1 tells "never written" apart from 0. Opening from the notification must
        // store 1.
        assertEquals(1, CommonUtils.getIntPreference(app, "notification_open", -1));

        Intent other = new Intent(app, SplashActivity.class).putExtra("image_uri", "x");
        Robolectric.buildActivity(SplashActivity.class, other).setup();
        // A start without "notify_open" must overwrite the 1 with 0.
        assertEquals(0, CommonUtils.getIntPreference(app, "notification_open", -1));
    }

    @Test
    public void homeScreenClearsTheImageCachesOnceTheLastCleanUpIsOverAWeekOld() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set to UTC for the date strings and restored in
        // finally for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            String uri = showPhoto(new ImageView(app));
            // A stored date exactly seven days back, as day-month-year, must not trigger a
            // clean-up. The disk copy and the stored date both stay.
            String weekAgo = CommonUtils.formatDate(System.currentTimeMillis() - 7 * 86400000L, "dd-MM-yyyy");
            CommonUtils.saveStringPreference(app, "last_user_update", weekAgo);
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(ImageLoader.getInstance().getDiskCache().get(uri).exists());
            assertEquals(weekAgo, CommonUtils.getStringPreference(app, "last_user_update", ""));

            CommonUtils.saveStringPreference(app, "last_user_update",
                    CommonUtils.formatDate(System.currentTimeMillis() - 8 * 86400000L, "dd-MM-yyyy"));
            // Eight days back is more than a week. The disk entry and every memory key must go,
            // and today's date must be stored.
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertFalse(ImageLoader.getInstance().getDiskCache().get(uri).exists());
            assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
            assertEquals(CommonUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"),
                    CommonUtils.getStringPreference(app, "last_user_update", ""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
