/*
 * Drives the photo editor screen. It takes a picture path in the needAddEffectFire extra, scales a
 * copy into its viewer, lays GIF filters and icons over it and renders them to a video. Tests
 * reach it either from the home screen's picture selector or directly through openEditor. They
 * pick list entries through popup menus and TestSupport.tap, and poll with waitFor while downloads
 * or rendering run in the background. Remote filters come from a fake network that records the
 * requested links, and rendered videos are checked with ffprobe and grabbed frames.
 */
package filter.makerpicapp.com.imagefilterapp;

import static filter.makerpicapp.com.imagefilterapp.TestSupport.grantStorage;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.picture;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.runForResult;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.tap;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.Ads;
import unnamed.FilterItem;
import unnamed.PrefsStore;
import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

    @Before
    public void setUp() {
        // Pictures added with addImage are found through this provider.
        TestSupport.MediaStoreProvider.install();
    }

    private static MainActivity openEditor(File picture) {
        // Builds the editor straight from the extra, skipping the home screen.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needAddEffectFire", picture.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Opens the popup behind button. A nonzero item is clicked through the menu's listener and the
     * looper drained; 0 leaves the menu unclicked.
     */
    private static PopupMenu openMenu(MainActivity editor, int button, int item) {
        editor.findViewById(button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (item != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return menu;
    }

    @Test
    public void pictureFromHomeSelectorIsScaledIntoTheViewer() throws Exception {
        // Granted first, so the home button goes straight to the selector instead of asking.
        grantStorage();
        File source = picture(300, 101);
        TestSupport.MediaStoreProvider.addImage(source.getPath());
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.iv_add_effects).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The home screen and the editor's later pick both use request code 66 for the selector.
        assertEquals(66, request.requestCode);

        // Completes the selector with the one picture in the fake store.
        TestSupport.pickFirstPicture(home, request);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(source.getPath(), opened.getStringExtra("needAddEffectFire"));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 300x101 in a 320 px wide viewer: 320 x 107, rounded up to even
        assertEquals(320, editor.viewWidth);
        // 101 × 320 / 300 ≈ 107.7, kept as 107 before the even step gives 108.
        assertEquals(108, editor.viewHeight);
        assertEquals(source.getPath(), editor.imagePath);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding only the bounds reads the scaled copy's size without loading its pixels.
        BitmapFactory.decodeFile(editor.outputPath, size);
        assertEquals(320, size.outWidth);
        assertEquals(108, size.outHeight);
        assertNotNull(editor.viewerImage.getDrawable());
        // The save action appears once a picture has loaded.
        assertEquals(View.VISIBLE, editor.saveText.getVisibility());
    }

    @Test
    public void getImageAsksPermissionThenLoadsGalleryPickAndEmptyResultToasts() throws Exception {
        MainActivity editor = openEditor(picture(200, 200));
        String firstCopy = editor.outputPath;
        editor.getImageButton.performClick();
        // Without storage permission, the first tap only starts the permission request, code 1002.
        assertEquals("only the permission is asked for", 1002, shadowOf(editor).getNextStartedActivityForResult().requestCode);

        grantStorage();
        // The grant is delivered by hand; the editor then opens its chooser with code 1001.
        editor.onRequestPermissionsResult(1002, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        // A second null confirms the grant opened a single chooser.
        assertNull("one chooser", shadowOf(editor).getNextStartedActivityForResult());
        File picked = picture(100, 300);
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(TestSupport.MediaStoreProvider.addImage(picked.getPath())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked.getPath(), editor.imagePath);
        // Loading a new picture deletes the scaled copy of the previous one.
        assertFalse("the old scaled copy is deleted", new File(firstCopy).exists());

        // With permission now held, the same button opens the selector, code 66.
        editor.getImageButton.performClick();
        ShadowActivity.IntentForResult selector = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(66, selector.requestCode);
        // An empty outputList means nothing was chosen, and the editor shows a toast.
        shadowOf(editor).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", new ArrayList<String>()));
        assertEquals(editor.getString(R.string.can_not_get_this_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterAndIconMenusShowListsAndOverlays() throws Exception {
        MainActivity editor = openEditor(picture(400, 300));
        // Item 0 opens the filter menu without choosing a category.
        PopupMenu filterMenu = openMenu(editor, R.id.btFilter, 0);
        assertEquals("Default", filterMenu.getMenu().getItem(0).getTitle());
        assertEquals("Happy", filterMenu.getMenu().getItem(1).getTitle());
        // The filter list's adapter goes into the shared recycler view.
        assertEquals(editor.filterAdapter, editor.recyclerView.getAdapter());

        tap(editor.recyclerView, 0);
        assertEquals("default-fire/default-20.gif", editor.filterPath);
        assertNotNull(editor.filterImage.getDrawable());
        RelativeLayout.LayoutParams filterSize = (RelativeLayout.LayoutParams) editor.filterImage.getLayoutParams();
        // A filter without the ratio flag stretches over the whole viewer: 400x300 scaled to 320
        // wide gives 320x240.
        assertEquals(320, filterSize.width);
        assertEquals(240, filterSize.height);

        // an item that keeps its ratio gets a square of the smaller side
        editor.filterList.set(1, new FilterItem("square.gif", "default-fire/default-1.gif", "default-fire/thumb/default-1.gif", true));
        tap(editor.recyclerView, 1);
        filterSize = (RelativeLayout.LayoutParams) editor.filterImage.getLayoutParams();
        assertEquals(240, filterSize.width);
        assertEquals(240, filterSize.height);

        // The icon list takes over the same recycler view.
        PopupMenu iconMenu = openMenu(editor, R.id.btIcon, 0);
        assertEquals("Holiday", iconMenu.getMenu().getItem(1).getTitle());
        assertEquals(editor.iconAdapter, editor.recyclerView.getAdapter());
        tap(editor.recyclerView, 2);
        assertEquals("icon-fire/default-icon/default-icon-10.gif", editor.iconPath);
        assertNotNull(editor.iconImage.getDrawable());
        RelativeLayout.LayoutParams iconSize = (RelativeLayout.LayoutParams) editor.iconImage.getLayoutParams();
        // Icons get a fixed width of 80 px and are pinned to the viewer's top right corner by the
        // two alignment rules.
        assertEquals(80, iconSize.width);
        assertEquals(R.id.ivViewer, iconSize.getRules()[RelativeLayout.ALIGN_RIGHT]);
        assertEquals(R.id.ivViewer, iconSize.getRules()[RelativeLayout.ALIGN_TOP]);

        // Hide clears only the overlay of the list on screen
        editor.hideText.performClick();
        assertEquals("", editor.iconPath);
        assertNull(editor.iconImage.getDrawable());
        assertNotNull(editor.filterImage.getDrawable());
    }

    @Test
    public void remoteFilterIsDownloadedOnceAndRemembered() throws Exception {
        // served maps links to bytes to return, and asked records every link requested.
        TestSupport.FakeNetwork network = TestSupport.FakeNetwork.install();
        // A bundled GIF stands in for the remote file, so the stored file's size can be compared
        // with its byte count.
        byte[] gif = java.nio.file.Files.readAllBytes(new File("src/main/assets/default-fire/default-5.gif").toPath());
        String link = "https://media.fire-assets.example/uploads/fire/other-fire/other-3.gif";
        network.served.put(link, gif);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("needAddEffectFire", picture(400, 300).getPath())).setup();
        MainActivity editor = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Selects the Happy category; its entry 13 is the remote other-3 link.
        openMenu(editor, R.id.btFilter, R.id.filterHappy);

        tap(editor.recyclerView, 13);
        // The download runs in the background, so the test waits until the link was requested and
        // the GIF is shown.
        waitFor(() -> !network.asked.isEmpty() && editor.filterImage.getDrawable() != null);
        // Downloads are stored under the storage path as Filter_ plus the link's file name.
        File stored = new File(StorageUtils.getStoragePath(editor), "Filter_other-3.gif");
        assertEquals(stored.getPath(), editor.filterPath);
        assertEquals(gif.length, stored.length());
        // downloadedData maps the link to its local file.
        assertEquals(stored.getPath(), editor.downloadedData.getString(link));

        // A second tap uses the stored file, so asked stays at one request.
        tap(editor.recyclerView, 13);
        assertEquals(1, network.asked.size());
        // Pausing writes the download map to the data_downloaded preference.
        controller.pause();
        assertTrue(PrefsStore.getString(editor, "data_downloaded").contains("Filter_other-3.gif"));
    }

    @Test
    public void failedDownloadRestoresRatioClearsOverlaysAndToasts() throws Exception {
        TestSupport.FakeNetwork network = TestSupport.FakeNetwork.install();
        MainActivity editor = openEditor(picture(400, 300));
        openMenu(editor, R.id.btIcon, 0);
        // An icon is placed first, so the test can see the failed download clear it too.
        tap(editor.recyclerView, 0);
        openMenu(editor, R.id.btFilter, R.id.filterHappy);
        // Entry 0 becomes a keep-ratio item whose link the fake network does not serve.
        editor.filterList.set(0, new FilterItem("other-0.gif", "https://media.fire-assets.example/x.gif", "other-fire/thumb/other-0.gif", true));
        tap(editor.recyclerView, 0);
        // Before the download fails, the item is already sized as a 240 px square.
        assertEquals("picked as a square", 240, editor.filterImage.getLayoutParams().width);

        waitFor(() -> !network.asked.isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please connect internet"));
        // On failure fitToBounds is false again, both overlays are cleared and a toast asks for an
        // internet connection.
        assertFalse(editor.fitToBounds);
        assertEquals("", editor.filterPath);
        assertEquals("", editor.iconPath);
        assertNull(editor.filterImage.getDrawable());
        assertNull(editor.iconImage.getDrawable());
    }

    @Test
    public void cropReloadsTheCroppedPictureAndKeepsTheSource() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        empty.cropButton.performClick();
        // Without a picture, Crop starts nothing.
        assertNull("nothing to crop without a picture", shadowOf(empty).getNextStartedActivityForResult());

        File source = picture(400, 300);
        MainActivity editor = openEditor(source);
        editor.cropButton.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        String before = editor.outputPath;
        // The editor starts the crop with code 203; runForResult plays CropImageActivity and feeds
        // its result back.
        runForResult(editor, crop, CropImageActivity.class);
        // Cropping writes a new scaled copy while imagePath still names the original.
        assertTrue(!before.equals(editor.outputPath) && new File(editor.outputPath).exists());
        assertEquals(source.getPath(), editor.imagePath);
    }

    @Test
    public void saveRendersTheVideoAndOpensDetail() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        empty.saveText.performClick();
        // Without a picture, Save does nothing, not even a toast.
        assertNull("nothing happens without a picture", ShadowToast.getTextOfLatestToast());

        MainActivity editor = openEditor(picture(300, 101));
        editor.saveText.performClick();
        // With a picture but no overlay, Save refuses with a toast.
        assertEquals("Please, Choose filter or icon !", ShadowToast.getTextOfLatestToast());

        openMenu(editor, R.id.btFilter, 0);
        tap(editor.recyclerView, 3);
        openMenu(editor, R.id.btIcon, 0);
        tap(editor.recyclerView, 1);
        editor.saveText.performClick();
        // Rendering runs in the background; the poll waits for the detail screen to start.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent detail = shadowOf(editor).getNextStartedActivity();
        assertEquals(DetailVideoActivity.class.getName(), detail.getComponent().getClassName());
        String video = detail.getStringExtra("url_video");
        assertEquals(editor.videoPath, video);
        // The video keeps the 320x108 viewer size and lasts 5 s.
        assertEquals("320,108", TestSupport.probe("stream=width,height", video));
        assertEquals("5.000000", TestSupport.probe("format=duration", video));
        android.graphics.Bitmap shot = TestSupport.frame(video);
        // (310, 104) lies at the bottom right of the 320x108 frame; (280, 40) lies near its top
        // right, where the 80 px icon sits.
        assertTrue("the filter's band over the blue half", android.graphics.Color.red(shot.getPixel(310, 104)) > 200);
        assertTrue("the icon in the top right corner", android.graphics.Color.green(shot.getPixel(280, 40)) > 200);
        assertFalse(editor.progressDialog.isShowing());
    }

    @Test
    public void loopBoxLoopsTheOverlaysOrPlaysThemOnce() throws Exception {
        // a remote filter GIF of 0.4 s: lime, then blue from 0.2 s on
        File gif = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "blink.gif");
        // 0.4 s at 5 fps is two frames, lime at 0 s and blue at 0.2 s; -loop 0 sets the GIF to
        // repeat forever.
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=lime:s=32x32:r=5:d=0.4,drawbox=enable='gte(t,0.2)':color=blue:t=fill",
                "-loop", "0", gif.getPath());
        TestSupport.FakeNetwork network = TestSupport.FakeNetwork.install();
        network.served.put("https://media.fire-assets.example/uploads/fire/other-fire/other-3.gif", java.nio.file.Files.readAllBytes(gif.toPath()));
        MainActivity editor = openEditor(picture(300, 101));
        openMenu(editor, R.id.btFilter, R.id.filterHappy);
        tap(editor.recyclerView, 13);
        waitFor(() -> editor.filterImage.getDrawable() != null);

        for (boolean loop : new boolean[]{false, true}) {
            // Each pass renders a fresh video, first with the box unchecked, then checked.
            editor.loopCheckBox.setChecked(loop);
            editor.saveText.performClick();
            waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
            // at half a second a looping GIF is in its lime part again; played once it stays blue
            int pixel = TestSupport.frame(shadowOf(editor).getNextStartedActivity().getStringExtra("url_video")).getPixel(160, 54);
            // Looping, 0.5 s is 0.1 s into the second 0.4 s cycle, so the frame is lime. Played
            // once, the last frame stays, so it is blue.
            assertEquals("loop " + loop, loop, android.graphics.Color.green(pixel) > 200);
            assertEquals("loop " + loop, !loop, android.graphics.Color.blue(pixel) > 120);
        }
    }

    @Test
    public void likeOpensTheStoreUnlikeHidesAndEveryFifteenthPickShowsAnAd() throws Exception {
        MainActivity editor = openEditor(picture(400, 300));
        editor.likeImage.performClick();
        // Like opens the store page for this package.
        assertEquals("market://details?id=" + editor.getPackageName(), shadowOf(editor).getNextStartedActivity().getDataString());
        editor.unlikeImage.performClick();
        // Unlike hides both buttons.
        assertEquals(View.GONE, editor.likeImage.getVisibility());
        assertEquals(View.GONE, editor.unlikeImage.getVisibility());

        // Only the change in the shared counter is checked, so earlier tests do not matter.
        int shown = Ads.interstitialsShown;
        for (int i = 0; i < 14; i++) {
            // Fourteen taps over entries 0 to 2 show no ad.
            tap(editor.recyclerView, i % 3);
        }
        assertEquals(shown, Ads.interstitialsShown);
        openMenu(editor, R.id.btIcon, 0);
        // The fifteenth pick, counted across the filter and icon lists, shows one.
        tap(editor.recyclerView, 0);
        assertEquals(shown + 1, Ads.interstitialsShown);
    }
}
