/*
 * Shows a chosen photo, lets the user stack, select and delete bitmap stickers over it, and
 * finally renders the frame to a file and hands that file to CropActivity. onCreate reads the
 * "image_uri" extra, wires the bottom-bar clicks to onClick, registers a broadcast receiver and
 * starts a chain of background tasks that copies sticker assets to ShareUtils.rootPath and then
 * unzips the sticker archive there. Edited stickers arrive by broadcast: the receiver passes
 * "sticker_path" to loadSticker, which loads the file through Universal Image Loader, and
 * addStickerBitmap places it on canvasLayout, with currentSticker tracking the one in edit mode.
 * The saveRequested flag, set by any click, decides whether Back leaves at once or asks to save or
 * discard.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.SpacesItemDecoration;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker.StickerView;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch.LockTouchListener;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch.TouchCallback;
import mickey.mouse.photo.editor.camera.app.adapter.EmojiAdapter;
import mickey.mouse.photo.editor.camera.app.settings.LabelDefault;

/**
 * Handles every bottom-bar button itself through onClick, which switches on the clicked view id.
 */
public class Edit_photo extends AdBaseActivity implements View.OnClickListener {
    /**
     * The layout rendered to a bitmap when img_next is pressed; it is also the touch target that
     * deselects stickers.
     */
    RelativeLayout frameLayout;
    ImageView lockImage;
    ImageLoader imageLoader;
    /**
     * Set from the clicked emoji in the sticker dialog; here it is only logged.
     */
    Uri stickerUri;
    /**
     * The one StickerView shown in edit mode; stays null until the first sticker is added.
     */
    private StickerView currentSticker;
    /**
     * Kept so dismissSaveDialog can close a previous dialog before showSaveChangesDialog builds a
     * new one.
     */
    private AlertDialog saveDialog;
    private Dialog stickerDialog;
    ImageView mainImage, celebrityImage, menImage, womenImage, kidsImage, otherImage, nextImage;
    String imagePath;
    String basePath;
    String zipPath;
    /**
     * Parent that each StickerView is added to and removed from.
     */
    RelativeLayout canvasLayout;
    /**
     * Used both as the directory name under rootPath and as the archive name, giving rootPath +
     * "sticker.zip".
     */
    String stickerFolder = "sticker";
    /**
     * The asset directory whose entries copyAssetsToStorage copies into rootPath.
     */
    String assetFolder = "sticker";
    /**
     * Starts true; the lock button flips it and attaches or removes the touch listener on
     * mainImage to match.
     */
    boolean locked = true;
    /**
     * Becomes true on any bottom-bar click or on Save in the dialog; while true, Back shows the
     * save-or-discard dialog instead of leaving.
     */
    boolean saveRequested = false;
    /**
     * Quality, format and file name passed to CommonUtils.savePicture, so every save goes to the
     * same temp name.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempName = "temp";

    /**
     * Deselects the current sticker first, then toggles the lock: unlocking wraps touchListener in
     * a LockTouchListener on mainImage, locking sets the listener to null so mainImage no longer
     * reports touches.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            if (v == lockImage) {
                if (locked) {
                    locked = false;
                    lockImage.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new LockTouchListener(touchListener));
                } else {
                    locked = true;
                    lockImage.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * Deselects the current sticker on every event it receives, whatever the action.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouched(View v, MotionEvent event) {
            clearStickerSelection();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * Every sticker on the canvas in the order it was added; a sticker's delete button removes it
     * from here and from canvasLayout.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * Listens for "ACTION_DASH" broadcasts; a failure is only printed, so onCreate carries on
     * without the receiver.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch keeps that from crashing onDestroy.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders a layout to a bitmap and saves it off the UI thread, then opens CropActivity with
     * the saved path on the UI thread; the progress view brackets the whole run.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        final boolean withBorder;
        final boolean compress;

        public SaveImageTask(boolean withBorder, boolean compress) {
            super();
            this.withBorder = withBorder;
            this.compress = compress;
        }

        @Override
        protected String doInBackground(RelativeLayout... backgroundLayout) {
            String fname = null;

            try {
                // Only the first layout passed to execute is rendered.
                Bitmap bitmap = CommonUtils.getBitmapFromLayout(backgroundLayout[0]);

                if (bitmap != null) {
                    // A null bitmap or an exception leaves fname null, which onPostExecute treats
                    // as a failed save.
                    fname = CommonUtils.savePicture(getActivityContext(), bitmap, tempName, imageQuality, imageFormat);
                }
            } catch (Exception e) {
                Logger.reportException(getActivityContext(), "SaveFilesTask", e);
            }

            return fname;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                toggleProgressView(false);

                // A null or empty path starts nothing and shows no message; the failure toast
                // appears only when starting CropActivity throws.
                if (path != null && path.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", path);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.log(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts; onPostExecute hides it whatever the result.
            toggleProgressView(true);
        }
    }

    /**
     * Dismisses the dialog if it is on screen, then cancels it and drops the reference, so the
     * next call to showSaveChangesDialog always builds a fresh one; errors are only logged.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * emojiList2 feeds the dialog's adapter while emojiList1 turns a clicked position into an
     * asset path; both get the same entries in the same order, so a position means the same emoji
     * in each.
     */
    ArrayList<LabelDefault> emojiList1 = new ArrayList<>();
    ArrayList<LabelDefault> emojiList2 = new ArrayList<>();

    /**
     * Lists the "emoji1" asset folder on a background thread and turns each file name into a
     * LabelDefault whose text is the asset-relative path, e.g. "a.png" becomes "emoji1/a.png". The
     * lists are filled off the UI thread and read later by showStickerDialog.
     */
    private void loadEmojiLists() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] list = getAssets().list("emoji1");
                    String[] list2 = getAssets().list("emoji2");
                    String[] list3 = getAssets().list("emoji3");
                    String[] list4 = getAssets().list("emoji4");
                    String[] list5 = getAssets().list("emoji5");
                    list = getAssets().list("emoji1");
                    // Clearing first keeps a second run from doubling the entries.
                    emojiList1.clear();
                    for (String name : list) {
                        LabelDefault labelDefault = new LabelDefault();
                        labelDefault.text = "emoji1/" + name;
                        emojiList1.add(labelDefault);
                    }

                    emojiList2.clear();
                    for (String name : list) {
                        LabelDefault labelDefault = new LabelDefault();
                        labelDefault.text = "emoji1/" + name;
                        emojiList2.add(labelDefault);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed here,
     * the caller owns both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        // Transfer bytes from in to out
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Takes edit mode off the previous sticker and puts it on the new one; a null argument throws
     * at setInEdit, is logged, and leaves currentSticker null.
     */
    private void setCurrentSticker(StickerView stickerView) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = stickerView;
            currentSticker.setInEdit(true);
        } catch (Exception e) {

            Logger.log(e);
        }
    }

    /**
     * Only "ACTION_DASH" intents that carry a "sticker_path" extra do anything; initImageLoader
     * runs before loadSticker because loadSticker reads the cache and loader from imageLoader.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("sticker_path")) {
                        initImageLoader();
                        String path = bundle.getString("sticker_path");
                        Logger.log(logTag, "sticker_path:--NEW " + path);
                        loadSticker(path);
                    }
                }
            }
        }
    };

    // Copies the sticker assets to storage, then extracts the sticker archive
    private void copyAssetsInBackground() {
        // Each asset lands at rootPath plus its own name, so an asset named sticker.zip becomes
        // the archive at zipPath, which is why extraction is started only after the copy finishes.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                Logger.log(logTag, "##extractZIP START");
                // Runs on the UI thread and starts the extraction as a second task; the progress
                // view shown in onPreExecute is hidden only when that second task ends.
                extractStickerZip();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Logger.log(logTag, "##COPYAZIP");
                toggleProgressView(true);
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }
        }.execute();
    }

    /**
     * Copies each entry of assetFolder flat into ShareUtils.rootPath, e.g. asset "sticker/x.png"
     * becomes rootPath + "x.png". A failure on one file is logged and the loop moves on to the
     * next.
     */
    private void copyAssetsToStorage() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        for (String filename : files) {
            System.out.println("File name => " + filename);
            // try-with-resources closes both streams even when the copy throws.
            try (InputStream in = assetManager.open(assetFolder + "/" + filename);
                 OutputStream out = new FileOutputStream(ShareUtils.rootPath + filename)) {
                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                copyStream(in, out);
                out.flush();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Fetches the Universal Image Loader singleton; its configuration is not set here.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Rebuilds a full-screen emoji picker on each call, dismissing any earlier one. The grid has
     * two columns, and the side padding is half the inline_padding dimension, so 16px gives 8px on
     * the left and right. Picking an emoji opens StikerEdit with the emoji's asset path and closes
     * the picker.
     */
    public void showStickerDialog(Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Touches outside do not close it; the back icon or a pick does.
        stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView recyclerViewEmoji = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerViewEmoji.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmoji.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerViewEmoji.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, emojiList2);
        recyclerViewEmoji.setAdapter(emojiAdapter);
        emojiAdapter.setListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Builds the asset path from the clicked position, e.g. text "emoji1/a.png" gives
                // "/android_asset/emoji1/a.png".
                stickerUri = Uri.parse("/" + "android_asset" + "/" + emojiList1.get(pos).text);
                String path = "/" + "android_asset" + "/" + emojiList1.get(pos).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", path);
                    startActivity(intent);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * A null bitmap is ignored. Otherwise a new StickerView filling the canvas and centred in it
     * is added on top, recorded in stickerViews and made current, so it opens in edit mode. Its
     * delete button removes it from the list and the canvas, and its onEdit swaps edit mode to the
     * touched sticker.
     */
    public void addStickerBitmap(Bitmap thumbImage) {
        if (thumbImage != null) {
            try {
                StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(thumbImage);
                stickerView.setOperationListener(new StickerView.StickerViewListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(stickerView);
                        canvasLayout.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView editedSticker) {
                        // currentSticker is set once this method has run setCurrentSticker for any
                        // sticker.
                        currentSticker.setInEdit(false);
                        currentSticker = editedSticker;
                        currentSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(stickerView, params);

                stickerViews.add(stickerView);

                setCurrentSticker(stickerView);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    public void loadSticker(String path) {
        Logger.log(logTag, "sticker_path OLD:" + path);

        // Drop cached copies so the edited sticker file is loaded fresh
        MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap thumbImage) {
                toggleProgressView(false);
                if (thumbImage != null) {
                    Logger.log(logTag, " photoImg.getHeight():" + thumbImage.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + thumbImage.getWidth());
                    addStickerBitmap(thumbImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason loadFailure) {
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleProgressView(false);
            }
        });
    }

    /**
     * Extracts every file entry of the archive under dest_dir, creating dest_dir itself with a
     * single-level mkdir. Any exception ends the whole extraction with a log line, and files
     * already written stay on disk.
     */
    public void unzipFile(String zipped_file, String dest_dir) {
        try (ZipFile zipFile = new ZipFile(new File(zipped_file))) {
            File unzipped_files_path = new File(dest_dir);
            unzipped_files_path.mkdir();
            String destCanonicalPath = unzipped_files_path.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                File entryPath = new File(dest_dir, entryName);
                // Entries whose canonical path falls outside the destination are skipped; e.g.
                // with dest "/a/b", entry "../c.png" resolves to "/a/c.png" and is dropped, and
                // the appended separator also keeps a sibling such as "/a/bc" out.
                if (!entryPath.getCanonicalPath().startsWith(destCanonicalPath + File.separator)) {
                    continue;
                }
                // Creates the folders for nested entries; directory entries are not written below,
                // so their folders appear only as parents of the files inside them.
                entryPath.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    try (BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                         FileOutputStream fileOutputStream = new FileOutputStream(entryPath);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 2048)) {
                        // Copies in 2048-byte chunks through a 2048-byte output buffer; the flush
                        // writes the last partial buffer before the streams close.
                        byte[] data = new byte[2048];
                        int count;
                        while ((count = bufferedInputStream.read(data, 0, 2048)) != -1) {
                            bufferedOutputStream.write(data, 0, count);
                        }
                        bufferedOutputStream.flush();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Unzips zipPath into basePath on a background thread, then deletes the archive on the UI
     * thread. If the file still exists, it also tries deleteFile with the bare name, which only
     * reaches the app's private files directory, and a delete by canonical path. It ends the
     * progress view started by copyAssetsInBackground, and it needs zipPath and basePath set in
     * onCreate.
     */
    public void extractStickerZip() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzipFile(zipPath, basePath);
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                File file = new File(zipPath);
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file = file.getCanonicalFile();
                        file.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                toggleProgressView(false);
                Logger.log(logTag, "##extractZIP DONE");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);

            }
        }.execute();
    }


    /**
     * Only turns edit mode off; currentSticker keeps the reference, so a later setCurrentSticker
     * or onEdit still clears it properly.
     */
    public void clearStickerSelection() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Save only dismisses the dialog, sets saveRequested and shows a toast, so the user stays on
     * this screen; Discard finishes the activity. Any earlier dialog is closed first.
     */
    public void showSaveChangesDialog() {
        try {
            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogContext(getActivityContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);

            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();

                        }
                        saveRequested = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });

            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) dialog.dismiss();
                        getActivityContext().finish();
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });

            // Button colours are set after show() because AlertDialog builds its buttons when
            // shown, and getButton returns null before that.
            saveDialog = builder.create();
            saveDialog.show();

            // Reads the "APP_COLOR_THEME" preference, defaulting to "#424242"; a malformed value
            // makes parseColor throw, which the catch logs, leaving the default button colours.
            int color = Color.parseColor(CommonUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));

            saveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);

        } catch (Exception e) {
            Logger.log(e);
        }

    }

    @Override
    public void onBackPressed() {
        // Deselects first so a sticker is not left in edit mode while the dialog is up or the
        // screen closes.
        clearStickerSelection();
        if (saveRequested) {
            showSaveChangesDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every click marks the photo as changed, deselects the current sticker and triggers the
     * interstitial and ad rotation before the switch on the view id.
     */
    @Override
    public void onClick(View v) {
        saveRequested = true;
        clearStickerSelection();
        showInterstitialAd();
        rotateAd();
        switch (v.getId()) {
            case R.id.img_main:
                clearStickerSelection();
                break;
            case R.id.img_celebrity:
                clearStickerSelection();
                showStickerDialog(getActivityContext());
                break;
            case R.id.img_men:
                // Sends the category tag "one" and sixteen asset folder paths, each with a
                // trailing slash; keys c17 to c20 get "NO/NO/NO", so all twenty keys c1 to c20 are
                // always present.
                Intent intent33 = new Intent(getApplicationContext(), StickerList.class);
                intent33.putExtra("c", "one");
                intent33.putExtra("c1", "sticker/men/hair_style/");
                intent33.putExtra("c2", "sticker/men/mustache/");
                intent33.putExtra("c3", "sticker/men/beard/");
                intent33.putExtra("c4", "sticker/men/goggles/");
                intent33.putExtra("c5", "sticker/men/caps/");
                intent33.putExtra("c6", "sticker/men/turben/");
                intent33.putExtra("c7", "sticker/men/tie/");
                intent33.putExtra("c8", "sticker/men/eye_lence/");
                intent33.putExtra("c9", "sticker/men/suit/");
                intent33.putExtra("c10", "sticker/men/jacket/");
                intent33.putExtra("c11", "sticker/men/kurta/");
                intent33.putExtra("c12", "sticker/men/shirt/");
                intent33.putExtra("c13", "sticker/men/sherwani/");
                intent33.putExtra("c14", "sticker/men/tshirt/");
                intent33.putExtra("c15", "sticker/men/police_suit/");
                intent33.putExtra("c16", "sticker/men/six_pack/");
                intent33.putExtra("c17", "NO/NO/NO");
                intent33.putExtra("c18", "NO/NO/NO");
                intent33.putExtra("c19", "NO/NO/NO");
                intent33.putExtra("c20", "NO/NO/NO");
                startActivity(intent33);
                break;
            case R.id.img_women:
                // Same layout as the men's list with tag "two": eighteen folders, then "NO/NO/NO"
                // for c19 and c20.
                Intent intent34 = new Intent(getApplicationContext(), StickerList.class);
                intent34.putExtra("c", "two");
                intent34.putExtra("c1", "sticker/women/hairstyle/");
                intent34.putExtra("c2", "sticker/women/flower_crown/");
                intent34.putExtra("c3", "sticker/women/gold_crown/");
                intent34.putExtra("c4", "sticker/women/chain/");
                intent34.putExtra("c5", "sticker/women/neckless/");
                intent34.putExtra("c6", "sticker/women/bindi/");
                intent34.putExtra("c7", "sticker/women/eyebrow/");
                intent34.putExtra("c8", "sticker/women/eyelashes/");
                intent34.putExtra("c9", "sticker/women/earing/");
                intent34.putExtra("c10", "sticker/women/piercing/");
                intent34.putExtra("c11", "sticker/women/lips/");
                intent34.putExtra("c12", "sticker/women/caps/");
                intent34.putExtra("c13", "sticker/women/goggles/");
                intent34.putExtra("c14", "sticker/women/short_dress/");
                intent34.putExtra("c15", "sticker/women/long_dress/");
                intent34.putExtra("c16", "sticker/women/shari/");
                intent34.putExtra("c17", "sticker/women/sweatshirt/");
                intent34.putExtra("c18", "sticker/women/tshirt/");
                intent34.putExtra("c19", "NO/NO/NO");
                intent34.putExtra("c20", "NO/NO/NO");
                startActivity(intent34);
                break;
            case R.id.img_kids:
                Intent intent35 = new Intent(getApplicationContext(), StickerList.class);
                // Unlike the other categories, kids sends only a "sticker_type" extra and no c
                // keys.
                intent35.putExtra("sticker_type", "kid");
                startActivity(intent35);
                break;
            case R.id.img_other:
                Intent intent36 = new Intent(getApplicationContext(), StickerList.class);
                // Tag "three" with ten folders; c11 to c20 all get "NO/NO/NO".
                intent36.putExtra("c", "three");
                intent36.putExtra("c1", "sticker/other/birthday/");
                intent36.putExtra("c2", "sticker/other/love/");
                intent36.putExtra("c3", "sticker/other/monstar/");
                intent36.putExtra("c4", "sticker/other/text/");
                intent36.putExtra("c5", "sticker/other/dogy_face/");
                intent36.putExtra("c6", "sticker/other/emoji/");
                intent36.putExtra("c7", "sticker/other/flower/");
                intent36.putExtra("c8", "sticker/other/creackers/");
                intent36.putExtra("c9", "sticker/other/animal/");
                intent36.putExtra("c10", "sticker/other/girl/");
                intent36.putExtra("c11", "NO/NO/NO");
                intent36.putExtra("c12", "NO/NO/NO");
                intent36.putExtra("c13", "NO/NO/NO");
                intent36.putExtra("c14", "NO/NO/NO");
                intent36.putExtra("c15", "NO/NO/NO");
                intent36.putExtra("c16", "NO/NO/NO");
                intent36.putExtra("c17", "NO/NO/NO");
                intent36.putExtra("c18", "NO/NO/NO");
                intent36.putExtra("c19", "NO/NO/NO");
                intent36.putExtra("c20", "NO/NO/NO");
                startActivity(intent36);
                break;
            case R.id.img_next:

                try {
                    // Renders frameLayout, the whole main frame with photo and stickers, and opens
                    // CropActivity with the saved file.
                    new SaveImageTask(true, false).execute(frameLayout);

                } catch (Exception e) {
                    Logger.log(e);
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        loadEmojiLists();
        // finish() only schedules closing, so without "image_uri" the rest of onCreate still runs
        // with imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(logTag, "file_path:" + imagePath);
        } else {
            finish();
        }
        registerStickerReceiver();
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        lockImage = (ImageView) findViewById(R.id.img_lock);
        lockImage.setOnClickListener(lockClickListener);
        // Both paths come from ShareUtils.rootPath, so the archive at rootPath + "sticker.zip" is
        // extracted next to itself.
        basePath = ShareUtils.rootPath;
        zipPath = ShareUtils.rootPath + stickerFolder + ".zip";
        // Makes sure rootPath + "sticker" exists as a directory before any copy or extraction.
        File file = new File(ShareUtils.rootPath + stickerFolder);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        frameLayout = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame always go through LockTouchListener to touchListener, whatever the
        // lock state, so tapping the frame deselects the current sticker.
        frameLayout.setOnTouchListener(new LockTouchListener(touchListener));
        celebrityImage = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menImage = (ImageView) findViewById(R.id.img_men);
        womenImage = (ImageView) findViewById(R.id.img_women);
        kidsImage = (ImageView) findViewById(R.id.img_kids);
        otherImage = (ImageView) findViewById(R.id.img_other);
        nextImage = (ImageView) findViewById(R.id.img_next);
        // Glide loads the photo from the given path into mainImage.
        Glide.with(getActivityContext()).load(imagePath).into(mainImage);
        celebrityImage.setOnClickListener(this);
        menImage.setOnClickListener(this);
        womenImage.setOnClickListener(this);
        kidsImage.setOnClickListener(this);
        otherImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);


        // Ads are set up only when a network is available; onResume checks again so they can
        // appear later.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
        // Started last, after the views exist, because it shows the progress view straight away.
        copyAssetsInBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the ad setup on each resume so ads show once a network is available.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
    }
}
