/*
 * Builds the sticker list from the launch extras and shows it as a three-column grid. onCreate
 * sets up the grid and adapter, then loadStickers walks the chosen folders recursively into
 * stickerPaths and passes that list to PhotoGridAdapter. A tap maps the cell's adapter position
 * back to the same index in stickerPaths, so the list must keep the order it was given to the
 * adapter in. The ACTION_LIST receiver is registered in onCreate and unregistered in onDestroy, so
 * it only lives as long as this screen.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import mickey.mouse.photo.editor.camera.app.adapter.PhotoGridAdapter;

/**
 * Grid of the stickers extracted from the sticker archive under ShareUtils.rootPath. The folders
 * come as extras "c1" to "c20" ("NO/NO/NO" marks an unused one); the kids button sends only
 * "sticker_type" "kid" and gets every sticker under the kids folder. A tap opens StikerEdit with
 * the sticker's path, and this screen stays open until StikerEdit sends ACTION_LIST.
 */
public class StickerList extends AdBaseActivity {
    RecyclerView stickerGrid;
    ImageView backImage;
    PhotoGridAdapter stickerAdapter;
    /**
     * Absolute file paths in display order; index i is the sticker shown at adapter position i.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Relative to ShareUtils.rootPath, which already ends in a separator, so the two are joined
     * directly.
     */
    String kidsFolder = "sticker/kids/";

    /**
     * Finishes this screen when the broadcast arrives, which closes the list once a sticker has
     * been used.
     */
    BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_LIST")) {
                finish();
            }
        }
    };

    /**
     * Cells are attached and reattached as the grid scrolls, so the tap listener is set on each
     * attach and reads the position the cell holds at tap time.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION comes back for a cell that is being removed or has no adapter position
            // yet; such taps are ignored.
            int position = stickerGrid.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                // A failure to start the editor, or an index that no longer exists in
                // stickerPaths, is logged and the tap is dropped.
                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stickerPaths.get(position));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    };

    private void registerListReceiver() {
        try {
            // A failed registration is only printed, and the screen then never closes on
            // ACTION_LIST.
            registerReceiver(listReceiver, new IntentFilter("ACTION_LIST"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterListReceiver() {
        try {
            // Unregistering a receiver that was never registered throws; the exception is caught
            // so onDestroy always completes.
            unregisterReceiver(listReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the files of the folder, and of its subfolders, in name order. A missing folder adds
     * nothing.
     */
    private void addStickers(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // Files sort by path name as text, so "10.png" comes before "2.png".
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Depth first: a subfolder's stickers are inserted where the subfolder falls in
                // the name order.
                addStickers(file);
            } else {
                stickerPaths.add(file.getAbsolutePath());
            }
        }
    }

    private void loadStickers() {
        // Cleared first so a second call doesn't add duplicates.
        stickerPaths.clear();
        // Written this way round so a missing "sticker_type" extra (null) selects the folder
        // branch.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            addStickers(new File(ShareUtils.rootPath + kidsFolder));
        } else {
            // Only c1 to c20 are read; with c1 and c3 set and c2 missing, the stickers of c1 come
            // first, then those of c3.
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    addStickers(new File(ShareUtils.rootPath + folder));
                }
            }
        }
        Logger.log(logTag, "stickers: " + stickerPaths.size());
        stickerAdapter.setPaths(stickerPaths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        registerListReceiver();

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stickerGrid = (RecyclerView) findViewById(R.id.recyclerViewSticker);
        // Three columns.
        stickerGrid.setLayoutManager(new GridLayoutManager(this, 3));
        stickerAdapter = new PhotoGridAdapter(this);
        stickerGrid.setAdapter(stickerAdapter);
        // Tap listeners are added on attach rather than in the adapter, so this screen decides
        // what a tap does.
        stickerGrid.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(stickerClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // Must run after setAdapter above, because loadStickers hands its list to stickerAdapter.
        loadStickers();

        // Ads are set up only when a network is available.
        if (CommonUtils.isNetworkAvailable(getActivityContext())) {
            setupAdLayout(R.id.adLayout);
            checkInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerListReceiver in onCreate.
        unregisterListReceiver();
    }
}
