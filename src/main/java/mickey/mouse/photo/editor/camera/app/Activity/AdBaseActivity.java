/*
 * Manages the ads and a few shared helpers for the screens that extend this activity. It shows a
 * banner from the Google or Facebook ad library, or a view supplied by AdManager, inside one
 * LinearLayout container, and it shows interstitials when the user navigates or on request.
 * Preferences read through CommonUtils ("show_progress", "rotate_data", "reload_ad_view",
 * "direct_position") pick each path, together with a shared gate: ad update due, the interstitial
 * and banner flags, and network state. A subclass calls setupAdLayout, which posts
 * networkAdRunnable on the shared Handler; that calls refreshAd, which either loads a banner
 * directly or polls AdManager until its ad is ready, then schedules rotateAdRunnable. The loaders,
 * their listeners and the runnables all share adLoaded, adVisible, isRetry and adContainer, and
 * the lifecycle methods pause, resume or destroy the banners and cancel pending runnables.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.AdManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.progressview.ProgressView;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session.AlertDialogManager;

public class AdBaseActivity extends AppCompatActivity {
    public String logTag;
    public AlertDialogManager permissionHelper;
    public Handler handler;
    /**
     * Holds whichever banner is current. The loaders look it up lazily if a subclass has not set
     * it, and each loader calls removeAllViews before adding its view, so these methods leave at
     * most one ad view in it.
     */
    protected LinearLayout adContainer;
    private AdView googleBannerAd;
    private com.facebook.ads.AdView facebookBannerAd;
    private ProgressDialog progressDialog;
    /**
     * Set from the argument of each banner loader. When a listener sees a failure while this is
     * true, it clears the flag and tries the other network once with false, so a second failure
     * stops the chain.
     */
    private boolean isRetry;
    /**
     * Per-instance interstitial used only by loadInterstitialAd. It is separate from the static
     * interstitialAd that startActivityWithAds shows during navigation.
     */
    protected InterstitialAd fallbackInterstitialAd;
    /**
     * Static, so every instance of this class and its subclasses shares it: an ad preloaded on one
     * screen can be shown when navigating away from another.
     */
    private static InterstitialAd interstitialAd;
    ProgressView progressView;

    /**
     * new Handler() binds to the Looper of the constructing thread, which for an activity is the
     * main thread, so every runnable posted below runs on the UI thread.
     */
    public AdBaseActivity() {
        logTag = "LocalBaseActivity";
        isRetry = false;
        permissionHelper = new AlertDialogManager();
        handler = new Handler();
    }

    /**
     * On a failed load this listener destroys and drops the Google banner and, if that load was a
     * retry, falls back to Facebook once. A successful load only sets adLoaded.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                // Clearing adLoaded lets the next loadAdView call, which checks googleBannerAd ==
                // null || !adLoaded, request a new banner.
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
                // Example: loadAdView calls loadGoogleBannerAd(true) and the load fails; isRetry
                // is true, so it becomes false and loadFacebookBannerAd(false) runs. If that also
                // fails, isRetry is now false and no further fallback happens.
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    };
    /**
     * Mirrors googleBannerListener for the Facebook banner: success sets adLoaded, and an error
     * destroys the view and, on a retry, falls back to Google once.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };

    /**
     * Posted by setupAdLayout with a 1500 ms delay. Network is checked again when it runs; without
     * network it does nothing and is not rescheduled.
     */
    protected Runnable networkAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                refreshAd();
            }
        }
    };

    /**
     * The polling step of refreshAd. refreshAd reposts it every 1500 ms while AdManager's ad is
     * not yet loaded.
     */
    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };

    /**
     * True once a banner reports a load or refreshAd finds AdManager's ad loaded. rotateAd needs
     * it before rotating, and loadAdView reloads while it is false.
     */
    protected boolean adLoaded = false;
    /**
     * Phase flag for rotateAdRunnable: false means the next run hides the container, true means
     * the next run shows it.
     */
    protected boolean adVisible = true;
    protected boolean rotateData = false;
    /**
     * With rotateData true, a run only makes the container visible. Otherwise runs alternate: with
     * adVisible false the container is hidden and the runnable reposts itself after 3000 ms; that
     * second run sees true, shows the container again and stops. Example: rotateAd sets adVisible
     * to false and posts; the ad is hidden for 3 s, then reappears, and each trigger gives one
     * such cycle.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateData) {
                adVisible = false;
                if (adContainer != null) {
                    if (adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (adVisible == false) {
                    adVisible = true;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adVisible = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a new Google AdView on every call. A retry uses the fixed BANNER size and a first
     * attempt uses SMART_BANNER, and isRetry is stored for googleBannerListener to read.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        // The container is found through R.id.adLayout only if none was set. The layer call sits
        // inside the try so that a missing container is logged, and the null check below then
        // skips adding the view.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isAndroidL = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus7 = Build.MODEL.toLowerCase().contains("nexus");
                // Rendering of the container switches to software when the API level equals
                // LOLLIPOP or the model name contains "nexus".
                if (isAndroidL || isNexus7) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        googleBannerAd = new AdView(getActivityContext());
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }
        // The listener is attached before loadAd so that the load result reaches
        // googleBannerListener.
        googleBannerAd.setAdListener(googleBannerListener);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        googleBannerAd.loadAd(adRequestBuilder.build());
        if (adContainer != null) {
            // Removing all views first drops any earlier banner or AdManager view, so the new
            // banner is the container's only child.
            adContainer.removeAllViews();
            adContainer.addView(googleBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing happens only when the "show_progress" preference is true. The dialog is built once
     * and reused, and it cannot be cancelled when "rotate_data" is true. Hiding dismisses the
     * dialog and drops it only if it is showing, so the next show builds a fresh one.
     */
    private void toggleProgressDialog(boolean showDialog) {
        try {
            if (showDialog) {
                try {
                    if (CommonUtils.getBooleanPreference(getActivityContext(), "show_progress", false)) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(CommonUtils.createDialogContext(getActivityContext()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);

                            if (CommonUtils.getBooleanPreference(getActivityContext(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the static interstitialAd for startActivityWithAds. Its listener only logs; showing
     * happens elsewhere.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        // A new instance is created on every call, and the previous one is dropped from the static
        // field. It holds the application context, so the static field keeps no screen alive.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        // Requests from the three ShareUtils test devices are registered through addTestDevice, so
        // those devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ShareUtils.primaryTestDevice)
                .addTestDevice(ShareUtils.secondaryTestDevice)
                .addTestDevice(ShareUtils.tertiaryTestDevice)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Navigates with fromActivity.startActivityForResult and may show the static interstitial
     * first. Every branch starts the intent at once when it is non-null, except the one that shows
     * an ad, which starts it from onAdClosed. With "show_progress" true it navigates immediately.
     * Exceptions are logged and not rethrown.
     */
    public void startActivityWithAds(final Activity fromActivity,
                                     final Intent intent,
                                     final int requestCode) {
        try {
            if (CommonUtils.getBooleanPreference(getActivityContext(), "show_progress", false)) {
                if (intent != null) {
                    fromActivity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (CommonUtils.isAdUpdateDue(getActivityContext())) {

                    // If any of these three checks is true, no ad logic runs. The same check gates
                    // setupAdLayout, checkInterstitialAd, preloadInterstitialIfNeeded and
                    // showInterstitialAd.
                    if (CommonUtils.isInterstitialEnabled(getActivityContext()) ||
                            CommonUtils.isBannerEnabled(getActivityContext()) ||
                            !CommonUtils.isNetworkAvailable(getActivityContext())) {
                        if (intent != null) {
                            fromActivity.startActivityForResult(intent, requestCode);
                        }
                    } else {

                        // A value of 0 leaves interstitials to checkInterstitialAd, which shows
                        // them only at 0. Any other value, default 5, means ads are shown here
                        // during navigation.
                        int adPosition = CommonUtils.getIntPreference(getActivityContext(), "direct_position", 5);

                        if (adPosition != 0) {
                            // The counters go up before canShowDirectAd is checked, so every
                            // navigation that reaches this point counts, even when no ad is shown.
                            CommonUtils.incrementDirectAdCounters(getActivityContext());

                            // The ad is shown only when a direct ad is due and the interstitial has
                            // loaded; every other case preloads and navigates below.
                            if (CommonUtils.canShowDirectAd(getActivityContext())
                                    && interstitialAd != null && interstitialAd.isLoaded()) {
                                Logger.log(logTag, "interstitialAd Already Loaded");
                                // Showing a direct ad also resets the progress-ad counters that
                                // showInterstitialAd uses.
                                CommonUtils.resetProgressAdCounters(getActivityContext());
                                interstitialAd.show();
                                // Navigation is deferred until this listener's onAdClosed callback
                                // fires. That callback also starts the next preload, so the
                                // static interstitialAd is refilled for the following
                                // navigation.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        preloadGoogleInterstitialAd();
                                        if (intent != null) {
                                            fromActivity.startActivityForResult(intent, requestCode);
                                        }
                                    }
                                });

                            } else {
                                // A new preload starts only when there is no instance, or when the
                                // current one reports false for both isLoaded() and isLoading().
                                if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                                    preloadGoogleInterstitialAd();
                                } else if (interstitialAd == null) {
                                    preloadGoogleInterstitialAd();
                                }

                                // In this branch navigation happens at once, and any preload
                                // started above finishes in the background.
                                if (intent != null) {
                                    fromActivity.startActivityForResult(intent, requestCode);
                                }
                            }


                        } else {
                            if (intent != null) {
                                fromActivity.startActivityForResult(intent, requestCode);
                            }
                        }

                    }

                } else {
                    if (intent != null) {
                        fromActivity.startActivityForResult(intent, requestCode);
                    }
                }
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Same structure as loadGoogleBannerAd: the container is found lazily, the layer is set on the
     * same devices, isRetry is stored, and a new Facebook AdView replaces the container's
     * contents.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isAndroidL = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus7 = Build.MODEL.toLowerCase().contains("nexus");
                if (isAndroidL || isNexus7) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            facebookBannerAd = new com.facebook.ads.AdView(getActivityContext(), "",
                    isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAd = new com.facebook.ads.AdView(getActivityContext(), "",
                    isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        facebookBannerAd.setAdListener(facebookBannerListener);
        facebookBannerAd.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    /**
     * Entry point for subclasses. rotateData is refreshed from the preference. The container comes
     * from adLayout only when none is set yet, so a second call with a different id keeps the
     * first one. Software rendering here applies from API 21 upward or on models whose name
     * contains "nexus". When the gate blocks ads or no update is due, clearAds runs.
     */
    public void setupAdLayout(final int adLayout) {
        setRotateData(CommonUtils.getBooleanPreference(getActivityContext(), "rotate_data", false));
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(adLayout);
            try {
                boolean isAndroidL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus7 = Build.MODEL.toLowerCase().contains("nexus");
                if (isAndroidL || isNexus7) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        try {
            if (CommonUtils.isAdUpdateDue(getActivityContext())) {
                if (CommonUtils.isInterstitialEnabled(getActivityContext()) ||
                        CommonUtils.isBannerEnabled(getActivityContext()) ||
                        !CommonUtils.isNetworkAvailable(getActivityContext())) {
                    clearAds();
                } else {
                    // Removing before posting means repeated calls leave only one pending
                    // networkAdRunnable.
                    handler.removeCallbacks(networkAdRunnable);
                    handler.postDelayed(networkAdRunnable, 1500);
                }
            } else {
                clearAds();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Cancels all three runnables. When "reload_ad_view" is true nothing else changes and the
     * banner stays in place. Otherwise the container is emptied, and a visible container becomes
     * GONE, freeing its layout space, or INVISIBLE, keeping it.
     */
    public void hideAdView(boolean setGone) {

        try {
            handler.removeCallbacks(networkAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        try {
            if (CommonUtils.getBooleanPreference(getActivityContext(), "reload_ad_view", false)) {
            } else {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (setGone) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * permanent denial. The saved "firstTimePermission" flag tells these apart: the first time it
     * asks the system, and later it shows permissionHelper's dialog instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(final int requestCode) {
        boolean firstTimePermission = CommonUtils.getBooleanPreference(getActivityContext(),
                "firstTimePermission", true);

        // hasStoragePermission needs both, so a repeated request asks for both as well.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(getActivityContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);

        } else {
            if (firstTimePermission) {
                // The flag is saved before the request, so any later call with no rationale goes
                // to the dialog branch.
                CommonUtils.saveBooleanPreference(getActivityContext(), "firstTimePermission", false);

                ActivityCompat.requestPermissions(getActivityContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {

                permissionHelper.showPermissionDialog(getActivityContext());
            }
        }
    }

    /**
     * Creates the ProgressView once and reuses it. Its colour comes from "APP_COLOR_THEME",
     * default "#424242". Color.parseColor throws on a malformed value; the catch logs it and the
     * view is not run.
     */
    public void toggleProgressView(boolean showView) {
        try {

            if (showView) {
                try {
                    if (progressView == null) {
                        progressView = new ProgressView(getActivityContext());
                    }

                    int titleColor = Color.parseColor(CommonUtils.getStringPreference(getActivityContext(),
                            "APP_COLOR_THEME",
                            "#424242"));

                    progressView.setColor(titleColor);
                    progressView.run();

                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    if (progressView != null) {
                        progressView.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns this activity. Every preference, permission and ad call in the class goes through
     * it.
     */
    public FragmentActivity getActivityContext() {
        return this;
    }

    /**
     * Needs network and a container. With "reload_ad_view" true it requests a network banner only
     * when there is no Google banner or nothing is loaded, always with isRetry true so one
     * fallback is allowed. Otherwise it places AdManager's shared view in the container.
     */
    protected void loadAdView() {
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            if (adContainer != null) {
                try {
                    if (CommonUtils.getBooleanPreference(getActivityContext(), "reload_ad_view", false)) {

                        if (googleBannerAd == null || !adLoaded) {
                            // pickRandomAdNetwork is called again in the else-if. Example: a first
                            // result of 2 with a second result of 2 picks Facebook, but a first 2
                            // with a second 1 falls to the final Google branch.
                            if (CommonUtils.pickRandomAdNetwork(getApplicationContext()) == 1) {
                                loadGoogleBannerAd(true);

                            } else if (CommonUtils.pickRandomAdNetwork(getApplicationContext()) == 2) {

                                loadFacebookBannerAd(true);

                            } else {
                                loadGoogleBannerAd(true);
                            }
                        }
                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(
                                AdManager.getAdView(getActivityContext()));

                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    /**
     * Requires network and cancels any pending poll first. With "reload_ad_view" true it calls
     * loadAdView directly. Otherwise, if AdManager's ad is ready, it is shown and rotation is
     * scheduled after 3 s. If not, the container is hidden, AdManager starts a load, and this
     * method runs again after 1500 ms. The loop stops on success, on loss of network, or when
     * hideAdView, clearAds or onDestroy cancel it.
     */
    protected void refreshAd() {
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            handler.removeCallbacks(refreshAdRunnable);
            if (CommonUtils.getBooleanPreference(getActivityContext(), "reload_ad_view", false)) {
                loadAdView();
            } else {

                if (AdManager.isAdLoaded(getActivityContext())) {
                    loadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdRunnable);
                    // When rotateData is false and adVisible is still true, this delayed run only
                    // shows the container and sets adVisible to false.
                    handler.postDelayed(rotateAdRunnable, 3000);

                } else {
                    adLoaded = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    AdManager.loadAd(getActivityContext());
                    handler.postDelayed(refreshAdRunnable, 1500);
                }
            }
        }
    }

    /**
     * Runnables are cancelled before the banners are destroyed, so none runs against a destroyed
     * view. super.onDestroy is called last.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(networkAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);

            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // AdManager's ad is paused only when its view exists and reports loaded.
            if (AdManager.hasAdView(getActivityContext())) {
                if (AdManager.isAdLoaded(getActivityContext())) {
                    AdManager.pauseAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }


        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after super.onResume, the reverse of onPause, which pauses the ads before
        // calling super.
        try {
            if (AdManager.hasAdView(getActivityContext())) {
                if (AdManager.isAdLoaded(getActivityContext())) {
                    AdManager.resumeAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Needs a container and a loaded ad. The counter goes up on each such call. When
     * canShowRotateAd allows it, rotate_data is re-read, adVisible is set to false and the
     * runnable is posted at once: one hide-then-show cycle, or just showing the container when
     * rotateData is true.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                CommonUtils.incrementRotateAdCounters(getActivityContext());
                if (CommonUtils.canShowRotateAd(getActivityContext())) {
                    setRotateData(CommonUtils.getBooleanPreference(getActivityContext(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    adVisible = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * Cancels the runnables, empties and hides the container, destroys AdManager's ad only if it
     * has a view and is loaded, clears adLoaded and destroys the Google banner.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(networkAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();

                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdManager.hasAdView(getActivityContext())) {
                    if (AdManager.isAdLoaded(getActivityContext())) {
                        AdManager.destroyAd(getActivityContext());
                    }
                }

                adLoaded = false;

                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * With "show_progress" true it goes straight to showInterstitialAd, which still applies its
     * own gate. Otherwise it shows only when direct_position is 0, the case startActivityWithAds
     * skips.
     */
    public void checkInterstitialAd() {
        if (CommonUtils.getBooleanPreference(getActivityContext(), "show_progress", false)) {
            showInterstitialAd();
        } else {
            if (CommonUtils.isAdUpdateDue(getActivityContext())) {
                if (CommonUtils.isInterstitialEnabled(getActivityContext()) ||
                        CommonUtils.isBannerEnabled(getActivityContext()) ||
                        !CommonUtils.isNetworkAvailable(getActivityContext())) {

                } else {
                    int adPosition = CommonUtils.getIntPreference(getActivityContext(), "direct_position", 5);

                    if (adPosition == 0) {
                        showInterstitialAd();
                    }
                }

            }
        }
    }

    /**
     * Mirrors checkInterstitialAd: it preloads the static interstitial only for a non-zero
     * direct_position, the case in which startActivityWithAds may show it. It does nothing when
     * "show_progress" is true.
     */
    public void preloadInterstitialIfNeeded() {
        if (CommonUtils.getBooleanPreference(getActivityContext(), "show_progress", false)) {

        } else {
            if (CommonUtils.isAdUpdateDue(getActivityContext())) {
                if (CommonUtils.isInterstitialEnabled(getActivityContext()) ||
                        CommonUtils.isBannerEnabled(getActivityContext()) ||
                        !CommonUtils.isNetworkAvailable(getActivityContext())) {

                } else {
                    int adPosition = CommonUtils.getIntPreference(getActivityContext(), "direct_position", 5);

                    if (adPosition != 0) {
                        preloadGoogleInterstitialAd();
                    }
                }

            }
        }
    }

    public void showInterstitialAd() {
        try {
            if (CommonUtils.isAdUpdateDue(getActivityContext())) {
                if (CommonUtils.isInterstitialEnabled(getActivityContext()) ||
                        CommonUtils.isBannerEnabled(getActivityContext()) ||
                        !CommonUtils.isNetworkAvailable(getActivityContext())) {

                } else {
                    // The alarm reset and the counter increment happen on every call that passes
                    // the gate, before canShowProgressAd decides whether this call shows an ad.
                    CommonUtils.resetAlarm(getActivityContext());
                    CommonUtils.incrementProgressAdCounters(getActivityContext());
                    if (CommonUtils.canShowProgressAd(getActivityContext())) {
                        showInterstitialAdSafely();
                    }
                }

            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Wraps loadInterstitialAd so that any exception it throws is logged rather than passed to the
     * caller.
     */
    protected void showInterstitialAdSafely() {
        try {
            loadInterstitialAd();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the instance interstitial at once if it is loaded. Otherwise it shows the progress
     * dialog, subject to "show_progress", builds a new instance bound to this activity, and shows
     * it when it loads. The dialog is dismissed when the ad opens, fails or loads.
     */
    protected void loadInterstitialAd() {
        if (fallbackInterstitialAd != null && fallbackInterstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            fallbackInterstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            toggleProgressDialog(true);
            fallbackInterstitialAd = new InterstitialAd(this);
            fallbackInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            fallbackInterstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(ShareUtils.primaryTestDevice)
                    .addTestDevice(ShareUtils.secondaryTestDevice)
                    .addTestDevice(ShareUtils.tertiaryTestDevice)
                    .build());
            fallbackInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // isLoaded() is checked again because the field may have been replaced by
                        // a later call before this callback fired.
                        if (fallbackInterstitialAd.isLoaded()) {
                            fallbackInterstitialAd.show();
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so the result is true. From API 23
     * both WRITE and READ must be granted. Example: WRITE denied returns false without checking
     * READ; WRITE granted and READ denied also returns false.
     */
    public boolean hasStoragePermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivityContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else if (ContextCompat.checkSelfPermission(getActivityContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }
}
