/*
 * Robolectric tests of the ad rules. They cover every ad screen's lifecycle, the banner fallback,
 * starting StickerActivity from MagicActivity, and the counter, random and date helpers in
 * CommonUtils. All of that state lives in preferences, which set and get write and read directly.
 * Time passes only when wait idles the main looper. Each test gets a fresh application, so get
 * returns its -1 default for any key that test never wrote.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import mickey.mouse.photo.editor.camera.app.Activity.AdBaseActivity;
import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;
import mickey.mouse.photo.editor.camera.app.Activity.StickerActivity;
import mickey.mouse.photo.editor.camera.app.Activity.StickerList;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useTheStandInBackend() throws Exception {
        TestPhotos.backend(app);
    }

    /**
     * Advances the main looper's clock in half-second steps and runs whatever falls due, so
     * wait(5) is ten steps of 500 ms. The int argument selects this method rather than
     * Object.wait(long).
     */
    private static void wait(int seconds) {
        for (int i = 0; i < seconds * 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Counts the AdView log lines that contain the text, so the same message repeated counts
     * twice.
     */
    private int noFills(String what) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
            count += item.msg.contains(what) ? 1 : 0;
        }
        return count;
    }

    private void set(String key, int value) {
        CommonUtils.saveIntPreference(app, key, value);
    }

    private int get(String key) {
        return CommonUtils.getIntPreference(app, key, -1);
    }

    @Test
    public void everyScreenOpensPausesResumesAndClosesWithItsAdsRunning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.photo(app, "photo.png", 40, 30, Color.BLUE);
        int withBanner = 0;
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Every screen gets the same extras, so the screens that read a picture path or a url
            // find one.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("image_uri", photo.getAbsolutePath())
                    .putExtra("url_path", "love")
                    .putExtra("imgurl_name", "http://localhost:9/love/1 (");
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Only ad screens are checked; all other activities are skipped.
            if (!AdBaseActivity.class.isAssignableFrom(type)) {
                continue;
            }
            // setup runs the activity up to resumed; the waits around pause and resume let ad work
            // scheduled on the looper run.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            wait(5);
            screen.pause();
            wait(1);
            screen.resume();
            wait(5);
            ViewGroup slot = screen.get().findViewById(R.id.adLayout);
            if (slot != null && slot.getChildCount() > 0) {
                withBanner++;
                // When the slot holds a banner, that banner must be the Facebook view.
                assertTrue(info.name, slot.getChildAt(0) instanceof com.facebook.ads.AdView);
            }
            screen.pause().stop().destroy();
            wait(2);
            assertTrue(info.name, screen.get().isDestroyed());
        }
        // At least ten ad screens must still show a banner after the pause and resume.
        assertTrue(withBanner >= 10);
    }

    @Test
    public void failedGoogleBannerFallsBackToFacebookOnceAndStops() {
        ActivityController<StickerList> screen = Robolectric.buildActivity(StickerList.class).setup();
        ViewGroup slot = screen.get().findViewById(R.id.adLayout);
        wait(2);
        // The shared banner failed, so the screen now picks a network of its own: Google by default.
        assertTrue(CommonUtils.getBooleanPreference(app, "reload_ad_view", false));
        wait(2);
        // By now each log text has appeared exactly once, and the Facebook banner sits in the
        // slot.
        assertEquals(1, noFills("YOUR_BANNER_AD_UNIT_ID"));
        assertEquals(1, noFills("placement"));
        Object facebook = slot.getChildAt(0);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        wait(10);
        // Ten seconds later the same view object is still in the slot and neither count has grown,
        // so nothing loaded again.
        assertSame(facebook, slot.getChildAt(0));
        assertEquals(1, noFills("YOUR_BANNER_AD_UNIT_ID"));
        assertEquals(1, noFills("placement"));
    }

    @Test
    public void startActivityWithAdsStartsTheScreenOnEveryPathThatStartsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.photo(app, "photo.png", 40, 30, Color.BLUE);
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent().putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        ShadowActivity shadow = shadowOf(magic);
        // Uses the same dd-MM-yyyy form as datesDecideWhenAdsAreDue, so with a three-day wait the
        // first path is not yet due.
        String today = CommonUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        // No ad due yet, ads switched off, service unavailable, interstitials left to the screen,
        // no direct ad due, and the progress-dialog mode.
        Runnable[] paths = {
                () -> { set("show_ad_after_days", 3); CommonUtils.saveStringPreference(app, "last_user_ad_update_date", today); },
                () -> { set("show_ad_after_days", 0); CommonUtils.saveBooleanPreference(app, "ad_status", true); },
                () -> { CommonUtils.saveBooleanPreference(app, "ad_status", false); CommonUtils.saveBooleanPreference(app, "service_unavailable", true); },
                () -> { CommonUtils.saveBooleanPreference(app, "service_unavailable", false); set("direct_position", 0); },
                // A direct ad due with no interstitial ready.
                () -> { set("direct_position", 5); set("ad_direct_counter_rotate", 4); },
                () -> set("direct_position", 5),
                () -> CommonUtils.saveBooleanPreference(app, "show_progress", true),
        };
        // Preferences are not reset between paths, so each path builds on what earlier paths left;
        // the sixth, for example, changes only direct_position and runs on the counters the fifth
        // click left.
        for (Runnable path : paths) {
            path.run();
            magic.findViewById(R.id.img_emoji).performClick();
            // Taking the next started activity removes it from the queue, so each path checks only
            // the start its own click made.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(333, started.requestCode);
        }
        // After all seven clicks, the counter the fifth path set to 4 reads 1.
        assertEquals(1, get("ad_direct_counter_rotate"));
    }

    @Test
    public void progressAdShowsOnItsThresholdAndResetsOnThePosition() {
        // The worked example: position 5, a drawn threshold of 3, one increment per check.
        set("interstitial_position", 5);
        set("progress_ad_count", 3);
        // The third round brings progress_ad_counter to the threshold 3 and shows the ad. The
        // fifth round brings ad_counter_progress to the position 5, which zeroes both counters and
        // draws a new threshold without showing.
        boolean[] shown = new boolean[5];
        for (int i = 0; i < 5; i++) {
            CommonUtils.incrementProgressAdCounters(app);
            shown[i] = CommonUtils.canShowProgressAd(app);
        }
        assertTrue(shown[2]);
        assertFalse(shown[0] || shown[1] || shown[3] || shown[4]);
        assertEquals(0, get("progress_ad_counter"));
        assertEquals(0, get("ad_counter_progress"));
        int drawn = get("progress_ad_count");
        // The redrawn threshold is expected within 3..5.
        assertTrue(drawn >= 3 && drawn <= 5);

        // The rotation counter landing on the position shows the ad and draws from [1, position].
        set("interstitial_position", 3);
        set("ad_counter_progress", 3);
        set("progress_ad_counter", 1);
        // A threshold counter of 1 is below any threshold drawn above, so the position alone
        // triggers the ad.
        assertTrue(CommonUtils.canShowProgressAd(app));
        assertEquals(0, get("progress_ad_counter"));
        assertTrue(get("progress_ad_count") >= 1 && get("progress_ad_count") <= 3);
    }

    @Test
    public void directAndRotateAdsKeepTheirOwnCountersAndDefaults() {
        // Direct: default position 5, first threshold the position itself.
        for (int i = 0; i < 4; i++) {
            // With nothing set, the position is the default 5 and the first threshold equals it,
            // so four increments stay below it.
            CommonUtils.incrementDirectAdCounters(app);
            assertFalse(CommonUtils.canShowDirectAd(app));
        }
        CommonUtils.incrementDirectAdCounters(app);
        // The fifth increment reaches 5; the check then zeroes rotate_ad_direct_counter and
        // redraws the threshold within 3..5.
        assertTrue(CommonUtils.canShowDirectAd(app));
        assertEquals(0, get("rotate_ad_direct_counter"));
        assertTrue(get("direct_ad_count") >= 3 && get("direct_ad_count") <= 5);
        set("direct_ad_count", 2);
        set("ad_direct_counter_rotate", 2);
        set("rotate_ad_direct_counter", 2);
        // With the threshold and both counters at 2, the check shows the ad, sets the threshold to
        // the default position plus one, 6, and zeroes ad_direct_counter_rotate, while
        // rotate_ad_direct_counter keeps its 2.
        assertTrue(CommonUtils.canShowDirectAd(app));
        assertEquals(6, get("direct_ad_count"));
        assertEquals(0, get("ad_direct_counter_rotate"));
        assertEquals(2, get("rotate_ad_direct_counter"));

        // Rotate: the counter starts at 1, so on position 1 the first check resets without
        // showing; then the threshold branch moves the threshold to position + 1.
        set("rotate_position", 1);
        assertFalse(CommonUtils.canShowRotateAd(app));
        assertEquals(0, get("rotate_ad_counter"));
        assertEquals(1, get("rotate_ad_count"));
        set("rotate_position", 3);
        // Two increments raise rotate_ad_counter from 0 to 2, the value still read after the next
        // check.
        CommonUtils.incrementRotateAdCounters(app);
        CommonUtils.incrementRotateAdCounters(app);
        assertTrue(CommonUtils.canShowRotateAd(app));
        // In the threshold branch the new threshold is position 3 plus one, and ad_counter_rotate
        // is zeroed.
        assertEquals(4, get("rotate_ad_count"));
        assertEquals(0, get("ad_counter_rotate"));
        assertEquals(2, get("rotate_ad_counter"));
        set("ad_counter_rotate", 3);
        // ad_counter_rotate equal to the position 3 shows the ad again and zeroes
        // rotate_ad_counter.
        assertTrue(CommonUtils.canShowRotateAd(app));
        assertEquals(0, get("rotate_ad_counter"));
        // The -1 and the unchanged 2 show that the rotate checks never wrote the progress or
        // direct keys.
        assertEquals(-1, get("progress_ad_counter"));
        assertEquals(2, get("rotate_ad_direct_counter"));
    }

    @Test
    public void randomDrawsStayInBoundsAndFollowTheNetworkRatios() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 3000; i++) {
            // Both ends are inclusive: 6..18 holds 13 values, and 3000 draws must hit every one of
            // them.
            int value = CommonUtils.randomInt(6, 18);
            assertTrue(value >= 6 && value <= 18);
            seen.add(value);
        }
        assertEquals(13, seen.size());

        Set<Integer> networks = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // With neither ratio set, only network 1 ever comes back.
            networks.add(CommonUtils.pickRandomAdNetwork(app));
        }
        assertEquals(Set.of(1), networks);
        set("google_ad_ratio", 70);
        set("facebook_ad_ratio", 30);
        networks.clear();
        for (int i = 0; i < 500; i++) {
            networks.add(CommonUtils.pickRandomAdNetwork(app));
        }
        // At 70 to 30, 500 draws must return both networks; the split itself is not checked.
        assertEquals(Set.of(1, 2), networks);
    }

    @Test
    public void datesDecideWhenAdsAreDue() {
        Context context = app;
        // The number of milliseconds in a day.
        long day = 86400000L;
        // Nothing saved yet counts as due.
        assertTrue(CommonUtils.isAdUpdateDue(context));
        set("show_ad_after_days", 3);
        CommonUtils.saveStringPreference(context, "last_user_ad_update_date",
                CommonUtils.formatDate(System.currentTimeMillis() - 3 * day, "dd-MM-yyyy"));
        // A date three days back with a three-day wait is not yet due; five days back is due.
        assertFalse(CommonUtils.isAdUpdateDue(context));
        CommonUtils.saveStringPreference(context, "last_user_ad_update_date",
                CommonUtils.formatDate(System.currentTimeMillis() - 5 * day, "dd-MM-yyyy"));
        assertTrue(CommonUtils.isAdUpdateDue(context));
        CommonUtils.saveStringPreference(context, "last_user_ad_update_date", "someday");
        // A stored date that cannot be parsed counts as not due.
        assertFalse(CommonUtils.isAdUpdateDue(context));
    }
}
