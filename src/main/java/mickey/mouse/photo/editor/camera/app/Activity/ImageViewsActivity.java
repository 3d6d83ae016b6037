/*
 * Full-screen viewer for saved pictures that shows one picture at a time, lets the user step
 * forward and back, and offers delete, set-as and share actions on the picture being shown.
 * onCreate reads a start index, a total and an optional JSON-encoded picture from the intent,
 * binds the views, and posts a list reload that runs once onCreate has finished. photoItems,
 * currentIndex, totalCount and currentItem are shared state: navigation moves currentIndex,
 * loadCurrentItem turns it into currentItem, and loadImage displays currentItem through Universal
 * Image Loader. A delete removes the file, reloads the list and then picks which neighbouring
 * picture to show from the new count.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.assets.UriUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.picture.FileItem;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session.AlertDialogManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.zoom.ZoomImageView;

public class ImageViewsActivity extends AdBaseActivity {

	private String tag = getClass().getSimpleName();
	/**
	 * Used in this activity only to show toast messages.
	 */
	private AlertDialogManager toast = new AlertDialogManager();
	ImageLoader imageLoader;

	private boolean imageLoaded = false;
	private ZoomImageView imageZoomView;

	private ImageView imgNext;
	private FrameLayout frmNext;

	private ImageView imgPrevious;
	private FrameLayout frmPrevious;

	private ImageView imgShare;
	private FrameLayout frmShare;

	private ImageView imgDelete;
	private FrameLayout frmDelete;

	private ImageView imgSetAsWallpaper;
	private FrameLayout frmSetAsWallpaper;

	private ImageView imgFullPhoto;

	/**
	 * Created on the main thread when the activity is built, so its posts run on the main looper
	 * after the current callback returns.
	 */
	Handler reloadHandler = new Handler();
	/**
	 * Filled from storage on each reload. currentIndex indexes this list, and totalCount is set to
	 * its size after every reload; before the first reload, both values come from the intent
	 * extras.
	 */
	private ArrayList<FileItem> photoItems = new ArrayList<FileItem>();
	private int currentIndex = 0;
	private int totalCount = 0;
	private FileItem currentItem;

	/**
	 * At most one share dialog is kept here, and dismissShareDialog clears it.
	 */
	private AlertDialog shareDialog;

	/**
	 * The next and previous frames share this listener, which tells them apart by reference.
	 */
	View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == frmNext) {
				showNext();
			} else if (v == frmPrevious) {
				showPrevious();
			}

		}
	};
	View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Without storage permission, a tap only requests it, so the user must tap again after
			// granting it.
			boolean isNeedPermission = false;
			if (!hasStoragePermission()) {
				requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
				isNeedPermission = true;
			}

			if (!isNeedPermission)
				if (currentItem != null) {
					if (v == frmDelete) {

						if (currentItem.path != null
								&& currentItem.path.length() > 0) {

							// The reload uses type 1 so that navigateAfterLoad sees the shortened
							// count; because the reload is posted, it runs after this click
							// returns.
							File currentPhoto = new File(currentItem.path);
							CommonUtils.removeFromDownloads(
									getActivityContext(), currentPhoto);

							reloadImageList(1);

						} else
							toast.showToast(getActivityContext(),
									getString(R.string.Picture_not_exist_in_memory_card));

					} else if (v == frmSetAsWallpaper) {
						setAsWallpaper();
					} else if (v == frmShare) {
						shareCurrentPhoto();
					}

				}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_views);

		// Extras must be read before initViews, which checks currentItem to decide whether to show
		// a picture supplied by the intent.
		readIntentExtras();

		initImageLoader();

		// This is posted, so it runs after initViews below, and photoItems is still empty while
		// initViews runs.
		reloadImageList(0);

		initViews();

		// Banner and interstitial ads are set up only when a network is available.
		if (CommonUtils.isNetworkAvailable(getActivityContext())) {
			setupAdLayout(R.id.adLayout);
			checkInterstitialAd();
		}

	}

	private void setAsWallpaper() {

		// A null or empty path shows a not-found toast instead of scanning the file.
		if (currentItem.path != null && currentItem.path.length() > 0) {
			scanAndLaunchSetAs(currentItem.path);
		} else
			toast.showToast(getActivityContext(),
					getString(R.string.Picture_not_exist_in_memory_card));

	}

	private void readIntentExtras() {

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// start and total arrive as strings and Integer.parseInt throws on non-numeric text; a
			// missing key leaves the value at 0.
			if (bundle.containsKey("start"))
				currentIndex = Integer.parseInt(bundle
						.getString("start"));

			if (bundle.containsKey("total"))
				totalCount = Integer.parseInt(bundle
						.getString("total"));

			if (bundle.containsKey("FrameCategory")) {
				String frameCategoryJson = bundle
						.getString("FrameCategory");
				
				Logger.log(tag, "FrameCategory Image Deatails::"+frameCategoryJson);
				
				currentItem = new FileItem();
				// The Gson result replaces the empty FileItem just created, so currentItem is
				// whatever the JSON decodes to.
				currentItem = new Gson().fromJson(frameCategoryJson,
						FileItem.class);
			}

		}
	}

	private void initImageLoader() {
		// This only fetches the library singleton; if that fails, the exception is logged and
		// imageLoader stays null.
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void initViews() {

		imgNext = (ImageView) findViewById(R.id.img_next);
		frmNext = (FrameLayout) findViewById(R.id.frm_next);
		frmNext.setOnClickListener(navClickListener);

		imgPrevious = (ImageView) findViewById(R.id.img_previous);
		frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
		frmPrevious.setOnClickListener(navClickListener);

		imgShare = (ImageView) findViewById(R.id.imgShare);
		frmShare = (FrameLayout) findViewById(R.id.frmShare);
		frmShare.setOnClickListener(shareClickListener);

		// The layout's download slot is reused as the delete action, with the delete icon swapped
		// in.
		imgDelete = (ImageView) findViewById(R.id.imgDownload);
		imgDelete.setImageResource(R.drawable.ic_delete);

		frmDelete = (FrameLayout) findViewById(R.id.frmDownload);
		frmDelete.setOnClickListener(shareClickListener);

		imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);

		frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
		frmSetAsWallpaper.setOnClickListener(shareClickListener);

		imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
		// The zoom helper is built around imgFullPhoto, and loadImage resets its zoom after each
		// new picture loads.
		imageZoomView = new ZoomImageView(imgFullPhoto);
		imageZoomView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		parseWhiteColor();

		// An item passed in the intent is shown as is; otherwise it comes from photoItems by
		// currentIndex, which is empty until the posted reload runs and loads it then.
		if (currentItem != null)
			loadImage();
		else
			loadCurrentItem();
	}

	/**
	 * Picks the picture to show after a delete, using the reloaded count. If the index now equals
	 * the count, the last picture was removed. Example: with three pictures, deleting index 2
	 * leaves a count of 2, so showPrevious moves to index 1. A middle delete also steps back: with
	 * four pictures, deleting index 2 leaves a count of 3, and the final branch moves to index 1.
	 */
	private void navigateAfterLoad() {

		if (currentIndex == totalCount) {
			if (totalCount == 0) {
				getActivityContext().onBackPressed();
			} else {
				showPrevious();
			}
		} else if (totalCount == 1 && currentIndex == 0) {
			loadCurrentItem();
		} else if (totalCount > 1 && currentIndex == 0) {
			// The next picture has moved up to index 0, so it is shown in place.
			loadCurrentItem();
		} else
			showPrevious();
	}

	/**
	 * Builds a fresh share dialog for filePath with a preview thumbnail. Each app-specific button
	 * dismisses the dialog, shows the progress view and passes the file and app name to ShareUtils
	 * for one package.
	 */
	public void showShareDialog(Activity activity, final String filePath) {

		try {

			// Any earlier dialog is closed first, so only one is ever open.
			dismissShareDialog();
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					CommonUtils.createDialogContext(getActivityContext()));
			LayoutInflater layoutInflater = getActivityContext()
					.getLayoutInflater();

			View dialogView = layoutInflater.inflate(
					R.layout.dialog_share_photo_layout, null);
			alertBuilder.setView(dialogView);

			ImageView thumbImage = (ImageView) dialogView
					.findViewById(R.id.crop_photo);

			// The same URI string is the cache key for removal and for display, so both calls must
			// use it unchanged.
			String imageUri = "file://" + filePath;
			// Drop cached copies so the preview shows the file as it is now
			MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(imageUri, imageLoader.getDiskCache());
			imageLoader.displayImage(imageUri, thumbImage);

			ImageView facebookButton = (ImageView) dialogView
					.findViewById(R.id.share_facebook);
			facebookButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();

						toggleProgressView(true);

						ShareUtils.shareImageToApp(getActivityContext(), filePath,
								getString(R.string.app_name),
								"com.facebook.katana");

					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			ImageView whatsUpButton = (ImageView) dialogView
					.findViewById(R.id.share_whatup);
			whatsUpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();
						toggleProgressView(true);

						ShareUtils.shareImageToApp(getActivityContext(), filePath,
								getString(R.string.app_name),
								"com.whatsapp");
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			ImageView instagramButton = (ImageView) dialogView
					.findViewById(R.id.share_instagram);
			instagramButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();
						toggleProgressView(true);

						ShareUtils.shareImageToApp(getActivityContext(), filePath,
								getString(R.string.app_name),
								"com.instagram.android");
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			ImageView gPlusButton = (ImageView) dialogView
					.findViewById(R.id.share_gplus);
			gPlusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();
						toggleProgressView(true);

						ShareUtils.shareImageToApp(getActivityContext(), filePath,
								getString(R.string.app_name),
								"com.google.android.apps.plus");
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			ImageView twitterButton = (ImageView) dialogView
					.findViewById(R.id.share_twitter);
			twitterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();
						toggleProgressView(true);

						ShareUtils.shareImageToApp(getActivityContext(), filePath,
								getString(R.string.app_name),
								"com.twitter.android");
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			ImageView othersButton = (ImageView) dialogView
					.findViewById(R.id.share_other);
			// The catch-all button uses the generic share path instead of a fixed package.
			othersButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dismissShareDialog();
					} catch (Exception e) {
						Logger.logException(e);
					}

					toggleProgressView(true);
					ShareUtils.shareImage(getActivityContext(), filePath,
							getString(R.string.app_name));

				}
			});

			// Visibility is decided per package, and the button of any app that is not installed
			// is removed from the layout with GONE.
			if (CommonUtils.isPackageInstalled(getActivityContext(),
					"com.facebook.katana")) {
				facebookButton.setVisibility(View.VISIBLE);
			} else {
				facebookButton.setVisibility(View.GONE);
			}

			if (CommonUtils.isPackageInstalled(getActivityContext(),
					"com.whatsapp")) {
				whatsUpButton.setVisibility(View.VISIBLE);
			} else {
				whatsUpButton.setVisibility(View.GONE);
			}

			if (CommonUtils.isPackageInstalled(getActivityContext(),
					"com.instagram.android")) {
				instagramButton.setVisibility(View.VISIBLE);
			} else {
				instagramButton.setVisibility(View.GONE);
			}

			if (CommonUtils.isPackageInstalled(getActivityContext(),
					"com.google.android.apps.plus")) {
				gPlusButton.setVisibility(View.VISIBLE);
			} else {
				gPlusButton.setVisibility(View.GONE);
			}

			if (CommonUtils.isPackageInstalled(getActivityContext(),
					"com.twitter.android")) {
				twitterButton.setVisibility(View.VISIBLE);
			} else {
				twitterButton.setVisibility(View.GONE);
			}

			shareDialog = alertBuilder.create();

			shareDialog.show();

			// The dialog button colour comes from the stored theme preference, falling back to the
			// given colour string when it is unset.
			int themeColor = Color.parseColor(CommonUtils.getStringPreference(
					getActivityContext(), "APP_COLOR_THEME", "#424242"));

			shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					themeColor);
			shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					themeColor);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Moves forward only while the index is below the last one; at the end, only the tint step
	 * runs. The interstitial and ad rotation run on every tap in both cases.
	 */
	private void showNext() {
		if (currentIndex < totalCount - 1) {
			currentIndex++;
			tintNextEnabled();
			tintPrevEnabled();
			loadCurrentItem();
			showInterstitialAd();
			rotateAd();
		} else {
			tintNextDisabled();
			showInterstitialAd();
			rotateAd();
		}
	}

	/**
	 * Mirror of showNext, moving back while the index is above 0.
	 */
	private void showPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			tintNextEnabled();
			tintPrevEnabled();
			loadCurrentItem();
			showInterstitialAd();
			rotateAd();
		} else {
			tintPrevDisabled();
			showInterstitialAd();
			rotateAd();
		}
	}

	/**
	 * The bounds check uses the list size rather than totalCount, so an intent index beyond the
	 * loaded list shows nothing. Any exception is logged.
	 */
	private void loadCurrentItem() {
		try {
			if (photoItems.size() > currentIndex) {

				currentItem = photoItems.get(currentIndex);

				loadImage();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void loadImage() {

		// Clearing first stops the previous picture from staying visible while the new one loads.
		imgFullPhoto.setImageResource(android.R.color.transparent);
		imgFullPhoto.setImageBitmap(null);

		// UriUtils builds the URI for currentItem, and the listener callbacks below drive the
		// progress view and the state of the action buttons.
		imageLoader.displayImage(UriUtils.fileUri(getActivityContext(), currentItem), imgFullPhoto,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri,
							View view) {

						toggleProgressView(true);

						// Actions stay disabled until the load completes, fails or is cancelled,
						// so a picture that cannot be shown can still be deleted.
						disableActionButtons();

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						try {

							toggleProgressView(false);

							// The zoom is reset so the new picture does not open at the previous
							// picture's scale.
							imageZoomView.resetZoom();
							imageZoomView.updateMatrix();
							imageLoaded = true;

							enableActionButtons();

							updateNavButtons();

						} catch (Exception e) {
							Logger.logException(e);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						try {
							toggleProgressView(false);
							enableActionButtons();

							toast.showToast(getActivityContext(),
									getString(R.string.Fail_to_load_image));

						} catch (Exception e) {
							Logger.logException(e);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

						try {
							toggleProgressView(false);
							enableActionButtons();
						} catch (Exception e) {
							Logger.logException(e);
						}

					}
				});
	}

	/**
	 * With a single picture, index 0 is both first and last, so both directions are tinted
	 * disabled.
	 */
	private void updateNavButtons() {
		if (currentIndex == totalCount - 1) {
			tintNextDisabled();
		}

		if (currentIndex == 0) {
			tintPrevDisabled();
		}
	}

	private void tintNextDisabled() {

		int disabledColor = Color.parseColor("#4D4D4D");

	}

	private void tintNextEnabled() {
		int enabledColor = Color.parseColor("#FFFFFF");

	}

	private void tintPrevDisabled() {
		int disabledColor = Color.parseColor("#4D4D4D");

	}

	private void tintPrevEnabled() {
		int enabledColor = Color.parseColor("#FFFFFF");

	}

	/**
	 * The three action frames are always switched together, so delete, set-as and share share one
	 * state.
	 */
	private void enableActionButtons() {
		frmDelete.setEnabled(true);
		frmSetAsWallpaper.setEnabled(true);
		frmShare.setEnabled(true);
	}

	private void disableActionButtons() {
		frmDelete.setEnabled(false);
		frmSetAsWallpaper.setEnabled(false);
		frmShare.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		try {
			// The dialog is closed here so that it does not outlive the activity's window.
			dismissShareDialog();
			hideAdView(true);

		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	/**
	 * cancel runs even after dismiss, and the field is set to null so that a later call does
	 * nothing.
	 */
	private void dismissShareDialog() {
		try {
			if (shareDialog != null) {
				if (shareDialog.isShowing())
					shareDialog.dismiss();

				shareDialog.cancel();
				shareDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void scanAndLaunchSetAs(String imagePath) {

		try {

			File file = new File(imagePath);
			// A path that is not a regular file does nothing and shows no message.
			if (file.isFile()) {

				// Scanning registers the file with the media store and returns its content URI,
				// which the set-as chooser receives. The callback does not arrive on the UI
				// thread, so the work is moved there.
				MediaScannerConnection.scanFile(
						getActivityContext(),
						new String[] { file.toString() },
						null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(final String path,
									final Uri uri) {
								try {

									getActivityContext().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {

													toggleProgressView(false);

													Logger.log(
															tag,
															"picUri : "
																	+ String.valueOf(uri));

													try {

														// ACTION_ATTACH_DATA asks the user to pick an app
														// that will use the picture, for example as
														// wallpaper.
														Intent intent = new Intent(
																Intent.ACTION_ATTACH_DATA);
														intent.addCategory(Intent.CATEGORY_DEFAULT);
														intent.setDataAndType(
																uri, "image/*");
														intent.putExtra(
																"mimeType",
																"image/*");
														startActivity(Intent
																.createChooser(
																		intent,
																		"Set as:"));

													} catch (Exception e) {
														Logger.logException(e);

														try {
															// If the chooser cannot start, this falls back to
															// simply viewing the picture.
															Intent viewIntent = new Intent();
															viewIntent.setAction(Intent.ACTION_VIEW);
															viewIntent.setDataAndType(
																	uri,
																	"image/*");
															startActivity(viewIntent);
														} catch (Exception fallbackException) {
															Logger.logException(fallbackException);
														}

													}

												}
											});

								} catch (Exception e) {
									Logger.logException(e);

									toggleProgressView(false);

									toast.showToast(
											getActivityContext(),
											getString(R.string.Fail_to_load_image));

								}

							}
						});
			}

		} catch (Exception e) {
			Logger.logException(e);
			toggleProgressView(false);
			toast.showToast(getActivityContext(),
					getString(R.string.Fail_to_load_image));
		}
	}

	/**
	 * reloadType 1 means navigate after the reload; any other value refreshes the list and count, and
	 * shows the item at currentIndex when none is shown yet.
	 */
	public void reloadImageList(final int reloadType) {

		reloadHandler.post(new Runnable() {

			@Override
			public void run() {

				// The list is cleared and refilled in place; without storage permission it stays
				// empty and totalCount becomes 0.
				photoItems.clear();

				if (hasStoragePermission())
					photoItems.addAll(CommonUtils.getSavedPictures());

				totalCount = photoItems.size();

				// On the first reload, a currentItem supplied by the intent is kept, so it is not
				// replaced by the list entry at currentIndex.
				if (reloadType == 1)
					navigateAfterLoad();
				else if (currentItem == null)
					loadCurrentItem();

			}
		});

	}

	public void parseWhiteColor() {
		try {
			Color.parseColor("#FFFFFF");
		} catch (Exception e) {
			Logger.logException(e);

		}
	}

	public void shareCurrentPhoto() {
		// Uses the same path check as delete and set-as: a missing path shows a toast instead.
		if (currentItem.path != null && currentItem.path.length() > 0) {
			showShareDialog(getActivityContext(), currentItem.path);
		} else
			toast.showToast(getActivityContext(),
					getString(R.string.Picture_not_exist_in_memory_card));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning activity hides the progress view shown before sharing, whatever the
		// request or result code.
		toggleProgressView(false);
	}
}
