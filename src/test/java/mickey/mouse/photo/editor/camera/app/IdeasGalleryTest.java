/*
 * Tests the ideas gallery against a stub backend. grid() opens ideaGrid on a category and waits
 * for all six progress bars, tap() clicks a tile and returns the launched intent, and wall() opens
 * IdeaWall on that intent and waits for its loader. Images are checked by comparing the colour at
 * a view's centre with pixel (1, 1) of the image the backend serves, so the check assumes each
 * served image is a single colour. Downloads are expected in the app folder under the storage
 * root, and download() asserts that the folder holds exactly one file. When offline, the grid and
 * the wall must show the connection dialog instead.
 */
package mickey.mouse.photo.editor.camera.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import mickey.mouse.photo.editor.camera.app.Activity.SplashActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import mickey.mouse.photo.editor.camera.app.Idea.IdeaWall;
import mickey.mouse.photo.editor.camera.app.Idea.ideaGrid;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ideas gallery: the home screen's dialog, the grid of six and the one-image wall. */
@RunWith(RobolectricTestRunner.class)
public class IdeasGalleryTest {

    /**
     * The six image views and their six progress bars; await with BARS waits for every tile.
     */
    private static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] BARS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    private StubServer server;
    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestPhotos.backend(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPhotos.phoneStorage(app);
        // Where downloads are expected to land.
        folder = new File(RequestCodes.STORAGE_ROOT, "Mickey_Mouse");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the progress bars are gone. */
    private static void await(Activity activity, int... bars) throws InterruptedException {
        // Only GONE ends the wait; a bar left VISIBLE or INVISIBLE keeps it polling.
        TestPhotos.waitUntil(() -> Arrays.stream(bars).allMatch(bar -> activity.findViewById(bar).getVisibility() == View.GONE));
    }

    /** The colour in the middle of a view. */
    private static int shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Reads the centre pixel from a drawn snapshot of the view.
        return TestPhotos.shot(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The colour of the server's image n matches, within the loss of Glide's 16-bit decoding. */
    private void assertServed(String category, int n, int actual) throws Exception {
        int expected;
        // For n = 5 in love, this fetches /idea/love/1%20(5).jpg, the file named 1 (5).jpg,
        // straight from the backend.
        try (InputStream in = new URL(server.baseUrl() + "/idea/" + category + "/1%20(" + n + ").jpg").openStream()) {
            expected = BitmapFactory.decodeStream(in).getPixel(1, 1);
        }
        // Each of the four 8-bit channels (blue, green, red and alpha at shifts 0, 8, 16 and 24)
        // may differ by at most 8. For example, expected 0xFF3366CC and actual 0xFF3068C8 differ
        // by 4, 2, 3 and 0, so they pass.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 8);
        }
    }

    private ideaGrid grid(String category) throws Exception {
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class,
                new Intent(app, ideaGrid.class).putExtra("url_path", category)).setup().get();
        // All six bars must be gone, so every tile has finished loading before any check runs.
        await(grid, BARS);
        return grid;
    }

    private void page(ideaGrid grid, int button) throws Exception {
        grid.findViewById(button).performClick();
        // Paging reloads all six tiles, so the test waits on every bar again.
        await(grid, BARS);
    }

    private Intent tap(ideaGrid grid, int tile) {
        grid.findViewById(tile).performClick();
        // Returns the intent the tile started, taken off the shadow's queue.
        return shadowOf(grid).getNextStartedActivity();
    }

    private IdeaWall wall(Intent intent) throws Exception {
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
        await(wall, R.id.progress);
        return wall;
    }

    /** Clicks a download button; the one file in the app folder holds the server's image n. */
    private File download(IdeaWall wall, int button, String category, int n) throws Exception {
        wall.findViewById(button).performClick();
        await(wall, R.id.progress00);
        File[] files = folder.listFiles();
        // Any earlier file left in the folder would make this count fail.
        assertEquals(1, files.length);
        // The saved file must decode to the served image's colour, within the same tolerance.
        assertServed(category, n, BitmapFactory.decodeFile(files[0].getPath()).getPixel(1, 1));
        return files[0];
    }

    private void assertConnectionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.connection_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing matters: if no new dialog appears before the next call, the latest dialog is
        // this dismissed one and isShowing fails.
        dialog.dismiss();
    }

    @Test
    public void homeIdeasButtonsOpenTheDialogWhoseTopicsOpenTheGrid() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] topics = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] paths = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < topics.length; i++) {
            // Even rounds click img_ideas and odd rounds click imgWhatsDp; both must open the
            // topic dialog.
            home.findViewById(i % 2 == 0 ? R.id.img_ideas : R.id.imgWhatsDp).performClick();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(topics[i]).performClick();
            // Choosing a topic closes the dialog and opens the grid with that topic's path.
            assertFalse(dialog.isShowing());
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), opened.getComponent().getClassName());
            assertEquals(paths[i], opened.getStringExtra("url_path"));
        }
    }

    @Test
    public void gridShowsSixImagesAndPagesBySixWrappingAtTheEnds() throws Exception {
        ideaGrid grid = grid("love");
        for (int i = 0; i < 6; i++) {
            // Tile i shows backend image i + 1, since the backend numbers images from 1.
            assertServed("love", i + 1, shown(grid, IMAGES[i]));
        }
        page(grid, R.id.frm_next);
        for (int i = 0; i < 6; i++) {
            assertServed("love", i + 7, shown(grid, IMAGES[i]));
        }
        page(grid, R.id.frm_previous);
        assertServed("love", 1, shown(grid, R.id.image01));
        // Back from the first page: the last page of love's 90.
        page(grid, R.id.frm_previous);
        // Love has 90 images, which is 15 pages of six, so the last page starts at image 85.
        assertServed("love", 85, shown(grid, R.id.image01));
        // imgposition is the 1-based image number: 85 for the first tile here, and 6 for the sixth
        // tile on page one.
        assertEquals(85, tap(grid, R.id.frmImage01).getIntExtra("imgposition", 0));
        // On from the last page: the first again.
        page(grid, R.id.frm_next);
        assertServed("love", 1, shown(grid, R.id.image01));
        assertEquals(6, tap(grid, R.id.frmImage06).getIntExtra("imgposition", 0));
    }

    @Test
    public void eachCategoryWrapsAtItsOwnLastImage() throws Exception {
        String[] categories = {"English", "hug", "Hindi", "other"};
        // These are the last image numbers per category, and the sixth tile of the wrapped-to page
        // must carry them; for example, 144 is 24 full pages and 60 is 10.
        int[] last = {144, 144, 60, 90};
        for (int i = 0; i < categories.length; i++) {
            ideaGrid grid = grid(categories[i]);
            page(grid, R.id.frm_previous);
            assertEquals(last[i], tap(grid, R.id.frmImage06).getIntExtra("imgposition", 0));
        }
    }

    @Test
    public void tapOpensTheWallOnThatImageAndPreviousNextChangeIt() throws Exception {
        // Tile 3 on the first page opens the wall on image 3.
        Intent opened = tap(grid("hug"), R.id.frmImage03);
        assertEquals(IdeaWall.class.getName(), opened.getComponent().getClassName());
        IdeaWall wall = wall(opened);
        assertServed("hug", 3, shown(wall, R.id.imgFullPhoto));
        wall.findViewById(R.id.img_next).performClick();
        await(wall, R.id.progress);
        assertServed("hug", 4, shown(wall, R.id.imgFullPhoto));
        wall.findViewById(R.id.img_previous).performClick();
        // Two clicks before one wait step from image 4 back to image 2.
        wall.findViewById(R.id.img_previous).performClick();
        await(wall, R.id.progress);
        assertServed("hug", 2, shown(wall, R.id.imgFullPhoto));
        // Previous from the first image gives hug's last, 144, and next from there the first again.
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_previous).performClick();
        await(wall, R.id.progress);
        assertServed("hug", 144, shown(wall, R.id.imgFullPhoto));
        wall.findViewById(R.id.img_next).performClick();
        await(wall, R.id.progress);
        assertServed("hug", 1, shown(wall, R.id.imgFullPhoto));
    }

    @Test
    public void downloadSavesTheImageIntoTheAppFolderAndDeleteRemovesIt() throws Exception {
        IdeaWall wall = wall(tap(grid("English"), R.id.frmImage05));
        File saved = download(wall, R.id.frmDownload, "English", 5);
        // The saved name has fourteen digits, then the image number padded to two digits.
        assertTrue(saved.getName().matches("Mickey_Mouse_\\d{14}_05\\.jpg"));
        assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // A plain download starts no activity, unlike set-as and the action bar icon.
        assertNull(shadowOf(wall).getNextStartedActivity());
        // After saving, the download button gives way to delete, and deleting swaps them back.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());

        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved.exists());
        assertEquals(app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());

        // The server gone: the failure is told, no file is left and the download button stays.
        server.stop();
        // Set as wallpaper downloads first, so with the backend stopped it exercises the download
        // failure.
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        await(wall, R.id.progress00);
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder.listFiles().length);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
    }

    /**
     * With MediaScannerShadow installed, the attach intent's data must be the uri that this shadow
     * gives for the saved path.
     */
    @Test
    @Config(shadows = MediaScannerShadow.class)
    public void setAsDownloadsThenOpensTheAttachDataChooser() throws Exception {
        IdeaWall wall = wall(tap(grid("love"), R.id.frmImage02));
        File saved = download(wall, R.id.frmSetAsWallpaper, "love", 2);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(MediaScannerShadow.uri(saved.getPath()), attach.getData());
    }

    @Test
    public void actionBarDownloadIconDownloadsThenShares() throws Exception {
        IdeaWall wall = wall(tap(grid("Hindi"), R.id.frmImage06));
        File saved = download(wall, R.id.action_bar_icon_downloand, "Hindi", 6);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream uri must open through the content resolver and yield as many bytes as
        // the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(saved.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void offlineGridAndWallShowTheConnectionDialogAndTheDefaultServer() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types report DISCONNECTED, so the app sees no connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A null ideas_url makes the grid fall back to its default base address, which the tapped
        // intent then shows.
        CommonUtils.saveStringPreference(app, "ideas_url", null);
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class,
                new Intent(app, ideaGrid.class).putExtra("url_path", "love")).setup().get();
        assertConnectionDialog();
        Intent opened = tap(grid, R.id.frmImage01);
        // imgurl_name is the base plus the category path, ending right after 1%20(.
        assertEquals("http://images.example/idea/love/1%20(", opened.getStringExtra("imgurl_name"));
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, opened).setup().get();
        // The wall checks the connection when it opens as well as on each of its three buttons.
        assertConnectionDialog();
        for (int button : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            wall.findViewById(button).performClick();
            assertConnectionDialog();
        }
        // The folder may not exist when nothing was saved, and that counts as zero files.
        assertEquals(0, folder.exists() ? folder.listFiles().length : 0);
    }
}
