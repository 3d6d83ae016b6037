/*
 * Runs the app's home screen. It sizes and places image buttons from the screen dimensions, loads
 * native and interstitial ads, fetches a remote list of other apps into a horizontal RecyclerView,
 * and routes taps to photo picking, saved works and idea categories. Each photo or ideas action
 * first passes a storage-permission gate that requests permission under its own code, and
 * onRequestPermissionsResult reruns the matching action once permission is held. Camera and
 * gallery results arrive in onActivityResult, set the shared imageFile field and go through
 * handleCapturedImage to openPhotoEditor, whose result comes back under 9824. The interstitialAd2
 * field is shared by the launch interstitial and the ideas button, and onDestroy releases it along
 * with the Volley queue and any pending connection runnable.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.AdManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.BackPressHelper;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.Idea.IdeaItem;
import mickey.mouse.photo.editor.camera.app.Idea.ideaGrid;
import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.adapter.IdeaAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements OnClickListener {

    /**
     * Assigned to this in onCreate before loadNativeAds runs. The native ad callback, the Volley
     * queue and the more-apps adapter all read it, so it is null until that assignment.
     */
    private Activity activity;
    /**
     * Replaced on each fetchMoreApps call and stopped in onDestroy. It stays null when onCreate
     * finds no network, which is why onDestroy checks it first.
     */
    private RequestQueue requestQueue;
    /**
     * Shared by showInterstitialAdSafely and the ideas button in onClick. Both destroy the current
     * instance before storing a new one, so at most one of these interstitials is alive through
     * this field at a time.
     */
    public InterstitialAd interstitialAd2;

    /**
     * Holds the image loader singleton from initAdManager. It is separate from the AdManager
     * utility that onDestroy releases.
     */
    ImageLoader adManager;
    RecyclerView ideaRecycler;
    /**
     * Created in loadNativeAds and read again inside its own load callback to build the scroll
     * view.
     */
    private NativeAdsManager nativeAd;
    private NativeAdScrollView nativeAdView;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private TextView  advertisingText;
    /**
     * Target or source photo for the editor. captureFromCamera sets it before launching the
     * camera, and the 191 and 292 results may overwrite it with a path resolved from the returned
     * URI. handleCapturedImage reads it.
     */
    File imageFile;
    ImageView imgMenu, imgStart, imgWhatsDp, imgSavedPhoto;
    ImageView imgLetsStart, imgIdeas, imgSavePhoto, imgMoreApp, imgRateUs;
    ImageView menuLogo;
    private ArrayList<IdeaItem> ideaItems;

    /**
     * Set in layoutViews from the default display and used as the base for every size and position
     * computed there.
     */
    int screenWidth, screenHeight;
    /**
     * Set to true only in openPhotoEditor.
     */
    boolean isCropping = false;

    /**
     * Posted on the handler two seconds after a share result returns. It checks connectivity when
     * it runs, not when it is posted.
     */
    Runnable connectionRunnable;

    /**
     * The runnable is built here so it exists before any result arrives. It calls
     * getActivityContext only when it runs, so building it does not need a ready context.
     */
    public SplashActivity() {
        this.isCropping = false;
        this.connectionRunnable = new Runnable() {
            public void run() {
                if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                    preloadInterstitialIfNeeded();
                }
            }
        };
    }

    /**
     * Writes the flag only when the launch intent carries extras. A launch without extras leaves
     * whatever value an earlier launch stored; with extras, a notify_open key gives 1 and any
     * other extras give 0.
     */
    private void readNotificationExtra() {
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            if (getIntent().hasExtra("notify_open")) {
                CommonUtils.saveIntPreference(getActivityContext(), "notification_open", 1);
            } else {
                CommonUtils.saveIntPreference(getActivityContext(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run before layoutViews, which sizes and moves these same views and would fail on null
     * fields. imgMoreApp, imgRateUs and menuLogo are looked up here but get no click listener.
     */
    private void bindViews() {
        this.imgMenu = (ImageView) findViewById(R.id.imgMenu);
        this.imgMenu.setOnClickListener(this);

        this.imgLetsStart = (ImageView) findViewById(R.id.img_lets_start);
        this.imgLetsStart.setOnClickListener(this);

        this.imgStart = (ImageView) findViewById(R.id.imgStart);
        this.imgStart.setOnClickListener(this);

        this.imgWhatsDp = (ImageView) findViewById(R.id.imgWhatsDp);
        this.imgWhatsDp.setOnClickListener(this);

        this.imgSavedPhoto = (ImageView) findViewById(R.id.imgSavedPhoto);
        this.imgSavedPhoto.setOnClickListener(this);

        this.imgIdeas = (ImageView) findViewById(R.id.img_ideas);
        this.imgIdeas.setOnClickListener(this);

        this.imgSavePhoto = (ImageView) findViewById(R.id.img_save_photo);
        this.imgSavePhoto.setOnClickListener(this);

        this.imgMoreApp = (ImageView) findViewById(R.id.img_more_app);
        this.imgRateUs = (ImageView) findViewById(R.id.img_rate_us);


        this.menuLogo = (ImageView) findViewById(R.id.menu_logo);
    }

    /**
     * Every size and offset is an integer percentage of the display, truncated by integer
     * division. For example, at 1080 by 1920 the logo becomes 216 by 384 and sits at x=324, y=324.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        LayoutParams logoParams = new LayoutParams(this.screenWidth * 20 / 100, this.screenHeight * 20 / 100);
        this.menuLogo.setLayoutParams(logoParams);
        this.menuLogo.setX((float) (this.screenWidth * 30 / 100));
        this.menuLogo.setY((float) (this.screenWidth * 30 / 100));

        LayoutParams btnParams_one = new LayoutParams(this.screenWidth * 20 / 100, this.screenHeight * 20 / 100);

        // At 1080 by 1920 these give 108x134, 129x115, 129x153 and 129x134 pixels for btnParams
        // through btnParams3. imgLetsStart and imgIdeas share the first one.
        LayoutParams btnParams = new LayoutParams(this.screenWidth * 10 / 100, this.screenHeight * 7 / 100);
        LayoutParams btnParams1 = new LayoutParams(this.screenWidth * 12 / 100, this.screenHeight * 6 / 100);
        LayoutParams btnParams2 = new LayoutParams(this.screenWidth * 12 / 100, this.screenHeight * 8 / 100);
        LayoutParams btnParams3 = new LayoutParams(this.screenWidth * 12 / 100, this.screenHeight * 7 / 100);

        imgLetsStart.setLayoutParams(btnParams);
        imgIdeas.setLayoutParams(btnParams);
        imgSavePhoto.setLayoutParams(btnParams1);
        imgMoreApp.setLayoutParams(btnParams3);
        imgRateUs.setLayoutParams(btnParams2);
        // Vertical positions also scale with screenWidth rather than screenHeight. At width 1080,
        // imgRateUs lands at x=302, y=1155 and imgMoreApp at x=648, y=1166.
        this.imgRateUs.setX((float) (this.screenWidth * 28 / 100));
        this.imgRateUs.setY((float) (this.screenWidth * 107 / 100));
        this.imgSavePhoto.setX((float) (this.screenWidth * 18 / 100));
        this.imgSavePhoto.setY((float) (this.screenWidth * 78 / 100));
        this.imgIdeas.setX((float) (this.screenWidth * 71 / 100));
        this.imgIdeas.setY((float) (this.screenWidth * 77 / 100));
        this.imgLetsStart.setX((float) (this.screenWidth * 45 / 100));
        this.imgLetsStart.setY((float) (this.screenWidth * 57 / 100));
        this.imgMoreApp.setX((float) (this.screenWidth * 60 / 100));
        this.imgMoreApp.setY((float) (this.screenWidth * 108 / 100));


    }

    /**
     * Order matters. activity is read inside loadNativeAds, and its callback looks
     * up R.id.native_ad, so both the assignment and setContentView must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activity = SplashActivity.this;
        loadNativeAds();
        // Starts the launch interstitial immediately; it shows itself from onAdLoaded once loading
        // completes.
        showInterstitialAdSafely();
        // Runs after the ad calls but reads only the intent, so its position here does not affect
        // them.
        readNotificationExtra();


        // Failures in this block are only logged, so a bad preference or date value never stops
        // the rest of onCreate.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Produces a string such as " (1080 X 1920 Dpi-480)", with a leading space, and
            // overwrites the stored value on every launch.
            String str = " (" + metrics.widthPixels + " X " + metrics.heightPixels + " Dpi-" + metrics.densityDpi + ")";
            CommonUtils.saveStringPreference(getActivityContext(), "screen_information", str);
            String lastAdUpdate = CommonUtils.getStringPreference(getActivityContext(), "last_user_ad_update_date", "");
            // Seeds the date only when nothing is stored yet; later launches keep the first value.
            if (lastAdUpdate.length() == 0) {
                CommonUtils.saveStringPreference(getApplicationContext(), "last_user_ad_update_date", CommonUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // initAdManager, bindViews and layoutViews run after setContentView, so the views they
        // look up exist.
        initAdManager();
        bindViews();
        layoutViews();

        // The app directory is created only when storage permission is already held. Nothing here
        // requests the permission.
        if (hasStoragePermission()) {
            CommonUtils.getOrCreateAppDirectory(getActivityContext(), false);
        }

        // Runs on every launch. The seven-day check inside decides whether any cleanup happens.
        refreshAdDataWeekly();

        // Both preferences are reset on every launch, overriding any values saved in earlier
        // sessions.
        CommonUtils.saveBooleanPreference(getActivityContext(), "show_progress", true);
        CommonUtils.saveIntPreference(getActivityContext(), "direct_position", 5);

        ideaRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);

        // Horizontal orientation makes the more-apps list scroll sideways inside recyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        ideaRecycler.setLayoutManager(layoutManager);
        ideaRecycler.setItemAnimator(new DefaultItemAnimator());

        // Only the online path calls fetchMoreApps, so requestQueue and ideaItems stay null
        // offline. showIdeaList also sets advertisingText visible again once data arrives.
        if (CommonUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and share flows switch the progress view on before leaving this screen,
        // so every returning result switches it off first.
        toggleProgressView(false);

        try {
            Uri pickedUri;
            // 9824 is the code openPhotoEditor uses. A RESULT_OK result finishes this screen; any other
            // result shows an interstitial instead.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getActivityContext().finish();
                } else {
                    showInterstitialAd();
                }
            } else if (requestCode == RequestCodes.SHARE) {
                // Removing before posting keeps repeated share results from stacking several
                // pending runnables. Only the latest one fires, 2000 ms later.
                handler.removeCallbacks(this.connectionRunnable);
                handler.postDelayed(this.connectionRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // The camera path keeps the file created in captureFromCamera. The returned
                    // URI is used only when that file is missing and the intent actually carries
                    // data. A cancelled capture, not RESULT_OK, does nothing here.
                    if ((this.imageFile == null || !this.imageFile.exists()) && data != null && data.getData() != null) {
                        pickedUri = data.getData();
                        Logger.log(logTag, "fileUri Temp : " + pickedUri.getPath());
                        String selectedImagePath = FileUtils.getPath(getActivityContext(), pickedUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            this.imageFile = new File(selectedImagePath);
                            Logger.log(logTag, "fileUri : " + this.imageFile.getAbsolutePath());
                        }
                    }
                    // Called even if no path was resolved; handleCapturedImage then shows the
                    // not-found toast.
                    handleCapturedImage();
                }
            } else if (requestCode == 292 && resultCode == RESULT_OK) {
                // A pick that resolves to no path must not reopen an earlier camera photo.
                this.imageFile = null;
                if (data != null && data.getData() != null) {
                    pickedUri = data.getData();

                    Logger.log(logTag, "pickedUri : " + pickedUri.getPath());

                    String selectedImagePath = FileUtils.getPath(getActivityContext(), pickedUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        this.imageFile = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + this.imageFile.getAbsolutePath());
                    }
                }
                // Runs whenever the result was RESULT_OK, so a pick without data still reaches
                // handleCapturedImage and its not-found toast, because imageFile was cleared
                // above.
                handleCapturedImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Release and callback removal share one try block, so if release throws, the pending
            // runnable is not removed. The interstitial and queue cleanup below run regardless.
            AdManager.release(getActivityContext());
            handler.removeCallbacks(this.connectionRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (this.interstitialAd2 != null) {
            this.interstitialAd2.destroy();
        }
        if (requestQueue != null) {
            // Stopping the queue keeps a late more-apps response from reaching onResponse after
            // the activity is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read. Each branch re-checks the permission, so after a denial
        // nothing happens and the user must tap again to be asked.
        if (requestCode == RequestCodes.MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == RequestCodes.GALLERY) {
            if (hasStoragePermission()) {
                openGallery();
            }
        } else if (requestCode == RequestCodes.CAMERA) {
            if (hasStoragePermission()) {
                openCamera();
            }
        } else if (requestCode == RequestCodes.IDEAS && hasStoragePermission()) {
            requestIdeasDialog();
        }
    }

    @Override
    public void onBackPressed() {
        toggleProgressView(false);
        // Both branches behave the same way. With a network connection, ExitMoreApp starts and
        // this screen finishes; without one, the default back handling runs. The only difference
        // is whether the press time is recorded below.
        if (BackPressHelper.isBackPressedRecently()) {
            if (CommonUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                return;
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                return;
            }
        }
        // Records the press only when none was recorded recently, with 3000 passed as the window.
        BackPressHelper.recordBackPress(3000);
        if (CommonUtils.isNetworkAvailable(this)) {
            startActivity(new Intent(this, ExitMoreApp.class));
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        try {
            // Runs on every tap handled here, including taps on ids the switch below ignores.
            CommonUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
            CommonUtils.incrementCommonCounter(getActivityContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Only the ids listed in bindViews reach this method through setOnClickListener, plus
        // tvAdvertising from onCreate, which has no case and falls through.
        switch (view.getId()) {

            case R.id.imgMenu:

                showMoreMenu(view);
                break;
            case R.id.img_ideas:
            case R.id.imgWhatsDp:

                // The ideas dialog opens only from onError or from onInterstitialDismissed.
                // onAdLoaded only shows the instance. If neither of the other two fires, no dialog
                // appears.
                if (this.interstitialAd2 != null) {
                    this.interstitialAd2.destroy();
                }
                // Destroying and replacing here also discards any launch interstitial from
                // showInterstitialAdSafely that has not finished loading.
                this.interstitialAd2 = new InterstitialAd(this, "");
                this.interstitialAd2.setAdListener(new InterstitialAdListener() {
                    public void onAdLoaded(Ad ad) {
                        interstitialAd2.show();
                    }

                    public void onError(Ad ad, AdError adError) {
                        requestIdeasDialog();
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    public void onInterstitialDismissed(Ad ad) {
                        requestIdeasDialog();
                    }
                });
                this.interstitialAd2.loadAd();
                break;

            case R.id.img_lets_start:
            case R.id.imgStart:
                // Both start buttons open the same camera-or-gallery chooser. Permission is
                // checked later, when an option is chosen.
                showPickPhotoDialog();

                break;

            case R.id.img_save_photo:
            case R.id.imgSavedPhoto:
                // Goes through the storage gate, so a missing permission leads to a request under
                // MY_WORKS and a later grant reopens this path.
                openMyWorks();
                break;


        }
    }

    /**
     * A failure to get the loader is logged and adManager stays null. Nothing else in this screen
     * reads the field.
     */
    private void initAdManager() {
        try {
            this.adManager = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a full-window dialog with four category options. It is only reached through
     * requestIdeasDialog, which has already checked storage permission.
     */
    private void showIdeasDialog() {
        // Uses a dialog context built by CommonUtils rather than the activity itself.
        final Dialog dialog = new Dialog(CommonUtils.createDialogContext(getActivityContext()));
        dialog.requestWindowFeature(1);
        // If the dialog has no window, nothing is inflated or shown and the call returns silently.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(17170445);
            dialog.getWindow().setLayout(-1, -1);

            View contentView = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView imgClose = (ImageView) contentView.findViewById(R.id.iv_close_dialog);
            LinearLayout loveLayout = (LinearLayout) contentView.findViewById(R.id.ll_love);
            LinearLayout englishLayout = (LinearLayout) contentView.findViewById(R.id.ll_english);
            LinearLayout hugLayout = (LinearLayout) contentView.findViewById(R.id.ll_hug);
            LinearLayout hindiLayout = (LinearLayout) contentView.findViewById(R.id.ll_hindi);


            dialog.setContentView(contentView);
            // Listeners attached after show still take effect, because taps are delivered on the
            // main thread after this method returns.
            dialog.show();

            imgClose.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Each option dismisses the dialog before the permission check. After a denial the
            // dialog is closed, and a later grant reopens it through requestIdeasDialog. Only the
            // love and English options call loadAdMobInterstitialAd.
            loveLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    loadAdMobInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.IDEAS);
                        return;
                    }
                    try {
                        Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                        // The url_path value selects the category in ideaGrid. Each option passes
                        // its own string exactly as written, with its own capitalisation.
                        intent.putExtra("url_path", "love");
                        startActivityForResult(intent, RequestCodes.IDEAS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


            englishLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    loadAdMobInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.IDEAS);
                        return;
                    }
                    try {
                        Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                        intent.putExtra("url_path", "English");
                        startActivityForResult(intent, RequestCodes.IDEAS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


            // Same dismiss, permission and launch sequence as the two options above, using the
            // value hug.
            hugLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.IDEAS);
                        return;
                    }
                    try {
                        Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                        intent.putExtra("url_path", "hug");
                        startActivityForResult(intent, RequestCodes.IDEAS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            hindiLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.IDEAS);
                        return;
                    }
                    try {
                        Intent intent = new Intent(getActivityContext(), ideaGrid.class);
                        intent.putExtra("url_path", "Hindi");
                        startActivityForResult(intent, RequestCodes.IDEAS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


        }
    }

    /**
     * Used by the ideas interstitial callbacks and by the IDEAS permission result. Without
     * permission it asks again under IDEAS, so a later grant comes back here. Errors while
     * building the dialog are logged, not thrown.
     */
    public void requestIdeasDialog() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.IDEAS);
            return;
        }
        try {
            showIdeasDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Each call creates a new instance and replaces the field. Its onAdLoaded callback shows that
     * same instance.
     */
    public void loadAdMobInterstitialAd(){
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest ad = new AdRequest.Builder()
                .build();
        adMobInterstitial.loadAd(ad);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * Switches the progress view on before launching; onActivityResult switches it off. If
     * building the intent throws, the exception is only logged.
     */
    public void captureFromCamera() {
        try {
            toggleProgressView(true);
            Intent startCustomCameraIntent;
            startCustomCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            startCustomCameraIntent.setFlags(8388608);
            startCustomCameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            // The target file exists before the camera starts, so code 191 can locate the photo at
            // this path even when the camera returns no data.
            this.imageFile = CommonUtils.createImageFile();
            // From Android 7 (API 24) a plain file URI cannot be handed to another app, so the
            // file is shared through a FileProvider whose authority is the package name plus
            // .provider. Older versions get a file URI.
            if (VERSION.SDK_INT >= 24) {

                Logger.log(logTag, "SDK >= N 24");
                startCustomCameraIntent.putExtra("output", FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", this.imageFile));
            } else {
                Logger.log(logTag, "SDK: " + VERSION.SDK_INT);
                startCustomCameraIntent.putExtra("output", Uri.fromFile(this.imageFile));
            }
            // 191 is the code onActivityResult treats as a camera result.
            startActivityForResult(startCustomCameraIntent, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Result arrives under request code 292. Only a RESULT_OK result is handled.
     */
    public void pickFromGallery() {
        try {
            toggleProgressView(true);
            Intent pickGalleryIntent = new Intent();
            // The image type limits the content chooser to images. The returned URI is converted
            // to a file path by FileUtils in onActivityResult.
            pickGalleryIntent.setType("image/*");
            pickGalleryIntent.setAction("android.intent.action.GET_CONTENT");
            pickGalleryIntent.setFlags(8388608);
            startActivityForResult(pickGalleryIntent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The file must both be set and exist on disk. Otherwise a toast is shown and the editor is
     * not opened.
     */
    public void handleCapturedImage() {
        if (this.imageFile == null || !this.imageFile.exists()) {
            this.permissionHelper.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String file_path = this.imageFile.getAbsolutePath();
        Logger.log(logTag, "file_path::" + file_path);
        openPhotoEditor(file_path);
    }

    /**
     * Rejects a null or empty path with the same toast as handleCapturedImage. Any other path is
     * passed as the image_uri extra, and the result returns under 9824.
     */
    private void openPhotoEditor(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            this.permissionHelper.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        Logger.log(logTag, "cropp_path::" + imagePath);
        this.isCropping = true;
        Intent i = new Intent(getActivityContext(), Edit_photo.class);
        i.putExtra("image_uri", imagePath);
        startActivityForResult(i, 9824);
    }

    public void loadNativeAds() {
        // Requests up to 5 native ads for the placement.
        this.nativeAd = new NativeAdsManager(this.activity, "", 5);
        this.nativeAd.setListener(new NativeAdsManager.Listener() {
            public void onAdsLoaded() {
                // Each successful load builds a new scroll view and replaces everything in the
                // native_ad container. This is why onCreate must set the content view before this
                // method runs.
                nativeAdView = new NativeAdScrollView(activity, nativeAd, NativeAdView.Type.HEIGHT_120);

                LinearLayout fb_native_layout = (LinearLayout) findViewById(R.id.native_ad);
                fb_native_layout.removeAllViews();
                fb_native_layout.addView(nativeAdView);
            }

            // Load errors are ignored, so the container keeps whatever the layout put in it.
            public void onAdError(AdError error) {
            }
        });
        this.nativeAd.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(CommonUtils.createDialogContext(getActivityContext()));
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(17170445);
            dialog.getWindow().setLayout(-1, -1);

            View contentView = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            ((TextView) contentView.findViewById(R.id.tvTitleText)).setTypeface(CommonUtils.getRobotoMediumTypeface(getActivityContext()));
            ImageView imgClose = (ImageView) contentView.findViewById(R.id.iv_close_dialog);
            LinearLayout cameraLayout = (LinearLayout) contentView.findViewById(R.id.ll_select_from_camera);
            LinearLayout galleryLayout = (LinearLayout) contentView.findViewById(R.id.ll_select_from_gallery);
            ((TextView) contentView.findViewById(R.id.tvcamera)).setTypeface(CommonUtils.getRobotoRegularTypeface(getActivityContext()));
            ((TextView) contentView.findViewById(R.id.tvgallery)).setTypeface(CommonUtils.getRobotoRegularTypeface(getActivityContext()));
            dialog.setContentView(contentView);
            dialog.show();
            imgClose.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            galleryLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // openGallery performs the storage check itself, so the dialog can close
                    // before any permission prompt appears.
                    dialog.dismiss();
                    openGallery();
                }
            });
            cameraLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Devices without a camera get a toast and no permission request. Otherwise
                    // openCamera checks storage permission and may ask for it under CAMERA.
                    if (!CommonUtils.hasCameraFeature(getActivityContext())) {
                        permissionHelper.showToast(getActivityContext(), getString(R.string.camera_not_found));
                    } else {
                        openCamera();
                    }
                }
            });
        }
    }

    /**
     * The gate pattern here, and in openCamera and openMyWorks, requests permission under its own
     * code so onRequestPermissionsResult can resume exactly this action once it is granted.
     */
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.GALLERY);
            return;
        }
        try {
            pickFromGallery();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.CAMERA);
            return;
        }
        try {
            captureFromCamera();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.MY_WORKS);
            return;
        }
        try {
            // The result is requested under MY_WORKS, which onActivityResult has no branch for.
            startActivityForResult(new Intent(getActivityContext(), MyWorksActivity.class), RequestCodes.MY_WORKS);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Runs the image loader cleanup once more than seven days have passed since the last run.
    public void refreshAdDataWeekly() {
        long dey = new Date().getTime();
        // With no stored value, the fallback date makes the gap far larger than seven days, so the
        // first launch always runs the cleanup.
        String last_update = CommonUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = CommonUtils.formatDate(dey, "dd-MM-yyyy");
        // Both dates are converted to yyyy-MM-dd before daysBetween. A result of 8 triggers the
        // cleanup; a result of exactly 7 does not.
        int day_different = CommonUtils.daysBetween(CommonUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), CommonUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(logTag, "last_update:" + last_update);
        Logger.log(logTag, "current_update:" + current_update);
        Logger.log(logTag, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader mimageLoader = ImageLoader.getInstance();
                if (mimageLoader != null) {
                    // Stops the loader's pending tasks before clearing the disk and memory caches.
                    mimageLoader.stop();
                    mimageLoader.clearDiskCache();
                    mimageLoader.clearMemoryCache();
                    // The date is saved only after the clearing succeeds. An exception or a null
                    // loader leaves the old date, so the next launch tries again.
                    CommonUtils.saveStringPreference(getApplicationContext(), "last_user_update", CommonUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void showInterstitialAdSafely() {
        // Overrides the base class version. Every callback except onAdLoaded is empty, so a failed
        // load leaves the instance in the field until the ideas button replaces it or onDestroy
        // destroys it.
        if (this.interstitialAd2 != null) {
            this.interstitialAd2.destroy();
        }
        this.interstitialAd2 = new InterstitialAd(this, "");
        this.interstitialAd2.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded(Ad ad) {
                interstitialAd2.show();
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }
        });
        this.interstitialAd2.loadAd();
    }

    public void onClickShareApp(View view) {
        try {
            // Offline taps skip the progress view and show the connection message through
            // CommonUtils.showAppAd instead.
            if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                toggleProgressView(true);
                ShareUtils.shareApp(getActivityContext());
                return;
            }
            CommonUtils.showAppAd(getActivityContext(), getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickMoreApps(View view) {
        try {
            if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                toggleProgressView(true);
                ShareUtils.openMoreApps(getActivityContext());
                return;
            }
            CommonUtils.showAppAd(getActivityContext(), getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View view) {
        try {
            if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                // Stores -1 for app_open_count before sending the user to rate the app. This
                // happens only when a connection is available.
                CommonUtils.saveIntPreference(getActivityContext(), "app_open_count", -1);
                toggleProgressView(true);
                ShareUtils.rateApp(getActivityContext());
                return;
            }
            CommonUtils.showAppAd(getActivityContext(), getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void fetchMoreApps() {
        // A fresh list is created on each call, so items from a previous fetch are dropped before
        // the new request is sent.
        this.ideaItems = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(
                1,
                CommonUtils.getStringPreference(activity, "more_apps_url", "https://apps-backend.example/moreapps/list.php"),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject root = new JSONObject(response);
                            // optJSONArray returns null when FontView is missing or not an array.
                            // The loop below then throws, the catch prints the message, the list
                            // stays empty and no adapter is set.
                            JSONArray jsonArray = root.optJSONArray("FontView");
                            System.out.println("jsonArray -->  " + jsonArray);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ideaItems.add(
                                        new IdeaItem(
                                                object.optString("name"),
                                                object.optString("logo"),
                                                object.optString("package"),
                                                object.optString("image"))
                                );
                            }

                            // Runs only after the whole array has parsed. An error partway through
                            // leaves the list partly filled and shows nothing.
                            showIdeaList();

                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only printed. The list and the recycler
                        // stay unchanged.
                        System.out.println("response --> " + error.getMessage());
                    }
                }
        ) {
        };
        // Uses a 60000 ms timeout, one retry and a backoff multiplier of 1, so the retry also
        // waits 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        // Each call builds a new request queue from the activity; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds the adapter to the same ideaItems instance fetchMoreApps filled. Click positions index
     * into that list.
     */
    private void showIdeaList() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter ideaAdapter = new IdeaAdapter(activity, ideaItems);
        ideaRecycler.setAdapter(ideaAdapter);
        ideaAdapter.setListener(new IdeaAdapter.OnIdeaClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = ideaItems.get(position).getPackageName();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Opens a web store link built from the clicked item's package name, for example
                // ...details?id= followed by that name. An empty package value still produces a
                // link.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    private void showMoreMenu(View v) {
        // The popup is always anchored to imgMenu; the view passed in is not used.
        PopupMenu popup = new PopupMenu(this, imgMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        launchMarket();
                        break;
                    case R.id.m_more:
                        try {
                            toggleProgressView(true);
                            ShareUtils.openMoreApps(getActivityContext());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true marks every item as handled, including ids the switch does not
                // list.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Shares a plain-text store link for this app's own package, with the app name as the subject,
     * through the system chooser.
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String sAux = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        i.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(i, "Share via"));
    }

    private void launchMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        // The market scheme needs an installed app that handles it. When none does, startActivity
        // throws ActivityNotFoundException, which is caught below and turned into a toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
