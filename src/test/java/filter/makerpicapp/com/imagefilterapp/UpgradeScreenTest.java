/*
 * Tests the upgrade screen, which fits a picture into a fixed-size frame, previews a colour-keyed
 * video effect over it and renders both into a video. open() starts the screen with the extras
 * home sends, a cropped copy and the base picture, and small helpers read back the shown bitmap,
 * the effect preview and the effect list. Effect clips are either taken from bundled resources
 * into the app dir or downloaded through the fake Volley queue; loading finishes asynchronously,
 * so tests poll with waitFor. The save test checks its output with ffprobe and ffmpeg, which must
 * be installed where the tests run.
 */
package filter.makerpicapp.com.imagefilterapp;

import static filter.makerpicapp.com.imagefilterapp.TestSupport.grantStorage;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.pickFirstPicture;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.picture;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.runForResult;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.tap;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alphamovie.lib.AlphaMovieView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.Ads;
import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
    /**
     * The last path segment is the name the download is stored under in the app dir.
     */
    private static final String REMOTE = "https://media.fire-assets.example/uploads/fire/effects/effect_sparks.mp4";
    private File base;

    @Before
    public void setUp() throws Exception {
        TestSupport.MediaStoreProvider.install();
        // A fresh 300x100 picture, red on the left and blue on the right, for each test; colour
        // checks below depend on that split.
        base = picture(300, 100);
    }

    /** The upgrade screen as Home opens it: the cropped picture and the base picture. */
    private ActivityController<MainUpgradeActivity> open() throws Exception {
        File cropped = picture(200, 200);
        // The 200x200 picture only supplies a temp file and is then overwritten with the base
        // bytes, so both extras point at identical 300x100 content.
        Files.copy(base.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent().putExtra("upgradeImageFire", cropped.getPath()).putExtra("baseImagePathFire", base.getPath());
        ActivityController<MainUpgradeActivity> controller = Robolectric.buildActivity(MainUpgradeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Bitmap shown(Activity screen) {
        // Assumes the viewer holds a BitmapDrawable; the cast fails before anything is shown.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivViewer)).getDrawable()).getBitmap();
    }

    private static AlphaMovieView preview(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.rlAlphaView);
        // Null until an effect has loaded; the preview is looked for as the container's first
        // child.
        return container.getChildCount() == 0 ? null : (AlphaMovieView) container.getChildAt(0);
    }

    private static RecyclerView effects(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static void later(int millis) {
        // idleFor moves the looper clock forward so delayed posts run; the ratio and HD changes
        // only appear once the clock has moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void homeUpgradeGoesThroughSelectorAndCropperToAFramedPicture() throws Exception {
        grantStorage();
        TestSupport.MediaStoreProvider.addImage(base.getPath());
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.ic_effect_upgrade).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The upgrade button goes to the picture selector with code 1002, and the chosen picture
        // then goes to the cropper with code 203.
        assertEquals(1002, pick.requestCode);
        pickFirstPicture(home, pick);

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        runForResult(home, crop, CropImageActivity.class);
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(MainUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(base.getPath(), upgrade.getStringExtra("baseImagePathFire"));

        MainUpgradeActivity screen = Robolectric.buildActivity(MainUpgradeActivity.class, upgrade).setup().get();
        Bitmap framed = shown(screen);
        assertEquals(640, framed.getWidth());
        assertEquals(360, framed.getHeight());
        // the 300x100 picture fills the width (640x213) at y 73, over its stretched copy
        assertTrue(Color.red(framed.getPixel(100, 180)) > 200 && Color.blue(framed.getPixel(540, 180)) > 200);
    }

    @Test
    public void bundledEffectIsExtractedOnceAndPreviewedWithItsKey() throws Exception {
        MainUpgradeActivity screen = open().get();
        // Three effects: tests use 0 as a bundled clip and 2 as a downloaded one.
        assertEquals(3, effects(screen).getAdapter().getItemCount());
        tap(effects(screen), 0);
        waitFor(() -> preview(screen) != null);
        // The bundled clip is written to the app dir under this name before the preview plays it.
        File clip = new File(StorageUtils.getAppDir(screen), "effect_fire.mp4");
        assertTrue(clip.length() > 0);
        assertEquals(Uri.fromFile(clip), preview(screen).videoUri);
        // The preview removes green from the clip and is given alpha 0.6.
        assertEquals(Color.GREEN, preview(screen).keyColor);
        assertEquals(0.6f, preview(screen).keyAlpha, 0);

        long extracted = clip.lastModified();
        tap(effects(screen), 1);
        tap(effects(screen), 0);
        // The same modification time after picking again shows the clip is extracted only once and
        // then reused.
        assertEquals(extracted, clip.lastModified());
        assertEquals(Uri.fromFile(clip), preview(screen).videoUri);

        AlphaMovieView before = preview(screen);
        int shown = Ads.interstitialsShown;
        // With the active count set to 14, the next tap is the 15th pick, which shows an
        // interstitial and leaves the old preview in place.
        FilterApplication.getInstance().setActiveCount(14);
        tap(effects(screen), 1);
        assertEquals(shown + 1, Ads.interstitialsShown);
        assertSame("the 15th pick shows an ad instead", before, preview(screen));
    }

    @Test
    public void remoteEffectIsDownloadedRememberedAndFetchedAgainWhenGone() throws Exception {
        TestSupport.FakeNetwork network = TestSupport.FakeNetwork.install();
        // Serving a real clip from the resources gives the preview something it can play and a
        // known length to compare.
        byte[] clip = Files.readAllBytes(new File("src/main/res/raw/effect_smoke.mp4").toPath());
        network.served.put(REMOTE, clip);
        ActivityController<MainUpgradeActivity> controller = open();
        MainUpgradeActivity screen = controller.get();
        tap(effects(screen), 2);
        waitFor(() -> preview(screen) != null);
        File stored = new File(StorageUtils.getAppDir(screen), "effect_sparks.mp4");
        assertEquals(clip.length, stored.length());
        assertEquals(Uri.fromFile(stored), preview(screen).videoUri);
        // Destroying the first screen makes the next open() a fresh instance, so any reuse has to
        // come from the stored file.
        controller.pause().stop().destroy();

        MainUpgradeActivity again = open().get();
        tap(effects(again), 2);
        assertEquals("the remembered file is used", 1, network.asked.size());
        assertEquals(Uri.fromFile(stored), preview(again).videoUri);

        // Deleting the stored file forces the next pick to download again, which the asked count
        // and the file's return confirm.
        assertTrue(stored.delete());
        tap(effects(again), 2);
        waitFor(() -> network.asked.size() == 2 && stored.exists());
    }

    @Test
    public void ratioSwitchAndHdCheckboxSetTheVideoSize() throws Exception {
        MainUpgradeActivity screen = open().get();
        View ratio = screen.findViewById(R.id.switchRatio);
        android.widget.CheckBox hd = screen.findViewById(R.id.cbHDVideo);

        ratio.performClick();
        later(250);
        // Sizes traced through the clicks: the frame stays 640 wide, HD doubles it to 1280x720,
        // the ratio switch makes it 960x960, and turning HD off halves that to 480x480.
        assertEquals(640, shown(screen).getWidth());
        hd.setChecked(true);
        later(350);
        assertEquals(1280, shown(screen).getWidth());
        assertEquals(720, shown(screen).getHeight());
        ratio.performClick();
        later(250);
        assertEquals(960, shown(screen).getWidth());
        assertEquals(960, shown(screen).getHeight());
        hd.setChecked(false);
        later(350);
        assertEquals(480, shown(screen).getWidth());
        assertEquals(480, shown(screen).getHeight());
    }

    @Test
    public void cropStartsFromTheBaseAndSelectImageFramesANewPicture() throws Exception {
        grantStorage();
        MainUpgradeActivity screen = open().get();
        screen.findViewById(R.id.btCrop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper is given the base file as its source, not the cropped copy.
        assertEquals(Uri.fromFile(base), crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));

        File other = picture(100, 300);
        TestSupport.MediaStoreProvider.addImage(other.getPath());
        screen.findViewById(R.id.btSelectImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Select Image asks with code 66, and its pick then goes through the cropper before it is
        // framed.
        assertEquals(66, pick.requestCode);
        pickFirstPicture(screen, pick);
        runForResult(screen, shadowOf(screen).getNextStartedActivityForResult(), CropImageActivity.class);
        // 100x300 fitted into 640x360: 120x360
        assertEquals(640, shown(screen).getWidth());
        assertEquals(360, shown(screen).getHeight());
        // The 120-wide fitted picture is centred at x 260 to 380 with its colours splitting at
        // 320, so x 300 is red and x 340 is blue.
        assertTrue(Color.red(shown(screen).getPixel(300, 100)) > 200 && Color.blue(shown(screen).getPixel(340, 100)) > 200);

        assertTrue(other.delete());
        // The newly picked picture is now the base, so once it is deleted the crop button refuses
        // with a toast.
        screen.findViewById(R.id.btCrop).performClick();
        assertEquals("you were delete base file !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRendersTheEffectOverThePictureAndOpensDetail() throws Exception {
        // Built with no extras, the screen has no picture, and save refuses before checking for an
        // effect.
        MainUpgradeActivity empty = Robolectric.buildActivity(MainUpgradeActivity.class).setup().get();
        empty.findViewById(R.id.tvSave).performClick();
        assertEquals("Please, Choose Image !", ShadowToast.getTextOfLatestToast());

        MainUpgradeActivity screen = open().get();
        screen.findViewById(R.id.tvSave).performClick();
        assertEquals("Please, Choose effect !", ShadowToast.getTextOfLatestToast());

        tap(effects(screen), 0);
        waitFor(() -> preview(screen) != null);
        screen.findViewById(R.id.tvSave).performClick();
        // Rendering is asynchronous; peek leaves the started intent in place, so
        // getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailVideoActivity.class.getName(), detail.getComponent().getClassName());
        String video = detail.getStringExtra("url_video");
        // The rendered video keeps the 640x360 frame size.
        assertEquals("640,360", TestSupport.probe("stream=width,height", video));
        // The frame is taken at half a second, so the checks below look at the clip while it is
        // playing.
        Bitmap shot = TestSupport.frame(video);
        assertTrue("the clip's shape", Color.red(shot.getPixel(400, 200)) > 200 && Color.blue(shot.getPixel(400, 200)) < 60);
        assertTrue("its green keyed out over the picture", Color.blue(shot.getPixel(600, 50)) > 200 && Color.green(shot.getPixel(600, 50)) < 60);
    }
}
