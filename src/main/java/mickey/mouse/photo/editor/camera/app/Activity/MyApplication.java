/*
 * Process-wide helpers that any screen can reach through the application object. On start it
 * enables an alarm flag, stores a user-agent string in preferences, configures the shared image
 * loader and creates one toast. It also keeps a single banner AdView in a field next to an
 * adLoaded flag. loadAd builds and requests that view, and its listener moves the flag. getAdView
 * hands the view out free of any earlier parent, while pause, resume and destroy act on the same
 * view. Two gallery methods ask the media scanner to index a saved file.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

public class MyApplication extends Application {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * One toast reused by showToast, so a new message replaces the text of the current toast
     * instead of queueing another; created in onCreate and lazily re-created if null.
     */
    Toast toast;
    private ArrayList<Object> pending = new ArrayList<Object>();
    private int counter = 0;

    /**
     * Shared banner state: adView is replaced by each loadAd call, and adLoaded becomes true only
     * in onAdLoaded and is reset on a new load, a failure or destroyAdView.
     */
    public com.google.android.gms.ads.AdView adView;
    public boolean adLoaded = false;

    /**
     * Runs from onCreate, so the loader is initialized before any activity displays images through
     * it. Any exception is only logged, so app start-up continues without a configured loader.
     */
    public void initImageLoader() {
        try {
            // The second argument prefers external storage for the cache directory when it can be
            // used; the disk cache below has no size limit.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // ARGB_8888 uses 4 bytes per pixel (a 1000x1000 image takes about 4 MB), and EXACTLY
            // scales decoded images to the target view size; EXIF orientation is applied.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).considerExifParams(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            // Hand the configuration to the shared image loader instance.
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void showToast(Activity act, String msg) {

        // Toasts must be touched on the main thread, so this is posted through the activity and
        // may be called from any thread.
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (toast == null)
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

                    toast.setText(msg);
                    // Messages longer than 40 characters stay longer: a 41-character message gets
                    // LENGTH_LONG, a 40-character one LENGTH_SHORT.
                    toast.setDuration(msg.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });

    }


    /**
     * Each call builds a fresh AdView and overwrites the field; callers such as getAdView get the
     * view at once, before the request completes.
     */
    public void loadAd(final Context context) {
        try {
            // Cleared first so that a true flag left by a previous view does not describe the new,
            // unloaded one.
            adLoaded = false;

            adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // SMART_BANNER sizes the banner to the screen width.
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

            // The devices listed in ShareUtils are registered as test devices for this request.
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice(ShareUtils.primaryTestDevice).
                    addTestDevice(ShareUtils.secondaryTestDevice).
                    addTestDevice(ShareUtils.tertiaryTestDevice).build();

            adView.loadAd(adRequest);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the view is destroyed, but the adView field is not nulled, so
                    // hasAdView still returns true. The "reload_ad_view" preference is set so that
                    // other code can notice a reload is due.
                    super.onAdFailedToLoad(errorCode);

                    try {

                        // Code to be executed when an ad request fails.
                        adLoaded = false;
                        try {
                            if (adView != null)
                                adView.destroy();


                            CommonUtils.saveBooleanPreference(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Indexes one file with the media scanner. Once scanning is done, a non-null content URI is
     * broadcast as ACTION_MEDIA_MOUNTED; a null path or URI only skips the matching log line.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");

                    try {
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }

                        if (uri != null) {


                            Logger.log(tag, "Gallery Refreshed uri:" + uri);

                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                        }

                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * A View can have only one parent, so an existing banner is removed from its old layout before
     * the caller adds it elsewhere. When none exists, a load is started and the new,
     * not-yet-loaded view is returned.
     */
    public com.google.android.gms.ads.AdView getAdView(Context context) {

        if (adView != null) {
            Logger.log(tag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }

        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);

        }
        return adView;

    }

    /**
     * Same scan as refreshGallery, but the completion callback only logs and sends no broadcast.
     */
    public void notifyGallery(File imageFile) {
        try {

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");
                    try {

                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                        }

                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }

                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                }
            });

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public boolean hasAdView() {
        return (adView != null);
    }

    /**
     * Detaches and destroys the banner, then nulls the field and clears the flag, so the next
     * getAdView call builds and loads a new one.
     */
    public void destroyAdView(Context context) {
        try {
            Logger.log(tag, "call:addDestory");

            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }


                adView.destroy();
            }
            adView = null;
            adLoaded = false;

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * True when the banner has loaded or its request is still in flight. False when there is no
     * view, or the request failed and the view is idle.
     */
    public boolean isAdLoading() {

        if (adView != null && adLoaded) {
            Logger.log(tag, "isAdloading:true");
            return true;
        } else if (adView != null && adView.isLoading()) {
            Logger.log(tag, "isAdloading:true");
            return true;
        } else {
            Logger.log(tag, "isAdloading:false");
            return false;

        }

    }

    public boolean isAdLoaded() {

        return adLoaded;
    }

    /**
     * Resume and pause are forwarded only to a banner that has finished loading.
     */
    public void resumeAd() {
        if (adView != null && adLoaded) {
            adView.resume();
        }

    }

    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, so the alarm flag is re-enabled even if it was turned off
        // earlier.
        CommonUtils.setAlarmEnabled(true, getApplicationContext());
        try {
            // Builds "(versionCode;versionName)" from the package info and appends it to the
            // system http.agent property.
            String appVersion = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            final String userAgent = System.getProperty("http.agent") + appVersion;
            CommonUtils.saveStringPreference(getApplicationContext(), "User_Agent", userAgent);
            Logger.log("onCreate", "http.agent:" + CommonUtils.getStringPreference(getApplicationContext(), "User_Agent", ""));

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }

        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
