/*
 * Shows the user's saved pictures as pages of nine thumbnails and opens a viewer for the one
 * tapped. loadFrames posts work to a handler that reloads frameList from
 * CommonUtils.getSavedPictures and calls changePage. changePage clears the nine slots, adjusts
 * pageIndex and calls loadThumbnails, which fills each slot through Universal Image Loader and
 * tags it with its FileItem. A tap on a slot reads that tag and sends it as JSON, with its index
 * in the list, to ImageViewsActivity. Coming back with request code 555 reloads the list and steps
 * back a page if the current one is now empty.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session.AlertDialogManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture.FileItem;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.assets.UriUtils;

/**
 * Relies on inherited methods for ads (setupAdLayout, checkInterstitialAd, showInterstitialAd,
 * rotateAd, hideAdView), storage permission (hasStoragePermission, requestStoragePermission),
 * getActivityContext and toggleProgressView.
 */
public class MyWorksActivity extends AdBaseActivity {
    /**
     * Tag passed to every Logger.log call here.
     */
    private String className = this.getClass().getSimpleName();
    private AlertDialogManager toastHelper = new AlertDialogManager();
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     * loadFrames posts onto it, so each reload runs after the current callback returns, for
     * example after onCreate has finished.
     */
    private Handler loadHandler = new Handler();
    /**
     * All saved pictures, in the order getSavedPictures returns them. Each loadFrames run clears
     * and refills it. The "start" index sent to the viewer is a position in this list.
     */
    private ArrayList<FileItem> frameList = new ArrayList<>();
    /**
     * Zero-based page shown. The first slot of a page holds frameList[pageIndex * pageSize], so
     * page 2 starts at index 18.
     */
    private int pageIndex = 0;
    /**
     * Set to the list size only when loadThumbnails sees a non-empty list; an empty reload leaves
     * the old value in place. pageClickListener treats 0 as nothing loaded and ignores presses.
     */
    private int totalImages = 0;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private TextView pageText;
    private TextView noMediaText;
    /**
     * Set by initImageLoader. If that fails it stays null, and the displayImage and
     * cancelDisplayTask calls throw into their surrounding try blocks.
     */
    ImageLoader imageLoader;

    private ImageView previousImage;
    /**
     * Slot N shows list item start + N - 1. loadThumbnails and thumbClickListener both rely on
     * this same slot-to-offset order.
     */
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;
    private ImageView thumbnail9;

    /**
     * progressN belongs to thumbnailN. It is visible only while the first load attempt for that
     * slot is running.
     */
    private ProgressBar progress1;
    private ProgressBar progress2;
    private ProgressBar progress3;
    private ProgressBar progress4;
    private ProgressBar progress5;
    private ProgressBar progress6;
    private ProgressBar progress7;
    private ProgressBar progress8;
    private ProgressBar progress9;

    private ImageView nextImage;


    /**
     * Shared by all nine thumbnails. It turns the tapped view into an absolute index in frameList
     * and opens the viewer at it.
     */
    OnClickListener thumbClickListener = new OnClickListener() {


        @Override
        public void onClick(View view) {

            boolean isNeedPermission = false;
            // Without storage permission the tap only requests it and stops. The picture opens on
            // a later tap, once permission is held.
            if (!hasStoragePermission()) {
                isNeedPermission = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);


            }

            if (!isNeedPermission) {

                // Only loadThumbnails sets this tag, and only for filled slots. clearThumbnails
                // resets it to null, so null means an empty slot past the end of the list.
                FileItem frameCategory = (FileItem) view.getTag();

                if (frameCategory != null) {


                    // The index is the page start plus the slot offset. Example: pageIndex 2 and
                    // thumbnail4 give 2 * 9 + 3 = 21.
                    int start = pageIndex * pageSize;
                    if (view == thumbnail1) {

                    } else if (view == thumbnail2) {
                        start = start + 1;
                    } else if (view == thumbnail3) {
                        start = start + 2;
                    } else if (view == thumbnail4) {
                        start = start + 3;
                    } else if (view == thumbnail5) {
                        start = start + 4;
                    } else if (view == thumbnail6) {
                        start = start + 5;
                    } else if (view == thumbnail7) {
                        start = start + 6;
                    } else if (view == thumbnail8) {
                        start = start + 7;
                    } else if (view == thumbnail9) {
                        start = start + 8;
                    }
                    openImageViewer(frameCategory, start);

                } else {
                    Logger.log( className, "No photo");
                }
            }


        }
    };
    /**
     * Handles both page buttons, telling them apart by identity. Every press calls
     * showInterstitialAd and rotateAd, whether or not the page changes.
     */
    OnClickListener pageClickListener = new OnClickListener() {


        @Override
        public void onClick(View view) {
            if (totalImages != 0) {

                if (view == nextButton) {
                    Logger.log(className,"page number:" + (totalImages / pageSize));
                    // Integer division gives the last page index when the count is not a multiple
                    // of nine. Example: 20 images give 20 / 9 = 2, so page index 2 is the last and
                    // next does not advance.
                    if (pageIndex == totalImages / pageSize) {

                        dimNextButton();
                        showInterstitialAd();
                        rotateAd();

                    } else {
                        // Covers counts that are exact multiples of nine, where the division
                        // overshoots by one page. Example: with 18 images on page index 1, 18 / 9
                        // = 2 does not match, but start is 18, which equals the size, so the page
                        // stays.
                        int start = (pageIndex + 1) * pageSize;


                        if (frameList.size() == start) {

                            dimNextButton();
                            showInterstitialAd();
                            rotateAd();

                        } else {

                            // Reached only when the next page has at least one item. Example: 20
                            // images on page index 1 give start 18 < 20, so changePage(1) moves to
                            // page index 2.
                            highlightNextButton();
                            highlightPreviousButton();
                            changePage(1);
                            showInterstitialAd();
                            rotateAd();


                        }

                    }


                } else if (view == previousButton) {

                    // Page index 0 has nothing before it, so no page change happens.
                    // changePage(-1) itself does no bounds check, which is why this test comes
                    // first.
                    if (pageIndex == 0) {
                        dimPreviousButton();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        highlightNextButton();
                        highlightPreviousButton();
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();

                    }


                }
            } else {
                Logger.log(className,"total page is " + totalImages);
            }


        }
    };

    /**
     * Must equal the nine thumbnail slots, since loadThumbnails fills offsets 0 to 8 and
     * thumbClickListener adds 0 to 8.
     */
    private int pageSize = 9;

    private void highlightPreviousButton() {
        int highlightColor = Color.parseColor("#424242");
    }

    private void dimPreviousButton() {
        int greyColor = Color.parseColor("#4D4D4D");
    }

    private void dimNextButton() {
        int greyColor = Color.parseColor("#4D4D4D");
    }

    private void highlightNextButton() {
        int highlightColor = Color.parseColor("#424242");
    }

    /**
     * Fills the slots of the current page from frameList. It expects clearThumbnails to have run
     * first, because slots past the end of the list are not touched and keep whatever was left in
     * them.
     */
    private void loadThumbnails() {
        int length = frameList.size();
        // An empty list returns without touching the slots, the label or totalImages.
        // updateEmptyView handles the no-picture state instead.
        if (length > 0) {
            totalImages = length;
            Logger.log(className,"total images :" + totalImages);

            // The label is one-based: pageIndex 0 shows "1".
            pageText.setText((pageIndex + 1) + "");
            pageText.setVisibility(View.VISIBLE);

            // Each block below checks the size before reading, so a partial last page fills only
            // some slots. Example: 20 images on page index 2 fill thumbnail1 and thumbnail2 with
            // items 18 and 19.
            int start = pageIndex * pageSize;
            updateNavigationButtons();
            if (frameList.size() > start) {
                thumbnail1.setTag(frameList.get(start));
                // The listener shows this slot's progress bar when the load starts and hides it on
                // completion, failure or cancellation.
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start)), thumbnail1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // A failed load is retried once with no listener, so no progress bar shows
                        // during the retry and a second failure is not retried. The list is read
                        // again at that moment, not when the first load started.
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start)), thumbnail1);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }
                });
            }


            // This and the following seven blocks repeat the first one for offsets 1 to 8, each
            // with its own thumbnail and progress bar pair.
            if (frameList.size() > (start + 1)) {
                thumbnail2.setTag(frameList.get(start + 1));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 1)), thumbnail2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start+1)), thumbnail2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 2)) {
                thumbnail3.setTag(frameList.get(start + 2));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 2)), thumbnail3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start+2)), thumbnail3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }
                });
            }
            if (frameList.size() > (start + 3)) {
                thumbnail4.setTag(frameList.get(start + 3));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 3)), thumbnail4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start+3)), thumbnail4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 4)) {
                thumbnail5.setTag(frameList.get(start + 4));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 4)), thumbnail5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 4)), thumbnail5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }
                });
            }
            if (frameList.size() > (start + 5)) {
                thumbnail6.setTag(frameList.get(start + 5));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 5)), thumbnail6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 5)), thumbnail6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }
                });
            }
            if (frameList.size() > (start + 6)) {
                thumbnail7.setTag(frameList.get(start + 6));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 6)), thumbnail7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress7Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 6)), thumbnail7);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress7Visible(false);
                    }
                });
            }
            if (frameList.size() > (start + 7)) {
                thumbnail8.setTag(frameList.get(start + 7));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 7)), thumbnail8, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress8Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 7)), thumbnail8);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress8Visible(false);
                    }
                });
            }
            if (frameList.size() > (start + 8)) {
                thumbnail9.setTag(frameList.get(start + 8));
                imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 8)), thumbnail9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress9Visible(false);
                        imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), frameList.get(start + 8)), thumbnail9);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress9Visible(false);
                    }
                });
            }


        }

    }

    /**
     * Resets every slot to an empty, untagged state before a page is drawn or the activity is
     * destroyed. The null checks let it run even when views were never bound.
     */
    private void clearThumbnails() {
        try {
            if (thumbnail1 != null) {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageResource(R.drawable.transperent_full);
                // Clearing the tag makes a tap on a slot left empty by the next page log "No
                // photo", instead of opening the previous page's picture.
                thumbnail1.setTag(null);
                // Cancels any load still pending for this view, so a slow load from the old page
                // cannot land in the slot after it is refilled.
                imageLoader.cancelDisplayTask(thumbnail1);

            }

            if (thumbnail2 != null) {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.transperent_full);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);

            }

            if (thumbnail3 != null) {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.transperent_full);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);


            }

            if (thumbnail4 != null) {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.transperent_full);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);

            }

            if (thumbnail5 != null) {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.transperent_full);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);

            }

            if (thumbnail6 != null) {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.transperent_full);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);


            }

            if (thumbnail7 != null) {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.transperent_full);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);


            }

            if (thumbnail8 != null) {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.transperent_full);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);


            }

            if (thumbnail9 != null) {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.transperent_full);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);


            }
            // Hides any bar left visible by a load that was cancelled above.
            if (progress1 != null) {

                setProgress1Visible(false);
            }
            if (progress2 != null) {
                setProgress2Visible(false);
            }
            if (progress3 != null) {
                setProgress3Visible(false);
            }
            if (progress4 != null) {
                setProgress4Visible(false);
            }
            if (progress5 != null) {
                setProgress5Visible(false);
            }
            if (progress6 != null) {
                setProgress6Visible(false);
            }
            if (progress7 != null) {
                setProgress7Visible(false);
            }
            if (progress8 != null) {
                setProgress8Visible(false);
            }
            if (progress9 != null) {
                setProgress9Visible(false);
            }
        } catch (Exception e) {
            // Any exception ends the whole pass, so slots after the failing one stay as they were.
            Logger.log( e);
        }

    }


    /**
     * Starts the viewer, passing the tapped item as Gson JSON together with its list index and the
     * total count. Both numbers are sent as strings, not ints.
     */
    private void openImageViewer(FileItem frameCategory, int start) {
        try {

            String frameCategoryJson = new Gson().toJson(frameCategory);
            Logger.log( className, "FrameCategory::" + frameCategoryJson);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", "" + start);
            intent.putExtra("total", "" + totalImages);
            intent.putExtra("FrameCategory", frameCategoryJson);

            // Request code 555 is the one onActivityResult checks before reloading the list.
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            Logger.log(e);
        }


    }


    /**
     * Fetches the shared ImageLoader singleton. onCreate calls it before initViews, because the
     * reload that initViews posts uses imageLoader.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.log(e);
        }


    }

    /**
     * Views must be bound before tintProgressBars tints the progress bars, and before
     * the posted loadFrames work fills the thumbnails.
     */
    private void initViews() {
        // The no-pictures message stays hidden until updateEmptyView finds an empty list.
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);
        pageText = (TextView) findViewById(R.id.txt_page);
        // INVISIBLE keeps the label's layout space. loadThumbnails makes it visible once a
        // non-empty page is drawn.
        pageText.setVisibility(View.INVISIBLE);

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both page buttons share pageClickListener, which compares the clicked view with
        // nextButton and previousButton.
        nextButton.setOnClickListener(pageClickListener);
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        // Every slot gets the same listener. thumbClickListener tells slots apart by comparing the
        // view with these fields.
        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(thumbClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbClickListener);

        // The bars start GONE and appear only through setProgressNVisible(true) when a slot begins
        // loading.
        progress1 = (ProgressBar) findViewById(R.id.progressBar01);
        progress1.setVisibility(View.GONE);
        progress2 = (ProgressBar) findViewById(R.id.progressBar02);
        progress2.setVisibility(View.GONE);
        progress3 = (ProgressBar) findViewById(R.id.progressBar03);
        progress3.setVisibility(View.GONE);
        progress4 = (ProgressBar) findViewById(R.id.progressBar04);
        progress4.setVisibility(View.GONE);
        progress5 = (ProgressBar) findViewById(R.id.progressBar05);
        progress5.setVisibility(View.GONE);
        progress6 = (ProgressBar) findViewById(R.id.progressBar06);
        progress6.setVisibility(View.GONE);
        progress7 = (ProgressBar) findViewById(R.id.progressBar07);
        progress7.setVisibility(View.GONE);
        progress8 = (ProgressBar) findViewById(R.id.progressBar08);
        progress8.setVisibility(View.GONE);
        progress9 = (ProgressBar) findViewById(R.id.progressBar09);
        progress9.setVisibility(View.GONE);

        tintProgressBars();
        // The value -2 matches no branch in changePage, so pageIndex is kept, which is 0 on first
        // open.
        loadFrames(-2);
    }

    /**
     * Shows the no-pictures message when the reloaded list is empty and hides it otherwise. The
     * visibility checks avoid setting a state the view already has.
     */
    private void updateEmptyView() {
        if (frameList != null && frameList.isEmpty()) {
            {
                if (noMediaText.getVisibility() == View.GONE) {
                    noMediaText.setVisibility(View.VISIBLE);


                }
                dimPreviousButton();
                dimNextButton();
            }
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);


            }

        }
    }

    /**
     * Both conditions can hold at once. Example: 5 images give 5 / 9 = 0, which equals pageIndex
     * 0, so both buttons are dimmed.
     */
    private void updateNavigationButtons() {
        if (pageIndex == totalImages / pageSize) {

            dimNextButton();

        }
        if (pageIndex == 0) {
            dimPreviousButton();


        }
    }


    /**
     * changeType is handed to changePage: 1 next, -1 previous, 0 first page, 2 after the viewer
     * returns, and any other value keeps the page. The work is posted, so the caller returns
     * before the list changes.
     */
    public void loadFrames(final int changeType) {

        loadHandler.post(new Runnable() {
            @Override
            public void run() {

                // The list is cleared before the permission check, so without permission it ends
                // empty and the no-pictures message shows. changePage is then skipped, so the
                // slots are not cleared.
                frameList.clear();
                if (hasStoragePermission()) {

                    frameList.addAll(CommonUtils.getSavedPictures());
                    changePage(changeType);
                }
                updateEmptyView();


            }
        });

    }

    /**
     * Clears the slots, moves pageIndex according to changeType, then redraws. Codes 1 and -1 are
     * not bounds-checked here; pageClickListener checks them before calling.
     */
    public void changePage(int changeType) {
        try {
            clearThumbnails();
            // clearThumbnails must run before loadThumbnails so that slots the new page leaves
            // empty are reset.
            if (changeType == 1) {
                pageIndex = pageIndex + 1;
            } else if (changeType == -1) {
                pageIndex = pageIndex - 1;
            } else if (changeType == 0) {
                // Resets to the first page. No call in this file passes 0.
                pageIndex = 0;
            } else if (changeType == 2) {
                // after returning from the viewer: step back if the current page is now empty
                if (frameList.size() > 0) {
                    // Example: 19 images with page index 2 showing the last one. If the viewer
                    // leaves 18, start is 18 and the size is not above it, so the page steps back.
                    int start = pageIndex * pageSize;
                    Logger.log(className,"frameData.size():" + frameList.size());
                    Logger.log(className,"start:" + start);
                    if (frameList.size() > start) {
                        Logger.log( className, "No Need previous click");

                    } else {
                        Logger.log( className, "Need previous click");
                        // Steps back without pressing the previous button, so no ad is shown for
                        // it; loadThumbnails below loads that page.
                        pageIndex = pageIndex - 1;

                    }

                }


            }

            loadThumbnails();
        } catch (Exception e) {
            Logger.log( e);
        }

    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space. The other
     * setProgressNVisible methods do the same for their own bar.
     */
    public void setProgress1Visible(boolean show) {
        if (show) {
            progress1.setVisibility(View.VISIBLE);
        } else {
            progress1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean show) {
        if (show) {
            progress2.setVisibility(View.VISIBLE);
        } else {
            progress2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean show) {
        if (show) {
            progress3.setVisibility(View.VISIBLE);
        } else {
            progress3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean show) {
        if (show) {
            progress4.setVisibility(View.VISIBLE);
        } else {
            progress4.setVisibility(View.GONE);
        }
    }


    /**
     * Tints all nine spinners with the colour stored under APP_COLOR_THEME. initViews calls it
     * after binding the bars, since each line here dereferences them.
     */
    public void tintProgressBars() {
        try {
            int greyColor = Color.parseColor("#424242");
            // Color.parseColor throws on a value it cannot parse. The catch then logs it, and no
            // bar after the failing line is tinted.
            int appThemeColor = Color.parseColor(CommonUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY combines the theme colour with the spinner drawable's own pixels instead of
            // replacing them.
            progress1.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress2.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress3.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress4.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress5.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress6.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress7.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress8.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
            progress9.getIndeterminateDrawable().setColorFilter(appThemeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.log( e);
        }


    }

    public void setProgress5Visible(boolean show) {
        if (show) {
            progress5.setVisibility(View.VISIBLE);
        } else {
            progress5.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the drawables of all nine slots in three passes. Each pass has its own try block, so
     * a failure in one still lets the later passes run.
     */
    public void clearThumbnailImages() {


        try {
            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
            thumbnail9.setImageBitmap(null);
        } catch (Exception e) {
            Logger.log( e);
        }
        try {
            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
            thumbnail9.setImageResource(0);
        } catch (Exception e) {
            Logger.log( e);
        }
        try {
            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
            thumbnail9.setImageDrawable(null);
        } catch (Exception e) {
            Logger.log( e);
        }

    }

    public void setProgress6Visible(boolean show) {
        if (show) {
            progress6.setVisibility(View.VISIBLE);
        } else {
            progress6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean show) {
        if (show) {
            progress7.setVisibility(View.VISIBLE);
        } else {
            progress7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean show) {
        if (show) {
            progress8.setVisibility(View.VISIBLE);
        } else {
            progress8.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean show) {
        if (show) {
            progress9.setVisibility(View.VISIBLE);
        } else {
            progress9.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // toggleProgressView(false) runs for every result, not only for the viewer's request code.
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
        if (requestCode == 555) {
            try {


                // Code 2 reloads the list and steps back one page only if the current page now
                // starts past the end of the list.
                loadFrames(2);

            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_gallary);
        this.initImageLoader();
        this.initViews();
        // Ads are set up only if the network is available when the activity is created; this is
        // not checked again later.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending image loads and empties the slots before the superclass tears the
        // activity down.
        hideAdView(true);
        clearThumbnails();
        clearThumbnailImages();
        super.onDestroy();
    }


}
