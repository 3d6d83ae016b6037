/*
 * Shows one numbered image at a time from a remote series, whose URL is the prefix passed in the
 * launching intent plus the position plus ").jpg". Previous and next buttons wrap around a series
 * size chosen from words in that prefix. The download, set-as and action-bar buttons all call
 * startDownload, which names a timestamped file in the app directory and runs DownloadTask in the
 * background, and then record in pendingAction what should follow. When the task finishes on the
 * UI thread, it swaps the download button for a delete button and, depending on pendingAction,
 * offers a set-as chooser after a media scan or shares the file. startDownload writes outputFile,
 * savedFilePath and fileName, and the task, the delete handler and those follow-up actions read
 * them.
 */
package mickey.mouse.photo.editor.camera.app.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import mickey.mouse.photo.editor.camera.app.Activity.AdBaseActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.R;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener{
    /**
     * Target of the latest download; the delete button removes whatever file this points to.
     */
    File outputFile;
    ImageView fullPhoto;
    ProgressBar progressBar;
    ImageView setWallpaperIcon;
    ImageView downloadIcon;
    ImageView shareIcon;
    ImageView previousButton;
    ImageView nextButton;
    ImageView actionBarDownloadIcon;
    String fileName;
    String savedFilePath;
    FrameLayout setWallpaperLayout;
    FrameLayout downloadLayout;
    FrameLayout deleteLayout;
    /**
     * Taken from the intent extra imgurl_name; every image URL is this text, then the position,
     * then ").jpg", so position 7 gives a URL ending in "7).jpg".
     */
    String imageUrlPrefix;
    String currentImageUrl;
    String saveDir;
    // What to do once the download finishes: 0 = nothing, 1 = set as, 2 = share
    int pendingAction = 0;
    /**
     * Position in the series; once checkPosition has run it lies between 1 and maxSize.
     */
    int imagePosition = 0;
    /**
     * Last position of the series; onCreate sets it to 144, 60 or 90 when it finds English, Hindi,
     * hug or love in the prefix, and otherwise it stays 90.
     */
    int maxSize = 90;
    /**
     * Counts previous and next taps together; every fourth tap shows an interstitial ad first.
     */
    int clickCount = 0;

    /**
     * Shows the progress spinner while Glide fetches the image into fullPhoto, fitted to the view
     * with a cross-fade.
     */
    private void loadImage(String imageUrl) {
        final ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // Both listener callbacks hide the spinner and return false, so Glide still applies its
        // own handling: it sets the image on success and runs its usual error handling on failure.
        Glide.with(getApplicationContext()).load(imageUrl).fitCenter().crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemory, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                return false;
            }
        }).into(fullPhoto);
    }

    // Wraps the position within the category: below 1 to maxSize, past maxSize to 1.
    private void checkPosition(int position) {
        int pos = position;
        // With maxSize 60, stepping back from 1 gives 0 and lands on 60, and stepping forward from
        // 60 gives 61 and lands on 1.
        if (pos < 1) {
            pos = maxSize;
        }
        if (pos > maxSize) {
            pos = 1;
        }
        this.imagePosition = pos;
    }

    private void startDownload(String url) {
        // The timestamp has second resolution, and "_0" comes before every position, so a tap at
        // position 12 gives Mickey_Mouse_<timestamp>_012.jpg.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // saveDir also serves the delete button as a sign that a download has been started.
        saveDir = CommonUtils.getOrCreateAppDirectory(getActivityContext(), true);
        this.fileName = "Mickey_Mouse_" + timestamp + "_0" + this.imagePosition + ".jpg";
        // DownloadTask takes this activity field when it is created, not a path passed in, so it
        // must be assigned before the task is.
        outputFile = new File(this.saveDir + "/" + this.fileName);
        // onPostExecute hands savedFilePath to the set-as and share actions.
        this.savedFilePath = this.saveDir + "/" + this.fileName;
        new DownloadTask().execute(new String[]{url});
    }

    /**
     * Asks the media scanner to index the saved file and, once it reports a content Uri, offers a
     * Set as chooser for it; if that chooser cannot start, it falls back to a plain view intent.
     * Nothing happens when the path is not a regular file.
     */
    public void openImage(String path) {
        try {
            File saveFile = new File(path);
            if (saveFile.isFile()) {
                MediaScannerConnection.scanFile(getActivityContext(), new String[]{saveFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // Starting the intents through runOnUiThread puts them on the UI
                            // thread, whichever thread delivers the scan callback.
                            getActivityContext().runOnUiThread(new Runnable() {
                                public void run() {
                                    Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        // ATTACH_DATA lets the user pick an app that takes the
                                        // image, such as one that sets a wallpaper or a contact
                                        // photo.
                                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception ae) {
                                        Logger.logException(ae);
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            permissionHelper.showToast(getActivityContext(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showToast(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Frees the images that Glide holds in memory for this screen before the activity closes.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    public void onClick(View v) {
        Logger.log("imgposition", "imgposition-PUB------>" + this.imagePosition);
        switch (v.getId()) {
            case R.id.action_bar_icon_downloand:
                if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                    this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
                    startDownload(this.currentImageUrl);
                    // pendingAction is set after startDownload returns, but onPostExecute cannot
                    // run before this click handler finishes on the UI thread, so it sees 2 and
                    // shares the file.
                    this.pendingAction = 2;
                    return;
                }
                this.permissionHelper.showAlertDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            // Removes the last downloaded file and swaps the delete button back to download;
            // saveDir is null until a download has been started, and so is outputFile.
            case R.id.frmdelete:
                if (saveDir != null) {
                    outputFile.delete();
                    this.downloadLayout.setVisibility(View.VISIBLE);
                    this.deleteLayout.setVisibility(View.GONE);
                    this.permissionHelper.showToast(getActivityContext(), getString(R.string.Deleted_successfully));
                    return;
                }
                return;
            case R.id.frmSetAsWallpaper:
                if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                    this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
                    startDownload(this.currentImageUrl);
                    // A value of 1 makes onPostExecute pass the saved file to openImage.
                    this.pendingAction = 1;
                    return;
                }
                this.permissionHelper.showAlertDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.frmDownload:
                if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                    this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
                    startDownload(this.currentImageUrl);
                    // A plain download clears pendingAction, so an earlier set-as or share request
                    // does not act on this result.
                    this.pendingAction = 0;
                    return;
                }
                this.permissionHelper.showAlertDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.img_previous:

                // With clickCount at 3, this tap makes it 4 and shows the ad before the previous
                // image loads; taps 8, 12 and so on do the same.
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAdSafely();
                }
                // Step first and wrap afterwards, so stepping back from position 1 shows maxSize.
                imagePosition--;
                checkPosition(this.imagePosition);
                this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
                loadImage(this.currentImageUrl);
                Logger.log("imgposition", "imgposition------->" + this.imagePosition);
                return;

            case R.id.img_next:

                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAdSafely();
                }
                // Step first and wrap afterwards, so stepping forward from maxSize shows position
                // 1.
                this.imagePosition++;
                checkPosition(this.imagePosition);
                this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
                loadImage(this.currentImageUrl);
                Logger.log("imgposition", "imgposition-+------>" + this.imagePosition);


                return;
            default:
                return;
        }
    }

    /**
     * Returns the saved file's path, or null when the fetch or the write failed; the partial file
     * is then deleted.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        // Taken when the task is created, so a later download cannot redirect this one's writes.
        final File file = IdeaWall.this.outputFile;

        DownloadTask() {
        }

        /**
         * Streams the URL into file in 1 KB chunks through an 8 KB buffered stream;
         * try-with-resources closes both streams on success and on failure.
         */
        protected String doInBackground(String... urls) {
            try (InputStream input = new BufferedInputStream(new URL(urls[0]).openStream(), 8192);
                 OutputStream output = new FileOutputStream(this.file)) {
                // This connection only supplies the content length for the progress figure; the
                // bytes come from the stream opened above.
                URLConnection connection = new URL(urls[0]).openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Progress is the percentage of bytes read so far; for example, 51,200 of
                    // 204,800 bytes gives 25. onProgressUpdate does nothing further with it.
                    publishProgress(new String[]{"" + ((int) ((100 * total) / lengthOfFile))});
                    output.write(data, 0, count);
                }
                output.flush();
                // A non-null path is how onPostExecute tells success from failure.
                return this.file.getPath();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                this.file.delete();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Uses progress00, a different spinner from the one loadImage shows.
            IdeaWall.this.progressBar.setVisibility(View.VISIBLE);
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(String filePath) {
            IdeaWall.this.progressBar.setVisibility(View.GONE);
            // On failure only a toast appears, and the download and delete buttons keep their
            // state.
            if (filePath == null) {
                IdeaWall.this.permissionHelper.showToast(IdeaWall.this.getActivityContext(), IdeaWall.this.getString(R.string.Fail_to_load_image));
                return;
            }
            IdeaWall.this.permissionHelper.showToast(IdeaWall.this.getActivityContext(), IdeaWall.this.getString(R.string.Downloaded_successfully));
            IdeaWall.this.downloadLayout.setVisibility(View.GONE);
            IdeaWall.this.deleteLayout.setVisibility(View.VISIBLE);
            if (IdeaWall.this.savedFilePath != null) {
                // Each follow-up resets pendingAction to 0 before it runs, so it fires once per
                // finished download.
                if (IdeaWall.this.pendingAction == 1) {
                    IdeaWall.this.pendingAction = 0;
                    IdeaWall.this.openImage(IdeaWall.this.savedFilePath);
                }
                if (IdeaWall.this.pendingAction == 2) {
                    IdeaWall.this.pendingAction = 0;
                    ShareUtils.shareImage(IdeaWall.this.getActivityContext(), IdeaWall.this.savedFilePath, IdeaWall.this.fileName);
                }
            }
        }
    }

    /**
     * Reads the start position and URL prefix from the intent, sizes the series from a word in the
     * prefix, routes every button to onClick and loads the first image when the network is
     * available.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.imagePosition = extras.getInt("imgposition", 0);
            this.imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The first match wins, so a prefix containing both Hindi and love gets 60.
        if (this.imageUrlPrefix.contains("English")) {
            this.maxSize = 144;

        } else if (this.imageUrlPrefix.contains("Hindi")) {
            this.maxSize = 60;

        } else if (this.imageUrlPrefix.contains("hug")) {
            this.maxSize = 144;
        } else if (this.imageUrlPrefix.contains("love")) {
            this.maxSize = 90;
        }
        Color.parseColor("#424242");
        Color.parseColor("#77777777");
        this.fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        this.fullPhoto.setOnTouchListener(new com.b.a.b(this));
        this.setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        this.downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        this.shareIcon = (ImageView) findViewById(R.id.imgShare);
        this.previousButton = (ImageView) findViewById(R.id.img_previous);
        this.nextButton = (ImageView) findViewById(R.id.img_next);
        this.actionBarDownloadIcon = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        this.actionBarDownloadIcon.setOnClickListener(this);
        this.setWallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        this.downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        this.deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);
        this.deleteLayout.setOnClickListener(this);
        // The delete button stays hidden until a download succeeds.
        this.deleteLayout.setVisibility(View.GONE);
        this.nextButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.setWallpaperLayout.setOnClickListener(this);
        this.downloadLayout.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progress00);
        // Wraps the incoming position before the first URL is built, so a position of 0 opens the
        // last image.
        checkPosition(this.imagePosition);
        this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            this.currentImageUrl = this.imageUrlPrefix + this.imagePosition + ").jpg";
            loadImage(this.currentImageUrl);
        } else {
            this.permissionHelper.showAlertDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // savedFilePath stays null until startDownload sets it, and onPostExecute runs no
        // follow-up action while it is null.
        this.savedFilePath = null;
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            // The banner and interstitial ads are prepared only when a network is available at
            // creation.
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
    }
}
