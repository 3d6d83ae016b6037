/*
 * Screen that previews a saved image and shares it. The file path arrives in the "image_uri"
 * extra, and Glide draws it into the preview. Ad views are set up only when the network is
 * available, while the banner is loaded in every case. Five buttons send the image to fixed app
 * packages through ShareUtils.shareImageToApp, and each is shown only if its package is installed.
 * A sixth opens a generic share, showing a progress view that onActivityResult hides. Home
 * restarts at the splash screen with a cleared task, and back simply finishes.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.R;

public class SharePhoto extends AdBaseActivity {

    /**
     * Path of the image to preview and share, read from the launching intent; stays null when the
     * extra is missing.
     */
    private String imagePath;
    ImageView shareImage,backButton,homeButton;

    /**
     * The banner is added to banner_container before loading, so it renders there once filled;
     * every listener event shows a long toast.
     */
    public void loadBannerAd() {
        com.facebook.ads.AdView prebanner = new com.facebook.ads.AdView(this, "", AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(prebanner);
        prebanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                Toast.makeText(getActivityContext(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(getActivityContext(), "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getActivityContext(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getActivityContext(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });
        prebanner.loadAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress view is hidden for every request code and result, including a cancelled
        // chooser.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the chooser hides the progress view that Other showed.
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // finish() only schedules closing and does not leave onCreate, so the setup below still
        // runs, with imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so the splash
                // screen starts a fresh task and back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            }
        });


        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                        finish();



            }
        });
        shareImage = (ImageView) findViewById(R.id.img_share);
        // The stored path string is passed directly to Glide as the image source.
        Glide.with(getActivityContext()).load(imagePath).into(shareImage);

        // The ad layout and interstitial are set up only with a network, while the banner below is
        // requested regardless.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
        loadBannerAd();

        // Each share button targets one fixed package. An exception from sharing is logged and
        // shown to the user.
        final ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // The app name is passed along with the path, and the last argument selects
                    // the receiving package.
                    ShareUtils.shareImageToApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(getActivityContext(), R.string.failed_to_share, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageView share_whatsup = (ImageView) findViewById(R.id.share_whatup);
        share_whatsup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(getActivityContext(), R.string.failed_to_share, Toast.LENGTH_SHORT).show();
                }
            }
        });
        final ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(getActivityContext(), R.string.failed_to_share, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(getActivityContext(), R.string.failed_to_share, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(getActivityContext(), R.string.failed_to_share, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress view is shown before the share starts and is hidden when the result
                // comes back.
                toggleProgressView(true);
                ShareUtils.shareImage(getActivityContext(), imagePath, getString(R.string.app_name));
            }
        });

        // Buttons for apps that are not installed become GONE and take no space. This check runs
        // once in onCreate, so installing an app while the screen is open changes nothing until it
        // is re-created.
        if (CommonUtils.isPackageInstalled(getActivityContext(), "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }

        if (CommonUtils.isPackageInstalled(getActivityContext(), "com.whatsapp")) {
            share_whatsup.setVisibility(View.VISIBLE);
        } else {
            share_whatsup.setVisibility(View.GONE);
        }

        if (CommonUtils.isPackageInstalled(getActivityContext(), "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }

        if (CommonUtils.isPackageInstalled(getActivityContext(), "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        if (CommonUtils.isPackageInstalled(getActivityContext(), "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }
    }
}
