/*
 * A static front for the banner held by the application object. Every method casts the context's
 * application context to MyApplication and forwards to the matching method there, so all screens
 * share one AdView and its loaded state. It works only while MyApplication is the app's
 * Application class; with any other class the cast throws ClassCastException.
 */
package mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import com.google.android.gms.ads.AdView;

import mickey.mouse.photo.editor.camera.app.Activity.MyApplication;

/**
 * Static access to the one banner that MyApplication keeps for all screens. Every call goes to
 * the application object behind the given context.
 */
public class AdManager {

    public static AdView getAdView(Context context) {
        // The context is passed on so the shared banner can be handed to the screen asking for it.
        return getApplication(context).getAdView(context);
    }

    public static void loadAd(Context context) {
        getApplication(context).loadAd(context);
    }

    public static boolean isAdLoaded(Context context) {
        return getApplication(context).isAdLoaded();
    }

    public static boolean hasAdView(Context context) {
        return getApplication(context).hasAdView();
    }

    public static void pauseAd(Context context) {
        getApplication(context).pauseAd();
    }

    public static void resumeAd(Context context) {
        getApplication(context).resumeAd();
    }

    public static void destroyAd(Context context) {
        // Same call as release below; both end in destroyAdView.
        getApplication(context).destroyAdView(context);
    }

    public static void release(Context context) {
        getApplication(context).destroyAdView(context);
    }

    private static MyApplication getApplication(Context context) {
        // getApplicationContext gives the Application object whichever activity or context is
        // passed.
        return (MyApplication) context.getApplicationContext();
    }
}
