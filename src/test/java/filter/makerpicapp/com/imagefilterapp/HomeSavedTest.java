/*
 * Drives the home screen under Robolectric through three user paths: listing saved videos and
 * playing one, the links for more apps and for rating, and the storage-permission request that
 * leads through a gallery pick to the editor. Each test builds the home activity with home(),
 * which idles the main looper so work posted during startup has run before anything is asserted.
 * setUp swaps in the fake media store, so every content query the screens make reads only rows a
 * test added. Activities the screens start are read back from the shadow and then built by hand
 * from the captured intent, which chains one screen into the next.
 */
package filter.makerpicapp.com.imagefilterapp;

import static filter.makerpicapp.com.imagefilterapp.TestSupport.grantStorage;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.activity.MySavedActivity;
import filter.makerpicapp.com.imagefilterapp.activity.PlayVideoSavedActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeSavedTest {

    @Before
    public void setUp() {
        // Installing clears the static image and audio rows, so rows added by an earlier test
        // never show up in this test's queries.
        TestSupport.MediaStoreProvider.install();
    }

    private static SplashActivity home() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the main looper's queued messages lets anything the activity posted during
        // create, start and resume finish before the caller inspects lists or started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void savedVideosAreListedShownInAGridAndPlayed() throws Exception {
        grantStorage();
        // The video files must exist before home() builds the activity, because the home screen
        // reads the folder while it starts up.
        File folder = new File(StorageUtils.getVideoFolder(RuntimeEnvironment.getApplication()));
        // Five files go in but only four are expected below, so the list leaves out the ".temp"
        // one.
        for (String name : new String[]{"1.mp4", "2.mp4", "3.mp4", "4.mp4", "5.temp.mp4"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        new File(StorageUtils.getStoragePath(RuntimeEnvironment.getApplication())).mkdirs();
        SplashActivity home = home();
        // Both counts are checked, so the paths list and the adapter that shows them must stay in
        // step.
        assertEquals(4, home.savedPaths.size());
        assertEquals(4, home.savedAdapter.getItemCount());

        // The see-all click only records an intent on the shadow; the saved screen is then built
        // from that intent, so it gets whatever extras home put in.
        home.seeAllView.performClick();
        Intent seeAll = shadowOf(home).getNextStartedActivity();
        MySavedActivity saved = Robolectric.buildActivity(MySavedActivity.class, seeAll).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = saved.recyclerView;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Expected left, top, right and bottom offsets that the grid's first item decoration gives
        // the first four cells of the three-column grid; the fourth cell starts the second row and
        // is the only one with a top of 0.
        int[][] offsets = {{10, 10, 3, 10}, {7, 10, 6, 10}, {4, 10, 10, 10}, {10, 0, 3, 10}};
        for (int i = 0; i < 4; i++) {
            Rect rect = new Rect();
            // A fresh State is passed because the decoration is queried directly instead of
            // through a layout pass.
            grid.getItemDecorationAt(0).getItemOffsets(rect, grid.getChildAt(i), grid, new RecyclerView.State());
            assertEquals(new Rect(offsets[i][0], offsets[i][1], offsets[i][2], offsets[i][3]), rect);
        }

        // Clicking the second cell must send savedPaths.get(1), so the grid keeps the same order
        // as the home list.
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(saved).getNextStartedActivity();
        String path = play.getStringExtra("link_video");
        assertEquals(home.savedPaths.get(1), path);
        PlayVideoSavedActivity player = Robolectric.buildActivity(PlayVideoSavedActivity.class, play).setup().get();
        assertEquals(path, shadowOf(player.videoView).getVideoPath());
        // A real MediaPlayer goes to the prepared listener, so the test can read back the looping
        // flag the listener sets on it.
        MediaPlayer mp = new MediaPlayer();
        player.mediaController.setMediaPlayer(player.videoView);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());
        player.shareButton.performClick();
        // The share click starts a chooser, and the send intent sits inside it as EXTRA_INTENT;
        // its stream is a file URI for the same path that was played.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Back is delivered straight to onKeyDown, and a key-down on its own is enough to finish
        // the player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageAndRateFallsBackToHttps() {
        SplashActivity home = home();
        // Each click only records the intent it starts; getNextStartedActivity takes it off the
        // shadow, so the next read sees the following start.
        home.moreAppIcon.performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", shadowOf(home).getNextStartedActivity().getDataString());
        home.rateAppIcon.performClick();
        // Rating first tries a market-scheme URI built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        // nothing handles market: on this device, a browser handles https
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market intent now fails and the rate click has to fall back to this https intent.
        // Registering a ResolveInfo for it is what lets that start go through.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        home.rateAppIcon.performClick();
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void addEffectsAsksPermissionAndTheGalleryPickOpensTheEditor() throws Exception {
        SplashActivity home = home();
        // A 1002 request is already waiting after startup, before any click.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("asked at start", 1002, ask.requestCode);
        // A cancelled result leaves storage ungranted, so each later click asks again with the
        // same code instead of going on.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        home.addEffectsIcon.performClick();
        ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, ask.requestCode);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        home.upgradeIcon.performClick();
        ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, ask.requestCode);

        // Storage is granted on the app before the result arrives, so a permission check made
        // while handling the result also passes.
        grantStorage();
        String[] names = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // The result carries permission names and grant codes in the extras used by a permission
        // request result, two granted codes for the two names.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // Only a granted result goes on to a chooser, started for a result with code 1001.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = picture(50, 50);
        // The picked data is a content URI for a media store row holding the file's path; the
        // editor receives the plain path, so home turns the URI into that path before starting it.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(TestSupport.MediaStoreProvider.addImage(picked.getPath())));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.getPath(), editor.getStringExtra("needAddEffectFire"));
        // After starting the editor, home finishes itself.
        assertTrue(home.isFinishing());
    }
}
