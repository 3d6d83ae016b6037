/*
 * Lets the user pick a crop frame over an image file and save the crop. onCreate reads the source
 * path, wires the crop view and its seven buttons to one shared listener, and loads the image.
 * Loading works in two steps: the media scanner turns the file into a content Uri, and that Uri is
 * then handed to the crop view on the UI thread. Ratio buttons only change the crop mode. The done
 * button, once storage permission is held, runs an AsyncTask that writes a private PNG, copies it
 * to the public Pictures folder and forwards the public path.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.R;

/**
 * Crops the image whose path arrives in the "image_uri" extra, saves the result, and hands the
 * saved path back as "cropp_path" to a caller that asked for a result, else on to MagicActivity.
 */
public class CropActivity extends AdBaseActivity {
    /**
     * Public Pictures path of the latest saved crop; saveCroppedImage sets it before
     * doInBackground forwards it as cropp_path or image_uri.
     */
    String croppedPath;
    Button doneButton;
    /**
     * App-private PNG target, assigned in doInBackground just before saveCroppedImage writes to
     * it, so it must be set before that call.
     */
    File croppedFile;
    private CropImageView cropImageView;
    private TextView freeCropButton, crop11Button, crop43Button, crop169Button, crop34Button, crop916Button;

    /**
     * Source path from the image_uri extra; loadImageIntoCropView reads it, so readImagePath has
     * to run first.
     */
    private String imagePath;
    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    String classTag = getClass().getSimpleName();

    // Copies src to dst, creating dst and its parent folders when missing.
    public static void copyFile(File src, File dst) throws IOException {
        // Both channels start null so the finally block closes only those that were opened; if
        // opening dst fails, src's channel is still closed.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        // Folders and the empty file are made before opening, so a path under a missing directory
        // still works; an existing dst is overwritten because FileOutputStream truncates it.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies from position 0 up to the size src has at this moment.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Reads the image path from the extras. It finishes the activity
     * when the path is absent or empty.
     */
    private void readImagePath() {
        Bundle bundle = getIntent().getExtras();
        // A bundle without the key leaves imagePath null, which the check below treats the same as
        // an empty string.
        if (bundle != null && bundle.containsKey("image_uri")) {
            imagePath = bundle.getString("image_uri");
            Logger.debug(classTag, "file_path:" + imagePath);
        }

        if (imagePath == null || imagePath.length() == 0) {
            Logger.debug(classTag, "finish!!!");
            // finish() only schedules the close; onCreate still goes on to initViews and
            // loadImageIntoCropView with the missing path.
            finish();
        }
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Starts in SQUARE, the same mode crop11Button selects; handles stay visible and the guide
        // grid appears only while touching.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getActivityContext(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getActivityContext(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getActivityContext(), R.color.guide));
        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);
        // All seven buttons share clickListener, which tells them apart by object identity.
        freeCropButton.setOnClickListener(clickListener);
        crop11Button.setOnClickListener(clickListener);
        crop43Button.setOnClickListener(clickListener);
        crop169Button.setOnClickListener(clickListener);
        crop34Button.setOnClickListener(clickListener);
        crop916Button.setOnClickListener(clickListener);

        loadImageIntoCropView();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permissionMissing = false;
            // Without storage permission the click only triggers the request and is otherwise
            // dropped, so the user must tap again once permission is granted.
            if (!hasStoragePermission()) {
                permissionMissing = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            if (!permissionMissing) {
                if (v == doneButton) {
                    try {
                        // onPreExecute shows the progress view, doInBackground writes and forwards
                        // the file, and onPostExecute hides the progress view again.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // Names the file by whole seconds: a clock of 1,234,567 ms
                                    // gives cropped_1234.png, so two saves within one second reuse
                                    // the name and the later one overwrites.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedImage();
                                    // Passes croppedPath, the public copy, rather than the
                                    // internal file: back to a caller that asked for a result,
                                    // else to a new MagicActivity started from this thread.
                                    if (getCallingActivity() != null) {
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", croppedPath));
                                    } else {
                                        Intent i = new Intent(getApplicationContext(), MagicActivity.class);
                                        i.putExtra("image_uri", croppedPath);
                                        startActivity(i);
                                    }
                                    // Finishing here is what onPostExecute later checks with
                                    // isFinishing to tell success from failure.
                                    CropActivity.this.finish();

                                } catch (Exception e) {
                                    // A failed save or copy leaves this screen open, and
                                    // onPostExecute tells the user.
                                    Logger.reportException(getActivityContext(), "cropped_", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                toggleProgressView(false);
                                // Runs on the UI thread after doInBackground. A successful save
                                // has already finished this screen.
                                if (!isFinishing()) {
                                    permissionHelper.showToast(getActivityContext(), getString(R.string.failed_to_save));
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                toggleProgressView(true);
                            }
                        }.execute();
                    } catch (Exception e) {
                        // Catches anything thrown while building or starting the task; the
                        // progress view is not touched here.
                        Logger.reportException(getActivityContext(),
                                "cropped_",
                                e);
                    }

                } else if (v == freeCropButton) {
                    try {
                        // FREE lets the frame take any aspect; each ratio button below fixes it,
                        // e.g. RATIO_4_3 keeps width to height at 4:3.
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == crop916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    // Saves the cropped bitmap to app storage and copies it to the public pictures folder.
    private String saveCroppedImage() throws IOException {
        // Takes the bitmap inside the current crop frame.
        Bitmap croppedBmp = cropImageView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // PNG is lossless, so the quality value 100 does not change the output;
            // try-with-resources closes the stream even when compress fails.
            croppedBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        Logger.debug(classTag, "crop_path:" +
                croppedFile.getAbsolutePath());
        // The public name reads the clock again, so it can differ by one second from the private
        // file's name when a second boundary passes in between.
        croppedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Mickey_Mouse/cropped_"
                + System.currentTimeMillis() / 1000 + ".png";
        File file = new File(croppedPath);
        try {
            // A failed copy is printed and thrown, so the path is not handed on.
            copyFile(croppedFile, file);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        CommonUtils.scanMediaFile(getActivityContext(), file);
        // Returns the private file's path; croppedPath separately holds the public copy.
        return croppedFile.getAbsolutePath();
    }

    private void loadImageIntoCropView() {
        Logger.debug(classTag, "file_path:" + imagePath);
        try {
            // The progress view stays up until the crop view's load callback, or a failure below,
            // hides it.
            toggleProgressView(true);
            // A null imagePath makes new File throw NullPointerException, which the outer catch
            // turns into the load-failure message.
            File file = new File(imagePath);
            // Only an existing regular file is loaded; any other path shows the load-failure message.
            if (file.isFile()) {
                // The file is scanned first so the crop view can load it through the content Uri
                // the scanner returns rather than through the raw path.
                MediaScannerConnection.scanFile(getActivityContext(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {

                                // A null uri skips the load entirely, leaving the progress view
                                // shown and no message.
                                if (uri != null)
                                    try {
                                        // The load is posted to the UI thread because it touches
                                        // cropImageView from the scan callback.
                                        getActivityContext().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.debug(classTag, "picUri : " + String.valueOf(uri));

                                                try {
                                                    // onError and onSuccess both hide the progress view;
                                                    // only onError shows the load-failure message.
                                                    cropImageView.startLoad(uri, new LoadCallback() {
                                                        @Override
                                                        public void onError() {
                                                            toggleProgressView(false);
                                                            permissionHelper.showToast(getActivityContext(),
                                                                    getString(R.string.Fail_to_load_image));
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            toggleProgressView(false);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Logger.reportException(getActivityContext(), classTag, e);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Logger.reportException(getActivityContext(),
                                                classTag,
                                                e);
                                        toggleProgressView(false);
                                        permissionHelper.showToast(getActivityContext(),
                                                getString(R.string.Fail_to_load_image));
                                    }
                            }

                        });
            } else {
                // Thrown only to reuse the catch below, which logs it and shows the same message
                // as other failures.
                throw new FileNotFoundException(imagePath);
            }
        } catch (Exception e) {
            Logger.reportException(getActivityContext(),
                    classTag,
                    e);
            toggleProgressView(false);
            permissionHelper.showToast(getActivityContext(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view after any returned result, whatever its request or result code.
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView; readImagePath then runs before
        // initViews, which starts the image load.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        readImagePath();
        initViews();
        // Ads are set up only when the network is available.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A failure while hiding the ad is logged so that super.onDestroy still runs.
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }
}
