/*
 * Shows a paged grid of six remote images for a category passed in the launching intent, and lets
 * the user step forward and back through numbered pictures or open one in IdeaWall. onCreate reads
 * the category, picks the highest image number for it and builds a URL prefix. loadImages appends
 * each slot's number to that prefix and has Glide fetch all six images while each slot shows its
 * own spinner. onClick shifts the six shared index fields by a page, or wraps them at either end,
 * then reloads. loadImages also counts loads to show an interstitial ad now and then, so onCreate
 * must set the prefix before the first load.
 */
package mickey.mouse.photo.editor.camera.app.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import mickey.mouse.photo.editor.camera.app.Activity.AdBaseActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;

/**
 * Acts as its own click listener for the two paging frames and the six image frames, so every tap
 * reaches onClick and is told apart by view id.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener {

    /**
     * Number of loadImages calls since creation, including the first one from onCreate; it is used
     * only for the modulo-4 interstitial check.
     */
    int  refreshCount = 0;
    /**
     * imageIndex1..6 are the image numbers in the six slots; every branch that changes them moves
     * all six together, so they stay consecutive, e.g. 7..12 on the second page.
     */
    int imageIndex1;
    int imageIndex2;
    int imageIndex3;
    int imageIndex4;
    int imageIndex5;
    int imageIndex6;
    /**
     * Highest image number for the current category; 90 stays in force when url_path is none of
     * the four known names. Each value set here is a multiple of six, so the last page ends
     * exactly on it.
     */
    int maxIndex = 90;
    int firstIndex = 1;
    /**
     * Page size, equal to the number of image slots; paging adds it to or subtracts it from every
     * index.
     */
    int indexStep = 6;

    /**
     * URL prefix ending just before an image number, so appending n and ").jpg" gives the address
     * of image n.
     */
    String baseUrl;

    private TextView noMediaText;

    FrameLayout frameNext, framePrevious, frameImage01, frameImage02, frameImage03, frameImage04, frameImage05, frameImage06;
    ProgressBar progressBar00, progressBar01, progressBar02, progressBar03, progressBar04, progressBar05, progressBar06;
    ImageView image01, image02, image03, image04, image05, image06;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);
        // All three checks guard the extras lookup; without a url_path extra the activity is
        // finished.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("url_path")) {
            baseUrl = getIntent().getExtras().getString("url_path");
            // Category names are compared case-sensitively, so a value such as "english" falls
            // through to the default maxIndex of 90.
            if(baseUrl.equals("English")){
                maxIndex = 144;
            }
            else if(baseUrl.equals("Hindi")){
                maxIndex = 60;
            }
            else if(baseUrl.equals("hug")){
                maxIndex = 144;
            }
            else if(baseUrl.equals("love")){
                maxIndex = 90;
            }
            // Images on the server are named "1 (n).jpg"
            baseUrl = CommonUtils.getStringPreference(getActivityContext(), "ideas_url", "http://images.example/idea/") + baseUrl + "/1%20(";
        } else {
            finish();
        }
        // Start on the first page, images 1 through 6.
        imageIndex1 = 1;
        imageIndex2 = 2;
        imageIndex3 = 3;
        imageIndex4 = 4;
        imageIndex5 = 5;
        imageIndex6 = 6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        frameNext = (FrameLayout) findViewById(R.id.frm_next);
        framePrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frameImage01 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage02 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage03 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage04 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage05 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage06 = (FrameLayout) findViewById(R.id.frmImage06);
        progressBar00 = (ProgressBar) findViewById(R.id.progressBar00);
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        image01 = (ImageView) findViewById(R.id.image01);
        image02 = (ImageView) findViewById(R.id.image02);
        image03 = (ImageView) findViewById(R.id.image03);
        image04 = (ImageView) findViewById(R.id.image04);
        image05 = (ImageView) findViewById(R.id.image05);
        image06 = (ImageView) findViewById(R.id.image06);

        // Every frame reports to onClick, which branches on the view id.
        frameNext.setOnClickListener(this);
        framePrevious.setOnClickListener(this);
        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // Without a connection no images are requested and an alert is shown instead; the grid
        // stays empty until a paging tap calls loadImages.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
        } else {
            permissionHelper
                    .showAlertDialog(getActivityContext(), getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
        }
        // The page-level spinner is hidden as soon as the requests are issued, since Glide loads
        // asynchronously; the per-slot spinners track each image from here.
        progressBar00.setVisibility(View.GONE);
        // Banner and interstitial setup run only when the same network check passes.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }

    }

    private void loadImages(int index1, int index2, int index3, int index4, int index5, int index6) {
        // The counter is bumped before the check. The load from onCreate counts as 1, so the third
        // paging tap is load 4 and shows an interstitial, and so is every fourth load after that.
        refreshCount++;
        // Show an interstitial on every fourth page load
        if (refreshCount % 4 == 0) {
            showInterstitialAdSafely();
        }
        // All six slot spinners are shown first; each is hidden by its own request's listener,
        // whether that image succeeds or fails.
        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);
        // Using the application context ties the request to the app rather than to this activity's
        // lifecycle. Returning false from both callbacks lets Glide go on to set the image, or its
        // failure result, on the view as usual.
        Glide.with(getApplicationContext()).load(baseUrl + index1 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar01.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar01.setVisibility(View.GONE);
                return false;
            }
        }).into(image01);

        // Same pattern for each later slot; because each slot has its own listener, a slow or
        // failed image affects only its own spinner.
        Glide.with(getApplicationContext()).load(baseUrl + index2 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar02.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar02.setVisibility(View.GONE);
                return false;
            }
        }).into(image02);

        Glide.with(getApplicationContext()).load(baseUrl + index3 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar03.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar03.setVisibility(View.GONE);
                return false;
            }
        }).into(image03);

        Glide.with(getApplicationContext()).load(baseUrl + index4 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar04.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar04.setVisibility(View.GONE);
                return false;
            }
        }).into(image04);

        Glide.with(getApplicationContext()).load(baseUrl + index5 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar05.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar05.setVisibility(View.GONE);
                return false;
            }
        }).into(image05);

        Glide.with(getApplicationContext()).load(baseUrl + index6 + ").jpg")
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
                progressBar06.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar06.setVisibility(View.GONE);
                return false;
            }
        }).into(image06);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, Glide's in-memory image cache is cleared so the grid's
        // decoded images are released, and then this activity is finished.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.frm_previous:
                Logger.log(logTag, "im1ooo-->" + imageIndex1);
                // Going back from the first page wraps to the last page: with maxIndex 90,
                // pressing previous on 1..6 gives 85..90.
                if (imageIndex1 <= firstIndex) {
                    imageIndex1 = maxIndex - 5;
                    imageIndex2 = maxIndex - 4;
                    imageIndex3 = maxIndex - 3;
                    imageIndex4 = maxIndex - 2;
                    imageIndex5 = maxIndex - 1;
                    imageIndex6 = maxIndex;
                    Logger.log(logTag, "im1IN-->" + imageIndex1);
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                } else {
                    // Otherwise step back one page, e.g. 7..12 becomes 1..6.
                    imageIndex1 = imageIndex1 - indexStep;
                    imageIndex2 = imageIndex2 - indexStep;
                    imageIndex3 = imageIndex3 - indexStep;
                    imageIndex4 = imageIndex4 - indexStep;
                    imageIndex5 = imageIndex5 - indexStep;
                    imageIndex6 = imageIndex6 - indexStep;
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                    Logger.log(logTag, "im1OUT-->" + imageIndex1);
                }
                break;

            case R.id.frm_next:

                // The check uses the sixth slot: on the last page, e.g. 85..90 with maxIndex 90,
                // next wraps to 1..6 instead of requesting 91..96.
                if (imageIndex6 >= maxIndex) {
                    imageIndex1 = 1;
                    imageIndex2 = 2;
                    imageIndex3 = 3;
                    imageIndex4 = 4;
                    imageIndex5 = 5;
                    imageIndex6 = 6;
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                } else {
                    // Otherwise step forward one page, e.g. 1..6 becomes 7..12.
                    imageIndex1 = imageIndex1 + indexStep;
                    imageIndex2 = imageIndex2 + indexStep;
                    imageIndex3 = imageIndex3 + indexStep;
                    imageIndex4 = imageIndex4 + indexStep;
                    imageIndex5 = imageIndex5 + indexStep;
                    imageIndex6 = imageIndex6 + indexStep;
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                }
                break;

            case R.id.frmImage01:
                // Each image frame opens IdeaWall with that slot's number and the shared URL
                // prefix rather than a full URL. The number is read at tap time, so it matches the
                // page on screen.
                Intent i1 = new Intent(getBaseContext(), IdeaWall.class);
                i1.putExtra("imgposition", imageIndex1);
                i1.putExtra("imgurl_name", baseUrl);
                startActivity(i1);
                break;

            case R.id.frmImage02:
                Intent i2 = new Intent(getBaseContext(), IdeaWall.class);
                i2.putExtra("imgposition", imageIndex2);
                i2.putExtra("imgurl_name", baseUrl);
                startActivity(i2);
                break;

            case R.id.frmImage03:
                Intent i3 = new Intent(getBaseContext(), IdeaWall.class);
                i3.putExtra("imgposition", imageIndex3);
                i3.putExtra("imgurl_name", baseUrl);
                startActivity(i3);
                break;

            case R.id.frmImage04:
                Intent i4 = new Intent(getBaseContext(), IdeaWall.class);
                i4.putExtra("imgposition", imageIndex4);
                i4.putExtra("imgurl_name", baseUrl);
                startActivity(i4);
                break;

            case R.id.frmImage05:
                Intent i5 = new Intent(getBaseContext(), IdeaWall.class);
                i5.putExtra("imgposition", imageIndex5);
                i5.putExtra("imgurl_name", baseUrl);
                startActivity(i5);
                break;

            case R.id.frmImage06:
                Intent i6 = new Intent(getBaseContext(), IdeaWall.class);
                i6.putExtra("imgposition", imageIndex6);
                i6.putExtra("imgurl_name", baseUrl);
                startActivity(i6);
                break;
        }
    }

    /**
     * Holds the interstitial created by the latest showInterstitialAdSafely call; the load
     * callback reads this field to show it.
     */
    public InterstitialAd interstitialAd3;

    @Override
    public void showInterstitialAdSafely() {
        interstitialAd3 = new InterstitialAd(this, "");
        interstitialAd3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd3.show();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // The load starts only after the listener is attached, so onAdLoaded is in place when the
        // ad arrives.
        interstitialAd3.loadAd();
    }

}
