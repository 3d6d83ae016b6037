/*
 * An Android photo editor screen that shows one picture and lets the user place stickers and text
 * over it, tint it with colour-matrix adjustments, replace it with GPUImage lookup-table filters,
 * paint on a brush overlay, crop or swap the picture, and save or share the composed layout. A
 * single click listener routes every toolbar button, and the helper screens for stickers, text,
 * crop and gallery pick report back through onActivityResult by request code, while a broadcast
 * receiver brings emojis back. originalBitmap is the base that every lookup filter starts from and
 * currentBitmap holds the last filtered result; setBaseBitmap resets both and marks the screen as
 * changed. hasUnsavedChanges is set by loads and edits and cleared only after a successful save,
 * and it decides whether leaving asks first. Thumbnail lists, filters and saving run in AsyncTasks
 * that show the progress view while they work.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.Brusheffect.BrushResManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session.AlertDialogManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.sticker.StickerView;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch.LockTouchListener;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.touch.TouchCallback;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.update.UpdateResponse;
import mickey.mouse.photo.editor.camera.app.adapter.BrushAdapter;
import mickey.mouse.photo.editor.camera.app.adapter.MagicEffectAdapter;
import mickey.mouse.photo.editor.camera.app.settings.LabelPair;

/**
 * Helpers called here without a definition in this class, such as showInterstitialAd, rotateAd,
 * hasStoragePermission, toggleProgressView, hideAdView and getActivityContext, come from
 * AdBaseActivity or its ancestors.
 */
public class MagicActivity extends AdBaseActivity {
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Shows the toasts, the update dialog and the service-unavailable dialog for this screen.
     */
    private AlertDialogManager dialogManager = new AlertDialogManager();
    /**
     * Set from the image_uri extra in onCreate and replaced after a successful gallery pick. A
     * crop result is loaded without changing it, and sticker removal reloads from it when no
     * bitmap has loaded yet.
     */
    private String imagePath;
    ImageLoader imageLoader;
    /**
     * True means the background ignores touches. The lock button flips it and installs or removes
     * a LockTouchListener on backgroundImage to match.
     */
    boolean lockEnabled = true;
    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasView;
    ImageView cropIcon, addPhotoIcon, emojiIcon, textIcon, effectIcon, emojiRemoveIcon, saveIcon, lockIcon, adjIcon, magicBrushIcon, cancelIcon, saveEffectIcon, backIcon, hueIcon, tempIcon;
    SeekBar adjustSeekBar;
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    ColorSeekBar tempSeekBar;
    /**
     * Set only after a gallery pick whose path resolves, so cropping shows the picture-not-found
     * toast until the user has picked an image here.
     */
    File photoFile;
    LinearLayout bottomMenu, adjustSeekBarContainer, brightnessContainer, contrastContainer, saturationContainer, exposureContainer, hueContainer, tempContainer, bottomViewColor;
    HorizontalScrollView horizontalScrollView;
    ImageView brightnessIcon, contrastIcon, saturationIcon, exposureIcon;
    private RecyclerView brushEffectsList;
    /**
     * Base bitmap that lookup filters and sticker removal start from. It is replaced by
     * setBaseBitmap on load, crop and a confirmed adjustment, never by a lookup filter.
     */
    private Bitmap originalBitmap;
    /**
     * Last bitmap produced by FilterTask, or originalBitmap again after filter 0 or setBaseBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * One lookup filter is reused; each FilterTask swaps in a new table bitmap before rendering.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter gpuFilter;
    private GPUImage gpuImage;
    /**
     * Kept so dismissDialog can close the exit dialog before a new one is built and when the
     * activity is destroyed.
     */
    private AlertDialog dialog;
    /**
     * The one sticker in edit mode; setActiveSticker and onEdit take the previous one out of edit
     * mode before switching.
     */
    private StickerView selectedSticker;
    /**
     * Drawing surface for the magic brush; the brush panel buttons clear it, undo on it and set
     * its brush images.
     */
    private OverlayBrushView brushOverlay;
    private LinearLayout brushEffectsHor, effectsHor, adjContainer, brushContainer;
    private LinearLayout brushUndoButton, brushDeleteButton, brushDoneButton;
    private RecyclerView effectsList;
    private BrushResManager brushResManager;

    /**
     * One listener serves every button and matches the clicked view by identity. Each click first
     * runs the interstitial check and the ad rotation. Without storage permission it only requests the permission and drops
     * the click, so the user has to tap again once it is granted.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ad calls run on every click, including clicks that the permission check below
            // rejects.
            showInterstitialAd();
            rotateAd();
            boolean ok = true;
            if (!hasStoragePermission()) {
                ok = false;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }
            if (ok) {
                // Every accepted click first takes the selected sticker out of edit mode.
                clearEditState();
                if (v == cropIcon) {
                    adjContainer.setVisibility(View.GONE);
                    brushContainer.setVisibility(View.GONE);
                    try {
                        // Closes the filter strip with a fade before leaving for the crop screen.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Needs photoFile from a gallery pick; otherwise it only shows a toast.
                        cropSelectedImage();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == addPhotoIcon) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        pickImage();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == emojiIcon) {
                    adjContainer.setVisibility(View.GONE);
                    brushContainer.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Hides the ad view before another screen opens; onActivityResult sets the
                        // ad layout up again when a network is available.
                        hideAdView(false);
                        Intent intent = new Intent(getActivityContext(), StickerActivity.class);
                        // With a network the start goes through startActivityWithAds, offline
                        // directly; both use request code 333, for which onActivityResult only
                        // hides the progress view.
                        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                            startActivityWithAds(getActivityContext(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == textIcon) {
                    adjContainer.setVisibility(View.GONE);
                    brushContainer.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        hideAdView(false);
                        // The text screen returns through request code 444 with a text_path extra
                        // that is decoded into a sticker.
                        Intent intent = new Intent(getActivityContext(), TextActivity.class);
                        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                            startActivityWithAds(getActivityContext(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == effectIcon) {
                    adjContainer.setVisibility(View.GONE);
                    brushContainer.setVisibility(View.GONE);
                    try {
                        try {
                            // filtersLoaded is set as soon as the load starts, before the task
                            // finishes, so a second tap while loading does not start another one.
                            if (!filtersLoaded) {
                                loadFilterThumbs();
                                filtersLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                        // The effect button toggles the filter strip open or closed with a fade.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        } else {
                            showView(effectsHor);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == emojiRemoveIcon) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Removes every sticker and restores originalBitmap, which drops any
                        // effect filter applied since the last confirmed adjustment. setBaseBitmap
                        // marks the screen as changed again.
                        canvasView.removeAllViews();
                        // stickerViews is emptied with the canvas so the list never holds views
                        // that are no longer on screen.
                        stickerViews.clear();
                        if (originalBitmap != null) {
                            setBaseBitmap(originalBitmap);
                        } else {
                            // When no bitmap has loaded yet, the picture is read again from
                            // imagePath without the width scaling used on first load.
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == saveIcon) {
                    brushContainer.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Saves with shareAfterSave set, so a successful save opens the share
                        // screen and finishes this one.
                        new SaveImageTask(true, false).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == lockIcon) {
                    // Unlocking hands touches on the background to LockTouchListener, which
                    // reports them to lockTouchCallback; locking removes the listener again.
                    if (lockEnabled) {
                        lockEnabled = false;
                        lockIcon.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new LockTouchListener(lockTouchCallback));
                    } else {
                        lockEnabled = true;
                        lockIcon.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == adjIcon) {
                    toggleAdjustMenu();
                } else if (v == magicBrushIcon) {
                    // clearEditState already ran above; this call repeats it.
                    clearEditState();
                    // Hidden without the visibility check the other branches use, so the fade runs
                    // even when the strip is already hidden.
                    hideView(effectsHor);
                    adjContainer.setVisibility(View.GONE);
                    // The brush panel replaces the bottom menu until the Done button swaps them
                    // back.
                    brushContainer.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try {
                        if (!brushThumbsLoaded) {
                            loadBrushThumbs();
                            brushThumbsLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (v == brushDeleteButton) {
                    // Both brush actions act only on the overlay and leave stickers and the
                    // background alone.
                    brushOverlay.clearAll();
                } else if (v == brushUndoButton) {
                    brushOverlay.undo();
                } else if (v == brushDoneButton) {
                    // drawingDisabled is static, so it turns drawing off for every
                    // OverlayBrushView; choosing a brush in the list turns it back on.
                    OverlayBrushView.drawingDisabled = true;
                    brushContainer.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else if (v == brightnessContainer) {
                    // The indicator must be visible before resetSeekBar runs, because resetSeekBar
                    // picks its range by checking which indicator is visible.
                    hideAllIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    // requestChildFocus makes the scroll view bring the chosen tab into view; this
                    // tab passes its container while the others pass their indicator.
                    horizontalScrollView.requestChildFocus(brightnessContainer, brightnessContainer);
                    // When the bar was away from 100, setProgress(100) fires seekBarListener,
                    // which now matches this tab and sets its filter for an offset of 0.
                    resetSeekBar();
                    // The five numeric tabs share adjustSeekBar; only the temperature tab shows
                    // the colour bar instead.
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    // Opens the slider row only if it is closed, so switching tabs keeps it open.
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == contrastContainer) {
                    hideAllIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == saturationContainer) {
                    hideAllIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == exposureContainer) {
                    hideAllIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == hueContainer) {
                    hideAllIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == tempContainer) {
                    hideAllIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetSeekBar();
                    // The temperature tab swaps the bars the other way round and resetSeekBar
                    // moves the colour bar to position 50.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarContainer.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarContainer);
                    }
                } else if (v == cancelIcon) {
                    // The filter is cleared first; the branches then clear it again and reset the
                    // bar for the visible tab.
                    backgroundImage.setColorFilter(Color.TRANSPARENT);
                    // Cancel closes the slider row but leaves the adjustment panel and the tab
                    // indicator as they are.
                    makeGone(adjustSeekBarContainer);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // If the bar was not at 100, this setProgress fires seekBarListener, which
                        // applies this tab's offset-0 filter after the clear.
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // The temperature tab resets the hidden adjust bar to 70; seekBarListener
                        // has no temperature branch, so this changes no filter and the colour bar
                        // keeps its position.
                        adjustSeekBar.setProgress(70);
                    }
                } else if (v == saveEffectIcon) {
                    // The adjusted bitmap is read from the ImageView before the filter is cleared
                    // and becomes the base bitmap, so a later effect filter or sticker removal
                    // starts from it and keeps this adjustment.
                    if (bottomViewColor.getVisibility() == View.VISIBLE) {
                        // Nothing happens unless the adjustment panel is showing. Every tab branch
                        // takes the same three steps, and setBaseBitmap also marks the screen as
                        // changed; the bar is not reset here.
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap image = CommonUtils.getBitmapFromImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setBaseBitmap(image);
                            makeGone(adjustSeekBarContainer);
                        }
                    }
                } else if (v == backIcon) {
                    // The back icon goes through the same exit dialog as the system back key when
                    // there are unsaved changes.
                    if (hasUnsavedChanges) {
                        clearEditState();
                        showExitDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    };


    /**
     * Takes the shared ImageLoader used for the picture and the brush thumbnails. onCreate runs it
     * before initViews because initViews ends by loading the picture through it.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Binds every view, points the buttons at clickListener and the two bars at their listeners,
     * sets both lists to horizontal, and then starts loading imagePath with autoCrop so the first
     * picture is scaled to the frame width.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropIcon = (ImageView) findViewById(R.id.img_crop);
        cropIcon.setOnClickListener(clickListener);
        addPhotoIcon = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoIcon.setOnClickListener(clickListener);
        emojiIcon = (ImageView) findViewById(R.id.img_emoji);
        emojiIcon.setOnClickListener(clickListener);
        textIcon = (ImageView) findViewById(R.id.img_textplus);
        textIcon.setOnClickListener(clickListener);
        effectIcon = (ImageView) findViewById(R.id.img_effect);
        effectIcon.setOnClickListener(clickListener);
        emojiRemoveIcon = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveIcon.setOnClickListener(clickListener);
        saveIcon = (ImageView) findViewById(R.id.img_save);
        saveIcon.setOnClickListener(clickListener);
        lockIcon = (ImageView) findViewById(R.id.img_lock);
        lockIcon.setOnClickListener(clickListener);
        adjIcon = (ImageView) findViewById(R.id.img_adj);
        adjIcon.setOnClickListener(clickListener);
        magicBrushIcon = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushIcon.setOnClickListener(clickListener);

        // From here the lookups rely on the generic findViewById and need no casts.
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        brightnessIcon = findViewById(R.id.img_brightness);
        contrastIcon = findViewById(R.id.img_contrast);
        saturationIcon = findViewById(R.id.img_saturation);
        exposureIcon = findViewById(R.id.img_exposure);
        hueIcon = findViewById(R.id.img_hue);
        tempIcon = findViewById(R.id.img_temp);
        cancelIcon = findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(clickListener);
        saveEffectIcon = findViewById(R.id.img_saveEffect);
        saveEffectIcon.setOnClickListener(clickListener);
        backIcon = findViewById(R.id.img_back);
        backIcon.setOnClickListener(clickListener);

        adjustSeekBar = findViewById(R.id.seekbar_adjust);
        tempSeekBar = findViewById(R.id.seekbar_adjustTemp);
        // The five numeric tabs report through seekBarListener, temperature through
        // colorChangeListener.
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);
        brightnessContainer = findViewById(R.id.ll_img_brightness);
        contrastContainer = findViewById(R.id.ll_img_contrast);
        saturationContainer = findViewById(R.id.ll_img_saturation);
        exposureContainer = findViewById(R.id.ll_img_exposure);
        hueContainer = findViewById(R.id.ll_img_hue);
        tempContainer = findViewById(R.id.ll_img_temp);
        brightnessContainer.setOnClickListener(clickListener);
        contrastContainer.setOnClickListener(clickListener);
        saturationContainer.setOnClickListener(clickListener);
        exposureContainer.setOnClickListener(clickListener);
        hueContainer.setOnClickListener(clickListener);
        tempContainer.setOnClickListener(clickListener);
        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);
        adjustSeekBarContainer = findViewById(R.id.ll_adjustSeekbar);
        bottomViewColor = findViewById(R.id.bottom_view_color);
        adjContainer = findViewById(R.id.ll_adj);
        brushContainer = findViewById(R.id.ll_bursh);
        // The brush manager maps a tapped list position to the images the overlay paints with.
        brushResManager = BrushResManager.getInstance(getActivityContext());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteButton = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteButton.setOnClickListener(clickListener);
        brushUndoButton = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoButton.setOnClickListener(clickListener);
        brushDoneButton = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneButton.setOnClickListener(clickListener);
        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(brushLayoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());
        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        // adjContainer is looked up a second time from the same id, which yields the same view.
        adjContainer = findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(layoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());
        // Must stay last: it needs imageLoader and backgroundImage, which are both ready at this
        // point.
        loadImage(imagePath, true);
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }
    // =============================Start Brush=====================================//

    private ArrayList<String> brushThumbs = new ArrayList<>();
    /**
     * Set as soon as the load starts, so the brush list is built at most once per activity.
     */
    private boolean brushThumbsLoaded = false;

    /**
     * Fills the list with ten asset thumbnails, b1 to b10. The tapped position is passed unchanged
     * to brushResManager.getBrushImages. The adapter is created in onPostExecute, after the list
     * is complete.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Cleared first so a repeated load does not append a second set of ten
                    // entries.
                    brushThumbs.clear();
                    brushThumbs.add("assets://brushthumb/b1.png");
                    brushThumbs.add("assets://brushthumb/b2.png");
                    brushThumbs.add("assets://brushthumb/b3.png");
                    brushThumbs.add("assets://brushthumb/b4.png");
                    brushThumbs.add("assets://brushthumb/b5.png");
                    brushThumbs.add("assets://brushthumb/b6.png");
                    brushThumbs.add("assets://brushthumb/b7.png");
                    brushThumbs.add("assets://brushthumb/b8.png");
                    brushThumbs.add("assets://brushthumb/b9.png");
                    brushThumbs.add("assets://brushthumb/b10.png");
                } catch (Exception e) {
                    try {
                        Logger.logError(e);
                    } catch (Exception e1) {
                        Logger.logError(e1);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                BrushAdapter adapter = new BrushAdapter(MagicActivity.this, brushThumbs, imageLoader);
                brushEffectsList.setAdapter(adapter);
                adapter.setListener(new BrushAdapter.OnBrushClickListener() {

                    @Override
                    public void onItemClick(View view, final int position) {
                        // The brush is applied 500 ms after the tap on the main thread; until then
                        // drawingDisabled keeps whatever value it had.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Positions 0 to 9 follow the list order, so tapping the first
                                // thumbnail, b1, passes 0.
                                brushOverlay.setBrushImages(brushResManager.getBrushImages(position));
                                OverlayBrushView.drawingDisabled = false;
                            }
                        }, 500);
                    }
                });
                // Hidden only after the adapter and listener are in place, so the list is never
                // shown half-built.
                toggleProgressView(false);
            }
        }.execute();
    }

    /**
     * Opening or closing the adjustment panel also closes the brush panel and the filter strip, so
     * only one tool panel is visible at a time.
     */
    private void toggleAdjustMenu() {
        brushContainer.setVisibility(View.GONE);
        hideView(effectsHor);
        if (adjContainer.getVisibility() == View.VISIBLE) {
            hideView(adjContainer);
        } else {
            showView(adjContainer);
        }
    }

    /**
     * Holds parsed update responses; created in registerUpdateReceiver and unregistered in
     * onDestroy.
     */
    private UpdateReceiver updateReceiver;
    /**
     * One entry per filter; the position in this list is the index passed to FilterTask.
     */
    private ArrayList<LabelPair> filterItems = new ArrayList<>();
    /**
     * Set as soon as the load starts, so the filter list is built once per activity.
     */
    private boolean filtersLoaded = false;

    /**
     * The action is built from the package name, and LocalBroadcastManager keeps delivery inside
     * this process. Failure is only printed, which leaves updateReceiver null and makes
     * unregistering a no-op.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivityContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivityContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivityContext()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it, and drops the reference, so a later call
     * does nothing.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    // =============================Start FILTERS=====================================//
    private void buildFilterItems() {
        // Builds 21 entries, filter_0 to filter_20. Index 0 stands for the unfiltered picture and
        // index n for lookup table n-1 in FilterTask.
        filterItems.clear();
        int i = 0;
        for (i = 0; i < 21; i++) {
            filterItems.add(new LabelPair("filter_" + i, false));
        }
    }

    private void loadFilterThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The list is filled on the worker thread, but it is read only in
                    // onPostExecute, after the task has finished.
                    buildFilterItems();
                } catch (Exception e) {
                    Logger.logError(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Marks the first entry, the unfiltered picture, as selected when the strip first
                // appears.
                if (filterItems.size() > 0) {
                    filterItems.get(0).enabled = true;
                }
                MagicEffectAdapter adapter = new MagicEffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(adapter);
                adapter.setListener(new MagicEffectAdapter.OnEffectClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Keeps a single selection: every entry is cleared and then only the
                        // tapped one is set.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).enabled = false;
                        }
                        filterItems.get(position).enabled = true;
                        adapter.notifyDataSetChanged();
                        hasUnsavedChanges = true;
                        // Each tap starts a new FilterTask. On API 11 and later, execute runs
                        // AsyncTasks one at a time, so quick taps are applied in tap order.
                        new FilterTask(position).execute();
                    }
                });
                toggleProgressView(false);
            }
        }.execute();
    }

    // =============================End FILTERS=====================================//
    private void loadImage(String path, final boolean autoCrop) {
        // Loads a file path through ImageLoader and hands the bitmap to setBaseBitmap; with
        // autoCrop it first scales the bitmap to the frame width.
        Logger.log(tag, "file_path:" + path);
        // Both caches are evicted for this URI so a file rewritten at the same path is decoded
        // again rather than served from cache.
        MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(tag, "onLoadingStarted");
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log(tag, "Image Loaded");
                toggleProgressView(false);
                if (autoCrop) {
                    // Example: a 2080-pixel-wide bitmap in a 1040-pixel frame gets scale 0.5 and
                    // is halved in both dimensions before it becomes the base.
                    loadedImage = scaleBitmap(loadedImage, computeScale(loadedImage));
                    setBaseBitmap(loadedImage);
                } else {
                    setBaseBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure or cancel, the bitmaps and the ImageView keep whatever they showed
                // before.
                Logger.log(tag, "onLoadingFailed");
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(tag, "onLoadingCancelled");
                toggleProgressView(false);
            }

        });
    }

    /**
     * Returns the ratio of the frame width (screen width minus the image's left and right margins)
     * to the bitmap width. Example: screen 1080 with margins 20 and 20 gives 1040; a bitmap 2080
     * wide yields 0.5 and one 520 wide yields 2.0.
     */
    private float computeScale(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        int leftMarginBgImage = layoutParams.leftMargin;
        int rightMarginBgImage = layoutParams.rightMargin;
        int layoutWidth = screenWidth - (leftMarginBgImage + rightMarginBgImage);
        float bitmapWidth = bitmap.getWidth();
        // The int layout width is divided by a float, so the ratio keeps its fraction.
        return layoutWidth / bitmapWidth;
    }

    /**
     * The crop screen gets the path as image_uri and returns through request code 393 with a
     * cropp_path extra.
     */
    private void openCrop(String file_path) {
        hideAdView(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", file_path);
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            startActivityWithAds(getActivityContext(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    // =============================Start STICKERS=====================================//
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * setBaseBitmap sets this on the first load as well, so once the picture is loaded, back and
     * the back icon open the exit dialog until a save succeeds.
     */
    boolean hasUnsavedChanges = false;

    /**
     * Used only while the background is unlocked: the first touch of each gesture marks the screen
     * as changed and takes the selected sticker out of edit mode.
     */
    TouchCallback lockTouchCallback = new TouchCallback() {
        @Override
        public void onTouched(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasUnsavedChanges = true;
                clearEditState();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Moves edit mode from the previous sticker to the given one. A null argument leaves
     * selectedSticker null and the exception is logged.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }

            selectedSticker = sticker;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * A null bitmap is ignored. Otherwise originalBitmap and currentBitmap point to the same
     * bitmap, the ImageView shows it, and the screen is marked as changed.
     */
    private void setBaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            hasUnsavedChanges = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Both sides are multiplied and then truncated. Example: 1333 x 1000 at scale 0.5 gives 666 x
     * 500, and filtering is turned on for the resize.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int newHeight = (int) (bitmap.getHeight() * scale);
        int newWidth = (int) (bitmap.getWidth() * scale);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Wraps the bitmap in a StickerView, adds it to the canvas and the list, and makes it the
     * active sticker. A null bitmap adds nothing and leaves hasUnsavedChanges as it was.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                hasUnsavedChanges = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.StickerViewListener() {

                    @Override
                    public void onDeleteClick() {
                        // Delete removes the sticker from both the list and the canvas so the two
                        // stay in step.
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // selectedSticker is non-null here, because setActiveSticker ran when this
                        // sticker was added.
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        hasUnsavedChanges = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                // Each sticker fills the canvas and is centred in it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, layoutParams);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * StikerEdit broadcasts the saved emoji's file. The picker started for request 333 closes
     * before the editor opens, so no result brings the emoji back.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decodeFile returns null for a missing or unreadable file, and addSticker ignores
            // null.
            addSticker(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
        }
    };

    // =============================End STICKERS=====================================//
    // =============================Start CHANGE COLOR=====================================//
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Turns the bar position into a colour filter for whichever of the five numeric tabs shows
        // its indicator; the temperature tab has no branch here and uses colorChangeListener
        // instead.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar runs 0..200 with 100 as the neutral midpoint
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Brightness Adjust Seekbar");
                // Both arms give progress minus 100. Example: 150 becomes +50, 30 becomes -70, and
                // 100 becomes 0.
                if (progress != 100) {
                    progress = (progress - 100);
                } else {
                    progress = 0;
                }
                // Each call builds a new filter from the offset alone, so the image shows the
                // current bar position applied to the base bitmap, not a sum of earlier moves.
                backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(progress));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Contrast Adjust Seekbar");
                if (progress != 100) {
                    progress = (progress - 100);
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustContrast(progress));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Saturation Adjust Seekbar");
                if (progress != 100) {
                    progress = (progress - 100);
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(progress));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Exposure Adjust Seekbar");
                if (progress != 100) {
                    progress = (progress - 100);
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure(progress));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Hue Adjust Seekbar");
                if (progress != 100) {
                    progress = (progress - 100);
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustHue(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The temperature filter is built from the red, green and blue of the picked color. position and
     * maxPosition are not used.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int position, int maxPosition, int color) {
            // Colour changes are ignored unless the temperature tab is the visible one.
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilterUtils.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the indicators' space, so the tab row does not shift when
     * the selection moves.
     */
    public void hideAllIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses by the visible indicator, so callers must show exactly one indicator first; with
     * none visible it changes nothing. The five numeric tabs get the range 0 to 200 centred on
     * 100.
     */
    public void resetSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            // The temperature tab centres the colour bar at 50 instead.
            tempSeekBar.setColorBarPosition(50);
        }
    }

    // =============================End CHANGE COLOR=====================================//

    public void clearEditState() {
        // Leaves selectedSticker pointing at the same sticker; only its edit mode is switched off.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }


    /**
     * Dispatches by request code: 444 is text, 292 is a gallery pick and 393 is a crop. Every
     * result first hides the progress view that pickImage and other paths may have shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        toggleProgressView(false);
        Logger.log(tag, "requestCode: " + requestCode);
        Logger.log(tag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            // Rebuilds the ad layout hidden before the other screen opened, but only when a
            // network is available.
            if (CommonUtils.isNetworkAvailable(getActivityContext()))
                setupAdLayout(R.id.adLayout);
            if (resultCode == RESULT_OK && intent != null) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().containsKey("text_path")) {
                        Bitmap bitmap;
                        String textPath = intent.getStringExtra("text_path");
                        if (textPath != null && textPath.length() != 0) {
                            try {
                                // The text image is decoded at its full file size and placed as a
                                // sticker.
                                bitmap = BitmapFactory.decodeFile(textPath);
                                if (bitmap != null) {
                                    Logger.log(tag, "decodeFile getHeight is " + bitmap.getHeight());
                                    Logger.log(tag, "decodeFile getHeight is " + bitmap.getWidth());
                                    addSticker(bitmap);
                                }
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (CommonUtils.isNetworkAvailable(getActivityContext()))
                setupAdLayout(R.id.adLayout);
            if (resultCode == RESULT_OK) {
                // A successful pick shows an interstitial before the picture loads.
                showInterstitialAd();
                if (intent != null && intent.getData() != null) {
                    Uri pickedUri = intent.getData();
                    Logger.log(tag, "tmp_fileUri : " + pickedUri.getPath());
                    // The picked URI is resolved to a file path. If it cannot be resolved,
                    // photoFile keeps any earlier pick, and that file is what gets loaded below.
                    String selectedImagePath = FileUtils.getPath(getActivityContext(), pickedUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(tag, "selectedImagePath : " + selectedImagePath);
                        photoFile = new File(selectedImagePath);
                        Logger.log(tag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }
                if (photoFile != null && photoFile.exists()) {
                    // The picked file becomes the new imagePath, so sticker removal and later
                    // reloads use it, and it is loaded without width scaling.
                    imagePath = photoFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    dialogManager.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (CommonUtils.isNetworkAvailable(getActivityContext()))
                setupAdLayout(R.id.adLayout);
            if (resultCode == RESULT_OK && intent != null) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().containsKey("cropp_path")) {
                        String cropPath = intent.getStringExtra("cropp_path");
                        if (cropPath != null && cropPath.length() != 0) {
                            // The crop is loaded with autoCrop and scaled to the frame width.
                            // imagePath and photoFile stay the same, so cropping again starts from
                            // the picked file.
                            loadImage(cropPath, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the share screen with the saved path and finishes this screen.
     */
    public void shareImage(String imagePath) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", imagePath);
        startActivity(intent);
        finish();
    }

    /**
     * Fades the view out over 100 ms and sets it INVISIBLE when the fade ends; alpha stays 0 until
     * showView fades it back to 1.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(0.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // Before Jelly Bean the view is hidden at once, with no fade.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades alpha back to 1 over 100 ms and sets the view VISIBLE when the animation ends.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(1.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any open dialog with a save-or-discard prompt. Save runs SaveImageTask and then
     * finishes; discard finishes without saving.
     */
    public void showExitDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogContext(getActivityContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface alertdialog, int which) {
                    try {
                        if (alertdialog != null) {
                            alertdialog.dismiss();
                        }
                        // Both flags are true, but onPostExecute checks finishAfterSave first, so
                        // the screen finishes without opening the share screen.
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface alertdialog, int which) {
                    try {
                        if (alertdialog != null) {
                            alertdialog.dismiss();
                        }
                        getActivityContext().finish();
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();

            // The positive button takes the theme colour saved in preferences, falling back to the
            // default string shown. A value that cannot be parsed throws into the outer catch
            // after the dialog is already showing.
            int themeColor = Color.parseColor(CommonUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            // getButton returns the buttons only after show(), which is why the colours are set
            // here.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Starts the gallery picker for request code 292 and leaves the progress view showing until
     * onActivityResult hides it.
     */
    public void pickImage() {
        try {
            hideAdView(false);
            toggleProgressView(true);
            Intent pick_intent = new Intent();
            pick_intent.setType("image/*");
            pick_intent.setAction(Intent.ACTION_PICK);
            // Keeps the picker out of the recent-apps list.
            pick_intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (CommonUtils.isNetworkAvailable(getActivityContext())) {
                startActivityWithAds(getActivityContext(), pick_intent, 292);
            } else {
                startActivityForResult(pick_intent, 292);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Crops the last picked file; without a picked file that exists it only shows the not-found
     * toast.
     */
    public void cropSelectedImage() {
        if (photoFile != null && photoFile.exists()) {
            String file_path = photoFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + file_path);
            openCrop(file_path);
        } else {
            dialogManager.showToast(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    //activity life cycle
    @Override
    public void onBackPressed() {
        // Back first closes the filter strip, then asks about unsaved changes, and only then
        // leaves.
        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else if (hasUnsavedChanges) {
            clearEditState();
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        // The picture path must arrive as the image_uri extra; without it the activity finishes.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        // The image loader must exist before initViews, which ends by loading the picture.
        initImageLoader();
        registerUpdateReceiver();
        // Emojis come back through this app-wide receiver for the ACTION_DASH action, which
        // carries the file in sticker_path; onDestroy unregisters it.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        // The lookup filter and the GPUImage renderer are created once and reused by every
        // FilterTask.
        gpuFilter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivityContext());
        initViews();
    }

    @Override
    public void onDestroy() {
        try {
            // The receivers are unregistered inside the try, so a failure there is logged instead
            // of stopping super.onDestroy.
            hideAdView(true);
            dismissDialog();
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDestroy();
    }


    // =============================Start ASYNC TASKS=====================================//

    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The constructor always overwrites this default.
         */
        int filterIndex = 1;

        public FilterTask(int index) {
            this.filterIndex = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Index 0 restores the base bitmap without rendering.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // Filter n uses the lookup table drawable "lookup(n-1)"
                    gpuFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));
                    // Every filter renders from originalBitmap, so filters replace one another
                    // instead of stacking: filter 3 followed by filter 5 shows only table lookup4
                    // applied to the base.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuFilter);
                    // The filtered bitmap is rendered off screen on the worker thread and stored
                    // in currentBitmap before it is returned.
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // If rendering throws, the previous currentBitmap is returned and shown again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            toggleProgressView(false);
            if (bitmap != null) {
                // Only the ImageView changes; originalBitmap stays the base for the next filter.
                backgroundImage.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Renders the given layout to a bitmap and writes it with the fixed name, quality and format
     * fields below. An empty or null result path leaves hasUnsavedChanges set and shows the
     * failed-to-save toast, as does onPostExecute itself throwing.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * When set and the save succeeds, the share screen opens with the saved file and this
         * screen finishes.
         */
        final boolean shareAfterSave;
        /**
         * When set and the save succeeds, the screen finishes without sharing; this flag is
         * checked before shareAfterSave.
         */
        final boolean finishAfterSave;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... relativeLayouts) {
            String filePath = null;
            try {
                // Renders the layout passed in, mainFrame at both call sites, into one bitmap on
                // the worker thread.
                Bitmap bitmap = CommonUtils.getBitmapFromLayout(relativeLayouts[0]);
                if (bitmap != null) {
                    // saveFileName is fixed when the activity is created, so every save from this
                    // activity passes the same name.
                    filePath = CommonUtils.savePicture(getActivityContext(), bitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                // Failures are reported and leave filePath null, which onPostExecute treats as a
                // failed save.
                Logger.reportException(getActivityContext(), "SaveFilesTask", e);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            try {
                toggleProgressView(false);
                if (filePath != null && filePath.length() != 0) {
                    // Cleared only here, after a path has actually come back.
                    hasUnsavedChanges = false;
                    if (finishAfterSave) {
                        getActivityContext().finish();
                    } else if (shareAfterSave) {
                        shareImage(filePath);
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logError(e);
            }
        }
    }

    /**
     * Reads the update response carried in the SPLASH_DATA extra and stores whether the service
     * and ads are on, then shows an update or unavailable dialog as the response requires.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // Checks the action again, in addition to the intent filter, before reading extras.
            if (intent.getAction().equals(getActivityContext().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                final Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(getActivityContext().getPackageName() + ".SPLASH_DATA")) {
                    String data = extras.getString(getActivityContext().getPackageName() + ".SPLASH_DATA");
                    if (data != null && data.length() > 0) {
                        Logger.log(tag, "UpdateAppData response:" + data);
                        // Gson parses the JSON string into UpdateResponse by using this TypeToken
                        // type.
                        Type type = new com.google.gson.reflect.TypeToken<UpdateResponse>() {
                        }.getType();
                        UpdateResponse response = new com.google.gson.Gson().fromJson(data, type);
                        // Status 1 or 2 means the service is available and status 3 means it is
                        // not; any other status, or a null response, changes nothing.
                        if (response != null && (response.status == 1 || response.status == 2)) {
                            CommonUtils.saveBooleanPreference(getActivityContext(), RequestCodes.KEY_SERVICE_UNAVAILABLE, false);
                            // An adStatus of 1 stores true for the ad flag and clears the ads at
                            // once; any other value stores false.
                            if (response.adStatus == 1) {
                                CommonUtils.saveBooleanPreference(getActivityContext(), RequestCodes.KEY_AD_STATUS, true);
                                clearAds();
                            } else {
                                CommonUtils.saveBooleanPreference(getActivityContext(), RequestCodes.KEY_AD_STATUS, false);
                            }
                            if (response.updateInfo != null && (response.updateInfo.updateType == 1 || response.updateInfo.updateType == 2)) {
                                // The dialog appears only for update types 1 or 2 and only when
                                // the offered version code is higher than the installed one.
                                if (response.updateInfo.versionCode > CommonUtils.getAppVersionCode(getActivityContext())) {
                                    dialogManager.showUpdateDialog(getActivityContext(), response.updateInfo.updateType, response.updateInfo.message);
                                }
                            }
                        } else if (response != null && response.status == 3) {
                            CommonUtils.saveBooleanPreference(getActivityContext(), RequestCodes.KEY_SERVICE_UNAVAILABLE, true);
                            dialogManager.showMessageDialog(getActivityContext(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }

    // =============================End ASYNC TASKS=====================================//

    private int saveQuality = 100;
    /**
     * Passed to CommonUtils.savePicture together with saveQuality, which is fixed at 100.
     */
    private String saveFormat = "png";
    /**
     * Whole seconds since the epoch at the moment this activity instance was created. Example:
     * 1500000000123 ms gives the suffix 1500000000.
     */
    private String saveFileName = "Mickey_Mouse_" + System.currentTimeMillis() / 1000;

}
