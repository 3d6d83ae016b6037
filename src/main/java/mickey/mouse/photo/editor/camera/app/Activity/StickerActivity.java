/*
 * Shows a paged grid of emoji stickers read from the app's asset folders and opens the chosen one
 * in StikerEdit. Five boolean mode flags mark the current category, and exactly one is set after
 * any tab selection. Each tab switch, arrow press or first load goes through reloadEmojis or
 * changePage, which clear the twelve slots, adjust pageIndex and either show a page or fill
 * emojiList from the cached asset name arrays. The first fill lists all five asset folders on a
 * background AsyncTask, then calls changePage again on the main thread. Each slot is loaded with
 * the shared ImageLoader, with its own spinner shown while the load runs.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.session.AlertDialogManager;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.assets.UriUtils;

public class StickerActivity extends AdBaseActivity {
	/**
	 * Log tag; getSimpleName gives the runtime class name, so a subclass would log under its own
	 * name.
	 */
	private String tag = this.getClass().getSimpleName();
	private AlertDialogManager dialogManager = new AlertDialogManager();
	/**
	 * Shared by all twelve slots; it finds the emoji by the view tag, which showPage sets to the
	 * file name and clearSlots resets to null.
	 */
	View.OnClickListener slotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty slot on a short last page has a null tag, so tapping it only logs and opens
			// nothing.
			String emojiFileName = (String) v.getTag();
			if (emojiFileName != null) {
				openStickerEditor(emojiFileName);
			} else {
				Logger.log(tag, "No photo");
			}
		}
	};
	/**
	 * Identifies the tab by comparing the clicked view with the stored frames, so it only works
	 * after initViews has assigned them.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ad call comes before the tab switch. Each branch passes -2, so the new category
			// opens on page 0, the page reloadEmojis resets to.
			showInterstitialAd();
			if (v == smileyTabFrame) {
				selectSmileyTab(-2);
			} else if (v == natureTabFrame) {
				selectNatureTab(-2);
			} else if (v == objectsTabFrame) {
				selectObjectsTab(-2);
			} else if (v == placesTabFrame) {
				selectPlacesTab(-2);
			} else if (v == symbolsTabFrame) {
				selectSymbolsTab(-2);
			}
		}
	};
	/**
	 * The last page index is (emojiCount - 1) / pageSize. With 30 emojis that is 29 / 12 = 2, so
	 * pages 0, 1 and 2, the last holding indices 24 to 29; with 24 it is 23 / 12 = 1. Going past
	 * either end moves into the neighbouring category instead of stopping.
	 */
	View.OnClickListener pageNavClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An emojiCount of 0 means no list has been filled yet for this category, for example
			// while the background asset listing is still running.
			if (emojiCount != 0) {
				Logger.log(tag, "page number:" + ((emojiCount - 1) / pageSize));
				if (v == nextButtonFrame) {
					// load next page
					if (pageIndex == ((emojiCount - 1) / pageSize)) {
						// On the last page, Next wraps into the following category. With 30 emojis
						// and pageIndex 2, this opens page 0 of the next tab in
						// selectFirstPageOfTab's cycle, not a page 3.
						enableNextButton();
						selectFirstPageOfTab();
						showInterstitialAd();
						rotateAd();
					} else {
						enablePreviousButton();
						enableNextButton();
						changePage(1);
						showInterstitialAd();
						rotateAd();
					}
				} else if (v == previousButtonFrame) {
					// load previous page
					if (pageIndex == 0) {
						// On page 0, Previous reloads the preceding category with request -3, so
						// showPage lands on that category's last page.
						selectLastPageOfTab();
						showInterstitialAd();
						rotateAd();
					} else {
						enableNextButton();
						enablePreviousButton();
						changePage(-1);
						showInterstitialAd();
						rotateAd();
					}
				}
			} else {
				// With nothing loaded there is no last page to compare against, so it asks
				// changePage for page 0, which starts the load again.
				Logger.log(tag, "total page is " + emojiCount);
				changePage(0);
			}
		}
	};
	/**
	 * Must match the twelve stickerSlot and slotProgress fields, because showPage fills at most
	 * offsets 0 to 11 of each page.
	 */
	private int pageSize = 12;
	/**
	 * Zero-based page within the current category; reloadEmojis resets it and changePage and
	 * showPage move it.
	 */
	private int pageIndex = 0;
	/**
	 * Set to emojiList.size() after changePage fills the list; reloadEmojis resets it to 0, which
	 * changePage reads as "not filled yet".
	 */
	private int emojiCount = 0;
	/**
	 * File names of the current category only; reloadEmojis clears it before another category's
	 * names are appended.
	 */
	private ArrayList<String> emojiList = new ArrayList<String>();
	/**
	 * Each reload in changePage sets this with a trailing slash before any page is shown, since
	 * openStickerEditor and the asset URIs join it directly to the file name.
	 */
	private String emojiFolder = "emoji/smiley";
	/**
	 * One flag per category; every select*Tab method sets one to true and the rest to false, and
	 * changePage, applyTabColors and the wrap methods read them.
	 */
	private boolean smileyMode = false;
	private boolean placesMode = false;
	private boolean objectsMode = false;
	private boolean symbolsMode = false;
	private boolean natureMode = false;
	/**
	 * Start as empty arrays, which changePage treats as "not listed yet" and answers by starting
	 * loadEmojiAssets; the task then replaces all five at once.
	 */
	private String[] smileyEmojiNames = new String[0];
	private String[] symbolEmojiNames = new String[0];
	private String[] placeEmojiNames = new String[0];
	private String[] objectEmojiNames = new String[0];
	private String[] natureEmojiNames = new String[0];
	/**
	 * Tab icons take the highlight color filter; the matching frames below receive the clicks.
	 */
	private ImageView smileyTabImage;
	private ImageView natureTabImage;
	private ImageView objectsTabImage;
	private ImageView placesTabImage;
	private ImageView symbolsTabImage;
	private FrameLayout smileyTabFrame;
	private FrameLayout natureTabFrame;
	private FrameLayout objectsTabFrame;
	private FrameLayout placesTabFrame;
	private FrameLayout symbolsTabFrame;
	/**
	 * Spinner for each of the twelve slots, shown while that slot's image loads and gone
	 * otherwise.
	 */
	private ProgressBar slotProgress1;
	private ProgressBar slotProgress2;
	private ProgressBar slotProgress3;
	private ProgressBar slotProgress4;
	private ProgressBar slotProgress5;
	private ProgressBar slotProgress6;
	private ProgressBar slotProgress7;
	private ProgressBar slotProgress8;
	private ProgressBar slotProgress9;
	private ProgressBar slotProgress10;
	private ProgressBar slotProgress11;
	private ProgressBar slotProgress12;
	/**
	 * The arrow images take the color filters, while their frames are what pageNavClickListener
	 * compares against.
	 */
	private ImageView nextButtonImage;
	private FrameLayout nextButtonFrame;
	private ImageView previousButtonImage;
	private FrameLayout previousButtonFrame;
	/**
	 * Binds the tab, arrow and slot views and attaches the listeners. It then tints and selects
	 * the places category, so the first screen shows places, page 0.
	 */
	private void initViews() {
		smileyTabImage = (ImageView) findViewById(R.id.img_smiley_emoji);
		smileyTabFrame = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
		smileyTabFrame.setOnClickListener(tabClickListener);
		natureTabImage = (ImageView) findViewById(R.id.img_nature_emoji);
		natureTabFrame = (FrameLayout) findViewById(R.id.frm_nature_emoji);
		natureTabFrame.setOnClickListener(tabClickListener);
		objectsTabImage = (ImageView) findViewById(R.id.img_objects_emoji);
		objectsTabFrame = (FrameLayout) findViewById(R.id.frm_objects_emoji);
		objectsTabFrame.setOnClickListener(tabClickListener);
		placesTabImage = (ImageView) findViewById(R.id.img_places_emoji);
		placesTabFrame = (FrameLayout) findViewById(R.id.frm_places_emoji);
		placesTabFrame.setOnClickListener(tabClickListener);
		symbolsTabImage = (ImageView) findViewById(R.id.img_symbols_emoji);
		symbolsTabFrame = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
		symbolsTabFrame.setOnClickListener(tabClickListener);
		nextButtonImage = (ImageView) findViewById(R.id.img_next);
		nextButtonFrame = (FrameLayout) findViewById(R.id.frm_next);
		nextButtonFrame.setOnClickListener(pageNavClickListener);
		previousButtonImage = (ImageView) findViewById(R.id.img_previous);
		previousButtonFrame = (FrameLayout) findViewById(R.id.frm_previous);
		previousButtonFrame.setOnClickListener(pageNavClickListener);
		stickerSlot1 = (ImageView) findViewById(R.id.image01);
		stickerSlot1.setOnClickListener(slotClickListener);
		stickerSlot2 = (ImageView) findViewById(R.id.image02);
		stickerSlot2.setOnClickListener(slotClickListener);
		stickerSlot3 = (ImageView) findViewById(R.id.image03);
		stickerSlot3.setOnClickListener(slotClickListener);
		stickerSlot4 = (ImageView) findViewById(R.id.image04);
		stickerSlot4.setOnClickListener(slotClickListener);
		stickerSlot5 = (ImageView) findViewById(R.id.image05);
		stickerSlot5.setOnClickListener(slotClickListener);
		stickerSlot6 = (ImageView) findViewById(R.id.image06);
		stickerSlot6.setOnClickListener(slotClickListener);
		stickerSlot7 = (ImageView) findViewById(R.id.image07);
		stickerSlot7.setOnClickListener(slotClickListener);
		stickerSlot8 = (ImageView) findViewById(R.id.image08);
		stickerSlot8.setOnClickListener(slotClickListener);
		stickerSlot9 = (ImageView) findViewById(R.id.image09);
		stickerSlot9.setOnClickListener(slotClickListener);
		stickerSlot10 = (ImageView) findViewById(R.id.image10);
		stickerSlot10.setOnClickListener(slotClickListener);
		stickerSlot11 = (ImageView) findViewById(R.id.image11);
		stickerSlot11.setOnClickListener(slotClickListener);
		stickerSlot12 = (ImageView) findViewById(R.id.image12);
		stickerSlot12.setOnClickListener(slotClickListener);
		// Every spinner starts gone, so none shows before a slot load begins.
		slotProgress1 = (ProgressBar) findViewById(R.id.progressBar01);
		slotProgress1.setVisibility(View.GONE);
		slotProgress2 = (ProgressBar) findViewById(R.id.progressBar02);
		slotProgress2.setVisibility(View.GONE);
		slotProgress3 = (ProgressBar) findViewById(R.id.progressBar03);
		slotProgress3.setVisibility(View.GONE);
		slotProgress4 = (ProgressBar) findViewById(R.id.progressBar04);
		slotProgress4.setVisibility(View.GONE);
		slotProgress5 = (ProgressBar) findViewById(R.id.progressBar05);
		slotProgress5.setVisibility(View.GONE);
		slotProgress6 = (ProgressBar) findViewById(R.id.progressBar06);
		slotProgress6.setVisibility(View.GONE);
		slotProgress7 = (ProgressBar) findViewById(R.id.progressBar07);
		slotProgress7.setVisibility(View.GONE);
		slotProgress8 = (ProgressBar) findViewById(R.id.progressBar08);
		slotProgress8.setVisibility(View.GONE);
		slotProgress9 = (ProgressBar) findViewById(R.id.progressBar09);
		slotProgress9.setVisibility(View.GONE);
		slotProgress10 = (ProgressBar) findViewById(R.id.progressBar10);
		slotProgress10.setVisibility(View.GONE);
		slotProgress11 = (ProgressBar) findViewById(R.id.progressBar11);
		slotProgress11.setVisibility(View.GONE);
		slotProgress12 = (ProgressBar) findViewById(R.id.progressBar12);
		slotProgress12.setVisibility(View.GONE);
		// Runs after all twelve progress bars are found, because it tints each one's indeterminate
		// drawable.
		tintArrowsAndSpinners();
		smileyMode = false;
		// Places is set directly rather than through selectPlacesTab; reloadEmojis below does the
		// same work.
		placesMode = true;
		objectsMode = false;
		symbolsMode = false;
		natureMode = false;
		// Request -2 keeps the page at the 0 that reloadEmojis sets, and triggers the first asset
		// listing through changePage.
		reloadEmojis(-2);
	}
	/**
	 * At the last page ((emojiCount - 1) / pageSize) or page 0, it resets that arrow to the plain
	 * white filter. It never applies the dim filter, which only the wrap methods' fallback
	 * branches use.
	 */
	private void updateNavigationState() {
		if (pageIndex == ((emojiCount - 1) / pageSize)) {
			enableNextButton();
		}
		if (pageIndex == 0) {
			enablePreviousButton();
		}
	}
	/**
	 * Multiplying by a dark grey darkens every pixel of the arrow. Multiplying by white, as
	 * enableNextButton does, leaves the image's colors as they are.
	 */
	private void dimNextButton() {
		int filterColor = Color.parseColor("#4D4D4D");
		nextButtonImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}
	private void enableNextButton() {
		int filterColor = Color.WHITE;
		nextButtonImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}
	private void dimPreviousButton() {
		int filterColor = Color.parseColor("#4D4D4D");
		previousButtonImage
				.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}
	private void enablePreviousButton() {
		int filterColor = Color.WHITE;
		previousButtonImage
				.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
	}
	/**
	 * The twelve sticker cells of one page; slot N shows emojiList[pageIndex * pageSize + N - 1].
	 */
	private ImageView stickerSlot1;
	private ImageView stickerSlot2;
	private ImageView stickerSlot3;
	private ImageView stickerSlot4;
	private ImageView stickerSlot5;
	private ImageView stickerSlot6;
	private ImageView stickerSlot7;
	private ImageView stickerSlot8;
	private ImageView stickerSlot9;
	private ImageView stickerSlot10;
	private ImageView stickerSlot11;
	private ImageView stickerSlot12;
	/**
	 * Resets every slot to the transparent drawable and hides every spinner, so a short page
	 * leaves no stickers from the previous page in its unused slots.
	 */
	private void clearSlots() {
		try {
			// The null checks let this run before initViews has bound the slots.
			if (stickerSlot1 != null) {
				stickerSlot1.invalidate();
				stickerSlot1.setImageBitmap(null);
				stickerSlot1.setImageResource(R.drawable.transperent_full);
				// Clearing the tag makes slotClickListener ignore taps on a slot left empty.
				stickerSlot1.setTag(null);
				// Cancels any image load still pending for this slot, so a slow load from the
				// previous page cannot land here after the new page is shown.
				imageLoader.cancelDisplayTask(stickerSlot1);
			}
			if (stickerSlot2 != null) {
				stickerSlot2.invalidate();
				stickerSlot2.setImageBitmap(null);
				stickerSlot2.setImageResource(R.drawable.transperent_full);
				stickerSlot2.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot2);
			}
			if (stickerSlot3 != null) {
				stickerSlot3.invalidate();
				stickerSlot3.setImageBitmap(null);
				stickerSlot3.setImageResource(R.drawable.transperent_full);
				stickerSlot3.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot3);
			}
			if (stickerSlot4 != null) {
				stickerSlot4.invalidate();
				stickerSlot4.setImageBitmap(null);
				stickerSlot4.setImageResource(R.drawable.transperent_full);
				stickerSlot4.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot4);
			}
			if (stickerSlot5 != null) {
				stickerSlot5.invalidate();
				stickerSlot5.setImageBitmap(null);
				stickerSlot5.setImageResource(R.drawable.transperent_full);
				stickerSlot5.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot5);
			}
			if (stickerSlot6!= null) {
				stickerSlot6.invalidate();
				stickerSlot6.setImageBitmap(null);
				stickerSlot6.setImageResource(R.drawable.transperent_full);
				stickerSlot6.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot6);
			}
			if (stickerSlot7 != null) {
				stickerSlot7.invalidate();
				stickerSlot7.setImageBitmap(null);
				stickerSlot7.setImageResource(R.drawable.transperent_full);
				stickerSlot7.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot7);
			}
			if (stickerSlot8 != null) {
				stickerSlot8.invalidate();
				stickerSlot8.setImageBitmap(null);
				stickerSlot8.setImageResource(R.drawable.transperent_full);
				stickerSlot8.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot8);
			}
			if (stickerSlot9!= null) {
				stickerSlot9.invalidate();
				stickerSlot9.setImageBitmap(null);
				stickerSlot9.setImageResource(R.drawable.transperent_full);
				stickerSlot9.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot9);
			}
			if (stickerSlot10 != null) {
				stickerSlot10.invalidate();
				stickerSlot10.setImageBitmap(null);
				stickerSlot10.setImageResource(R.drawable.transperent_full);
				stickerSlot10.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot10);
			}
			if (stickerSlot11 != null) {
				stickerSlot11.invalidate();
				stickerSlot11.setImageBitmap(null);
				stickerSlot11.setImageResource(R.drawable.transperent_full);
				stickerSlot11.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot11);
			}
			if (stickerSlot12 != null) {
				stickerSlot12.invalidate();
				stickerSlot12.setImageBitmap(null);
				stickerSlot12.setImageResource(R.drawable.transperent_full);
				stickerSlot12.setTag(null);
				imageLoader.cancelDisplayTask(stickerSlot12);
			}
			// The spinners of slots 1 and 2 are switched by setSlotProgress1Visible and
			// setSlotProgress2Visible; those of slots 3 to 12 by setSlotProgressNVisible.
			if (slotProgress1 != null) {
				setSlotProgress1Visible(false);
			}
			if (slotProgress2 != null) {
				setSlotProgress2Visible(false);
			}
			if (slotProgress3 != null) {
				setSlotProgress3Visible(false);
			}
			if (slotProgress4 != null) {
				setSlotProgress4Visible(false);
			}
			if (slotProgress5 != null) {
				setSlotProgress5Visible(false);
			}
			if (slotProgress6!= null) {
				setSlotProgress6Visible(false);
			}
			if (slotProgress7 != null) {
				setSlotProgress7Visible(false);
			}
			if (slotProgress8 != null) {
				setSlotProgress8Visible(false);
			}
			if (slotProgress9 != null) {
				setSlotProgress9Visible(false);
			}
			if (slotProgress10 != null) {
				setSlotProgress10Visible(false);
			}
			if (slotProgress11 != null) {
				setSlotProgress11Visible(false);
			}
			if (slotProgress12 != null) {
				setSlotProgress12Visible(false);
			}
		} catch (Exception e) {
			// Any exception stops the remaining resets and is only logged; callers go on to change
			// pages regardless.
			Logger.logException(e);
		}
	}
	/**
	 * Builds the asset path from the current folder and the file name, in the "/android_asset/"
	 * form that StikerEdit loads (as Edit_photo's emoji dialog passes it), and passes it as
	 * "sticker_path". It then finishes this activity, so Back does not return to the picker.
	 */
	private void openStickerEditor(String emojiFileName) {
		// If building or starting the intent throws, the exception is logged and finish is
		// skipped, so the picker stays open.
		try {
			Intent intent = new Intent(this.getApplicationContext(),
					StikerEdit.class);
			// emojiFolder already ends in a slash here, for example "emoji/places/" plus the file
			// name.
			intent.putExtra("sticker_path", "/android_asset/" + emojiFolder + emojiFileName);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * The pageRequest parameter is a request code for changePage: 1 next, -1 previous, 0 first page,
	 * -2 keep the page reset to 0, -3 last page.
	 */
	private void selectSmileyTab(int pageRequest) {
		smileyMode = true;
		placesMode = false;
		objectsMode = false;
		symbolsMode = false;
		natureMode = false;
		reloadEmojis(pageRequest);
	}
	/**
	 * Sets only the nature flag, then reloads with the caller's request code.
	 */
	private void selectNatureTab(int pageRequest) {
		smileyMode = false;
		placesMode = false;
		objectsMode = false;
		symbolsMode = false;
		natureMode = true;
		reloadEmojis(pageRequest);
	}
	private void selectObjectsTab(int pageRequest) {
		smileyMode = false;
		placesMode = false;
		objectsMode = true;
		symbolsMode = false;
		natureMode = false;
		reloadEmojis(pageRequest);
	}
	private void selectPlacesTab(int pageRequest) {
		smileyMode = false;
		placesMode = true;
		objectsMode = false;
		symbolsMode = false;
		natureMode = false;
		reloadEmojis(pageRequest);
	}
	private void selectSymbolsTab(int pageRequest) {
		smileyMode = false;
		placesMode = false;
		objectsMode = false;
		symbolsMode = true;
		natureMode = false;
		reloadEmojis(pageRequest);
	}
	/**
	 * The pageIndex field is reset to 0 and the list and count are emptied,
	 * so the new category's names are appended fresh and the request code alone decides the page.
	 */
	private void reloadEmojis(int pageRequest) {
		// Resetting emojiCount to 0 together with clearing the list sends the next changePage down
		// its reload branch, so it cannot show the previous category's names.
		this.pageIndex = 0;
		emojiCount = 0;
		emojiList.clear();
		// Both arrows are reset to the plain white filter before the new category is shown.
		enablePreviousButton();
		enableNextButton();
		// Must follow the caller's flag changes, since the highlighted tab icon is chosen from the
		// flags.
		applyTabColors();
		changePage(pageRequest);
	}
	/**
	 * Lists all five asset folders in one background pass and then re-runs changePage with the
	 * same request code. The rerun finds the arrays filled, so later tab switches need no
	 * background work.
	 */
	private void loadEmojiAssets(final int pageRequest) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The five assignments run in order, so if one list call throws, the arrays
					// before it hold new names and the later ones keep their old values.
					smileyEmojiNames = getAssets().list("emoji/smiley");
					symbolEmojiNames = getAssets().list("emoji/symbols");
					placeEmojiNames = getAssets().list("emoji/places");
					objectEmojiNames = getAssets().list("emoji/objects");
					natureEmojiNames = getAssets().list("emoji/nature");
				} catch (final IOException e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the main thread after doInBackground, so it can safely change views.
				toggleProgressView(false);
				// Same request code as the first call; since reloadEmojis already reset pageIndex,
				// codes -2 and 0 leave page 0, while -3 lets showPage jump to the last page.
				changePage(pageRequest);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Called on the main thread before the background listing begins, paired with the
				// false call after it.
				toggleProgressView(true);
			}
		}.execute();
	}
	/**
	 * Fills the slots for pageIndex from emojiList and does nothing on an empty list. A stateIndex
	 * of -3 first moves pageIndex to the last page, (emojiCount - 1) / pageSize.
	 */
	private void showPage(int stateIndex) {
		if (emojiList.size() > 0) {
			int startProcess;
			if (stateIndex == -3) {
				pageIndex = (emojiCount - 1) / pageSize;
				Logger.log(tag, "page number:" + pageIndex);
			}
			// First list index of this page: page 0 starts at 0, page 2 at 24.
			startProcess = pageIndex * pageSize;
			// Refreshes the arrows before the slots are filled, using the pageIndex just set.
			updateNavigationState();
			// Each slot is filled only if its index exists. With 30 names on page 2, slots 1 to 6
			// get indices 24 to 29 and slots 7 to 12 stay as clearSlots left them.
			if (emojiList.size() > startProcess) {
				// The tag is set before the load starts, so a tap works even while the image is
				// still loading.
				stickerSlot1.setTag(emojiList.get(startProcess));
				// In the listener, onLoadingStarted shows this slot's spinner, and the
				// other callbacks hide it.
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess)), stickerSlot1,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress1Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress1Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress1Visible(false);
								// Retries the same URI once without a listener, so a second
								// failure shows no spinner and starts no further retry.
								// startProcess is assigned only once, which lets these listeners
								// capture it.
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess)),
										stickerSlot1);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress1Visible(false);
							}

						});
			}
			// Slots 2 to 12 repeat slot 1's steps at offsets 1 to 11, each with its own spinner
			// setter.
			if (emojiList.size() > startProcess + 1) {
				stickerSlot2.setTag(emojiList.get(startProcess + 1));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 1)),
						stickerSlot2, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress2Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress2Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress2Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 1)),
										stickerSlot2);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress2Visible(false);
							}

						});
			}
			// Slot 3 takes offset 2; on page 1 that is index 14.
			if (emojiList.size() > startProcess + 2) {
				stickerSlot3.setTag(emojiList.get(startProcess + 2));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 2)),
						stickerSlot3, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress3Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress3Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress3Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 2)),
										stickerSlot3);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress3Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 3) {
				stickerSlot4.setTag(emojiList.get(startProcess + 3));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 3)),
						stickerSlot4, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress4Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress4Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress4Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 3)),
										stickerSlot4);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress4Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 4) {
				stickerSlot5.setTag(emojiList.get(startProcess + 4));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 4)),
						stickerSlot5, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress5Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress5Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress5Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 4)),
										stickerSlot5);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress5Visible(false);
							}

						});
			}
			// Slot 6 takes offset 5, the last slot filled when a page holds only six names.
			if (emojiList.size() > startProcess + 5) {
				stickerSlot6.setTag(emojiList.get(startProcess + 5));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 5)),
						stickerSlot6, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress6Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress6Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress6Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 5)),
										stickerSlot6);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress6Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 6) {
				stickerSlot7.setTag(emojiList.get(startProcess + 6));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 6)),
						stickerSlot7, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress7Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress7Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress7Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 6)),
										stickerSlot7);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress7Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 7) {
				stickerSlot8.setTag(emojiList.get(startProcess + 7));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 7)),
						stickerSlot8, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress8Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress8Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress8Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 7)),
										stickerSlot8);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress8Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 8) {
				stickerSlot9.setTag(emojiList.get(startProcess + 8));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 8)),
						stickerSlot9, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress9Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress9Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress9Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 8)),
										stickerSlot9);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress9Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 9) {
				stickerSlot10.setTag(emojiList.get(startProcess + 9));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 9)),
						stickerSlot10, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress10Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress10Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress10Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 9)),
										stickerSlot10);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress10Visible(false);
							}

						});
			}
			if (emojiList.size() > startProcess + 10) {
				stickerSlot11.setTag(emojiList.get(startProcess + 10));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 10)),
						stickerSlot11, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress11Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress11Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress11Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 10)),
										stickerSlot11);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress11Visible(false);
							}

						});
			}
			// Slot 12 takes offset 11, so it is filled only on a full page; on page 1 that is
			// index 23.
			if (emojiList.size() > startProcess + 11) {
				stickerSlot12.setTag(emojiList.get(startProcess + 11));
				imageLoader.displayImage(UriUtils.assetUri(getActivityContext(), emojiFolder,
								emojiList.get(startProcess + 11)),
						stickerSlot12, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setSlotProgress12Visible(true);
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								setSlotProgress12Visible(false);
							}

							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								setSlotProgress12Visible(false);
								imageLoader.displayImage(UriUtils.assetUri(
										getActivityContext(), emojiFolder,
										emojiList.get(startProcess + 11)),
										stickerSlot12);
							}

							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {
								setSlotProgress12Visible(false);
							}

						});
			}
		}
	}
	/**
	 * ImageLoader is the library's process-wide singleton. onCreate calls this before initViews,
	 * whose reloadEmojis reaches clearSlots and showPage, both of which use imageLoader.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * Moves to the page named by the request code and shows it, filling emojiList from the cached
	 * name arrays when the current category is not loaded yet. Any exception is caught and logged,
	 * so a failed page change leaves the cleared slots empty.
	 */
	public void changePage(int pageToLoad) {
		try {
			clearSlots();
			// Codes 1, -1 and 0 change pageIndex here; -2 and -3 leave it, and showPage handles
			// -3.
			if (pageToLoad == 1) {
				pageIndex++;
			} else if (pageToLoad == -1) {
				pageIndex--;
			} else if (pageToLoad == 0) {
				pageIndex = 0;
			}
			// End of the requested page, exclusive: pageIndex 1 gives 12 + 12 = 24.
			int maxIndex = (pageIndex * pageSize) + pageSize;
			// The list already covers the whole page, so it is shown straight away.
			if (emojiList.size() >= maxIndex) {
				showPage(pageToLoad);
			} else if (emojiCount != 0 && emojiCount == emojiList.size()) {
				showPage(pageToLoad);
			} else {
				// Reached only when the list is not filled, which is right after reloadEmojis has
				// emptied it.
				if (smileyMode) {
					emojiFolder = "emoji/smiley/";
					// An empty cached array means the folders were not listed yet, so the
					// background task is started. This call then shows nothing, because the list
					// stays empty.
					if (smileyEmojiNames != null && smileyEmojiNames.length == 0) {
						loadEmojiAssets(pageToLoad);
					} else {
						// Names come from the array cached by loadEmojiAssets, in the order the
						// asset listing returned them.
						Collections.addAll(emojiList, smileyEmojiNames);
					}
				} else if (placesMode) {
					emojiFolder = "emoji/places/";
					if (placeEmojiNames != null && placeEmojiNames.length == 0) {
						loadEmojiAssets(pageToLoad);
					} else {
						Collections.addAll(emojiList, placeEmojiNames);
					}
				} else if (objectsMode) {
					emojiFolder = "emoji/objects/";
					if (objectEmojiNames != null
							&& objectEmojiNames.length == 0) {
						loadEmojiAssets(pageToLoad);
					} else {
						Collections.addAll(emojiList, objectEmojiNames);
					}
				} else if (symbolsMode) {
					emojiFolder = "emoji/symbols/";
					if (symbolEmojiNames != null
							&& symbolEmojiNames.length == 0) {
						loadEmojiAssets(pageToLoad);
					} else {
						Collections.addAll(emojiList, symbolEmojiNames);
					}
				} else if (natureMode) {
					emojiFolder = "emoji/nature/";
					if (natureEmojiNames != null
							&& natureEmojiNames.length == 0) {
						loadEmojiAssets(pageToLoad);
					} else {
						Collections.addAll(emojiList, natureEmojiNames);
					}
				}
				// Records the category size that the navigation math divides by; it stays 0 when
				// the background listing was started.
				emojiCount = emojiList.size();
				// Since emojiCount was just set to the list size, this is true whenever any names
				// were appended.
				if (emojiCount != 0 && emojiCount == emojiList.size()) {
					showPage(pageToLoad);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * GONE rather than INVISIBLE, so a hidden spinner takes no space in the slot's layout.
	 */
	public void setSlotProgress1Visible(boolean visible) {
		if (visible) {
			slotProgress1.setVisibility(View.VISIBLE);
		} else {
			slotProgress1.setVisibility(View.GONE);
		}
	}

	public void setSlotProgress2Visible(boolean show) {
		if (show) {
			slotProgress2.setVisibility(View.VISIBLE);
		} else {
			slotProgress2.setVisibility(View.GONE);
		}
	}

	public void setSlotProgress3Visible(boolean show) {
		if (show) {
			slotProgress3.setVisibility(View.VISIBLE);
		} else {
			slotProgress3.setVisibility(View.GONE);
		}
	}

	public void setSlotProgress4Visible(boolean show) {
		if (show) {
			slotProgress4.setVisibility(View.VISIBLE);
		} else {
			slotProgress4.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets both arrows to the plain white filter and colors the twelve spinners with the theme
	 * color stored in preferences.
	 */
	public void tintArrowsAndSpinners() {
		try {
			int defaultColor = Color.WHITE;
			nextButtonImage
					.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
			previousButtonImage.setColorFilter(defaultColor,
					PorterDuff.Mode.MULTIPLY);
			// Falls back to "#424242" when no theme color has been saved.
			String usedColor = CommonUtils.getStringPreference(getActivityContext(),
					"APP_COLOR_THEME", "#424242");
			// parseColor throws on a string it cannot read; the catch below logs it and the
			// spinners keep their default look.
			int themeColor = Color.parseColor(usedColor);
			// Multiply mode scales each spinner pixel by the theme color, so spinners are drawn in
			// its shades.
			slotProgress1.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress2.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress3.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress4.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress5.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress6.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress7.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress8.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress9.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress10.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress11.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
			slotProgress12.getIndeterminateDrawable().setColorFilter(themeColor,
					PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void setSlotProgress5Visible(boolean visible) {
		if (visible) {
			slotProgress5.setVisibility(View.VISIBLE);
		} else {
			slotProgress5.setVisibility(View.GONE);
		}
	}
	/**
	 * Highlights the tab of the current category and leaves the other four untinted.
	 */
	public void applyTabColors() {
		// White under MULTIPLY leaves each icon unchanged, so every tab is reset before one is
		// highlighted.
		int filterColor = Color.WHITE;
		smileyTabImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		symbolsTabImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		objectsTabImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		placesTabImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		natureTabImage.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		// The same preference and fallback as tintArrowsAndSpinners, so the selected tab matches
		// the spinners.
		String usedColor = CommonUtils.getStringPreference(getActivityContext(),
				"APP_COLOR_THEME", "#424242");
		int themeColor = Color.parseColor(usedColor);
		// The flags are checked in a fixed order, but only one is ever set, so exactly one tab is
		// highlighted after any select*Tab.
		if (smileyMode) {
			smileyTabImage.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		} else if (placesMode) {
			placesTabImage.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		} else if (objectsMode) {
			objectsTabImage.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		} else if (symbolsMode) {
			symbolsTabImage.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		} else if (natureMode) {
			natureTabImage.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		}
	}
	public void setSlotProgress6Visible(boolean visible) {
		if (visible) {
			slotProgress6.setVisibility(View.VISIBLE);
		} else {
			slotProgress6.setVisibility(View.GONE);
		}
	}
	// moves on to the first page of the next emoji category
	public void selectFirstPageOfTab() {
		// The categories cycle places, objects, symbols, nature, smiley and back to places. Each
		// step opens the next one at page 0 with request -2.
		if (placesMode) {
			Logger.log(tag, "places_emojis_loaded:");
			selectObjectsTab(-2);
		} else if (objectsMode) {
			Logger.log(tag, "objects_emojis_loaded:");
			selectSymbolsTab(-2);
		} else if (symbolsMode) {
			Logger.log(tag, "symbols_emojis_loaded:");
			selectNatureTab(-2);
		} else if (natureMode) {
			Logger.log(tag, "nature_emojis_loaded:");
			selectSmileyTab(-2);
		} else if (smileyMode) {
			Logger.log(tag, "smiley_emojis_loaded:");
			selectPlacesTab(-2);
		} else {
			// Reached only when no mode flag is set, where no next category exists, so the Next
			// arrow is dimmed.
			dimNextButton();
		}
	}
	public void setSlotProgress7Visible(boolean visible) {
		if (visible) {
			slotProgress7.setVisibility(View.VISIBLE);
		} else {
			slotProgress7.setVisibility(View.GONE);
		}
	}
	public void setSlotProgress8Visible(boolean visible) {
		if (visible) {
			slotProgress8.setVisibility(View.VISIBLE);
		} else {
			slotProgress8.setVisibility(View.GONE);
		}
	}
	public void setSlotProgress9Visible(boolean visible) {
		if (visible) {
			slotProgress9.setVisibility(View.VISIBLE);
		} else {
			slotProgress9.setVisibility(View.GONE);
		}
	}
	public void setSlotProgress10Visible(boolean visible) {
		if (visible) {
			slotProgress10.setVisibility(View.VISIBLE);
		} else {
			slotProgress10.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the progress view when any started activity returns, whatever the request or
		// result code.
		toggleProgressView(false);
	}
	/**
	 * The image loader must be set before initViews, which loads the first page; the ad layout and
	 * interstitial check are set up only when CommonUtils reports a network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		initImageLoader();
		initViews();
		if (CommonUtils.isNetworkAvailable(getActivityContext())) {
			setupAdLayout(R.id.adLayout);
			checkInterstitialAd();
		}
	}
	@Override
	public void onDestroy() {
		hideAdView(true);
		// Clearing first cancels the slots' pending image loads before their drawables are
		// released.
		clearSlots();
		// Runs before super.onDestroy while the slot fields are still bound.
		releaseImages();
		super.onDestroy();
	}
	public void setSlotProgress11Visible(boolean visible) {
		if (visible) {
			slotProgress11.setVisibility(View.VISIBLE);
		} else {
			slotProgress11.setVisibility(View.GONE);
		}
	}
	public void setSlotProgress12Visible(boolean visible) {
		if (visible) {
			slotProgress12.setVisibility(View.VISIBLE);
		} else {
			slotProgress12.setVisibility(View.GONE);
		}
	}
	// moves back to the last page of the previous emoji category
	public void selectLastPageOfTab() {
		// The reverse of selectFirstPageOfTab's cycle: places to smiley, smiley to nature, and so
		// on. Request -3 makes showPage open the category's last page.
		if (placesMode) {
			Logger.log(tag, "places_emojis_loaded:");
			selectSmileyTab(-3);
		} else if (objectsMode) {
			Logger.log(tag, "objects_emojis_loaded:");
			selectPlacesTab(-3);
		} else if (symbolsMode) {
			Logger.log(tag, "symbols_emojis_loaded:");
			selectObjectsTab(-3);
		} else if (natureMode) {
			Logger.log(tag, "nature_emojis_loaded:");
			selectSymbolsTab(-3);
		} else if (smileyMode) {
			Logger.log(tag, "smiley_emojis_loaded:");
			selectNatureTab(-3);
		} else {
			// With no mode flag set there is no previous category, so the Previous arrow is
			// dimmed.
			dimPreviousButton();
		}
	}
	/**
	 * Drops each slot's image three ways: bitmap, resource id 0, then drawable. Each pass has its
	 * own try, so if one throws the exception is logged and the next pass still runs.
	 */
	public void releaseImages() {
		try {
			stickerSlot1.setImageBitmap(null);
			stickerSlot2.setImageBitmap(null);
			stickerSlot3.setImageBitmap(null);
			stickerSlot4.setImageBitmap(null);
			stickerSlot5.setImageBitmap(null);
			stickerSlot6.setImageBitmap(null);
			stickerSlot7.setImageBitmap(null);
			stickerSlot8.setImageBitmap(null);
			stickerSlot9.setImageBitmap(null);
			stickerSlot10.setImageBitmap(null);
			stickerSlot11.setImageBitmap(null);
			stickerSlot12.setImageBitmap(null);
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Resource id 0 is not a valid resource, so this clears the transparent drawable that
		// clearSlots set.
		try {
			stickerSlot1.setImageResource(0);
			stickerSlot2.setImageResource(0);
			stickerSlot3.setImageResource(0);
			stickerSlot4.setImageResource(0);
			stickerSlot5.setImageResource(0);
			stickerSlot6.setImageResource(0);
			stickerSlot7.setImageResource(0);
			stickerSlot8.setImageResource(0);
			stickerSlot9.setImageResource(0);
			stickerSlot10.setImageResource(0);
			stickerSlot11.setImageResource(0);
			stickerSlot12.setImageResource(0);
		} catch (Exception e) {
			Logger.logException(e);
		}
		try {
			stickerSlot1.setImageDrawable(null);
			stickerSlot2.setImageDrawable(null);
			stickerSlot3.setImageDrawable(null);
			stickerSlot4.setImageDrawable(null);
			stickerSlot5.setImageDrawable(null);
			stickerSlot6.setImageDrawable(null);
			stickerSlot7.setImageDrawable(null);
			stickerSlot8.setImageDrawable(null);
			stickerSlot9.setImageDrawable(null);
			stickerSlot10.setImageDrawable(null);
			stickerSlot11.setImageDrawable(null);
			stickerSlot12.setImageDrawable(null);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * Package-private and assigned by initImageLoader; clearSlots and showPage use it to cancel
	 * and start slot loads.
	 */
	ImageLoader imageLoader;
}
