/*
 * Exercises the screen shown after a video is rendered, together with its music browser,
 * time-range dialog and final screen, against real media files made with ffmpeg. setUp builds a
 * one-second red clip and a four-second mp3 in the cache directory and registers their lengths
 * with Robolectric's MediaPlayer shadow, which cannot read the files itself. Helpers open
 * activities with the clip in the url_video extra, answer the browser's request with the song, and
 * fill the dialog's six time boxes. Merging tests run real background work and poll with waitFor;
 * one switches RxJava's IO scheduler to run inline and must reset it afterwards.
 */
package filter.makerpicapp.com.imagefilterapp;

import static filter.makerpicapp.com.imagefilterapp.TestSupport.ffmpeg;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.probe;
import static filter.makerpicapp.com.imagefilterapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import unnamed.MusicInfo;
import unnamed.StorageUtils;
import unnamed.TimeOfSoundDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailMusicTest {
    /**
     * Recreated before every test, because tests delete the clip or overwrite the song.
     */
    private File video;
    private File song;

    @Before
    public void setUp() throws Exception {
        // Lets the browser's song query be fed rows through TestSupport.MediaStoreProvider.audio.
        TestSupport.MediaStoreProvider.install();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        video = new File(dir, "clip.mp4");
        song = new File(dir, "song.mp3");
        // A 160x90 red clip at 10 fps lasting 1 s; the song below is a 440 Hz tone lasting 4 s.
        // Both need an ffmpeg with libx264 and libmp3lame.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x90:d=1:r=10", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getPath());
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:a", "libmp3lame", song.getPath());
        // The millisecond lengths must agree with the generated files: 4 s for the song, 1 s for
        // the clip.
        playable(song, 4000);
        playable(video, 1000);
    }

    /** What Robolectric's MediaPlayer knows of a file: its length. */
    private static void playable(File file, int millis) {
        // The second argument is the preparation delay; zero makes prepare complete at once.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        // Registered under both the plain path and a file Uri, because the player may be handed
        // either form.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), info);
    }

    /**
     * Opens type with the file as url_video, runs it through its lifecycle and drains what setup
     * posted.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, File file) {
        Intent intent = new Intent();
        // A null file leaves the extra out, the case where the screen has nothing to show.
        if (file != null) {
            intent.putExtra("url_video", file.getPath());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A VideoView's looping is set on the player passed to its OnPreparedListener. The helper
     * therefore feeds a fresh player for the same path into that listener and reads isLooping
     * back.
     */
    private static boolean loops(VideoView view) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(view).getVideoPath());
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player.isLooping();
    }

    /**
     * Fills start hours, minutes and seconds, then end hours, minutes and seconds, in that order;
     * fewer than six values makes the loop throw.
     */
    private static void type(TimeOfSoundDialog dialog, String... fields) {
        EditText[] boxes = {dialog.startHoursEdit, dialog.startMinutesEdit, dialog.startSecondsEdit,
                dialog.endHoursEdit, dialog.endMinutesEdit, dialog.endSecondsEdit};
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(fields[i]);
        }
    }

    /** Detail opened on the video, with the song picked in the music browser. */
    private DetailVideoActivity detailWithSongPicked() {
        DetailVideoActivity detail = open(DetailVideoActivity.class, video).get();
        detail.otherMusicButton.performClick();
        Intent picked = new Intent().putExtra("data", new MusicInfo(song.getPath(), "Song"));
        // getNextStartedActivity takes the browser request that otherMusicButton started and
        // answers it as if the user had chosen the song.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void detailPreviewsSavesSharesAndCancelDeletes() throws Exception {
        DetailVideoActivity detail = open(DetailVideoActivity.class, video).get();
        assertEquals(video.getPath(), shadowOf(detail.videoView).getVideoPath());
        assertTrue(loops(detail.videoView));

        detail.saveButton.performClick();
        // Only .mp4 files are counted; the single saved copy must have the source clip's exact
        // length in bytes.
        File[] saved = new File(StorageUtils.getVideoFolder(detail)).listFiles(f -> f.getName().endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertEquals(video.length(), saved[0].length());
        // The copy is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals("Saved video in path: Gallery/effectfx_fire", ShadowToast.getTextOfLatestToast());
        // Save is one-shot: its button is hidden afterwards.
        assertEquals(View.GONE, detail.saveButton.getVisibility());

        detail.shareButton.performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Share goes through a chooser whose wrapped EXTRA_INTENT is the ACTION_SEND carrying the
        // clip's file Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Cancel deletes the clip it was opened on, even after a copy was saved, and closes the
        // screen.
        detail.cancelButton.performClick();
        assertFalse(video.exists());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailBackDeletesAndWithoutVideoItCloses() {
        DetailVideoActivity detail = open(DetailVideoActivity.class, video).get();
        // Back behaves like cancel.
        detail.onBackPressed();
        assertFalse(video.exists());
        assertTrue(detail.isFinishing());

        // Opened without url_video, the screen shows a toast and finishes instead of showing
        // anything.
        DetailVideoActivity empty = open(DetailVideoActivity.class, null).get();
        assertEquals("Can not find video. Please try again!", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void otherMusicListsDeviceSongsAndDoneOpensTheTimeDialog() throws Exception {
        // Three device rows: one with no DATA path, one pointing at a missing file, and one at the
        // generated song.
        Map<String, Object> noPath = new HashMap<>();
        noPath.put(MediaStore.Audio.Media.TITLE, "No file");
        Map<String, Object> gone = new HashMap<>();
        gone.put(MediaStore.Audio.Media.TITLE, "Gone");
        gone.put(MediaStore.Audio.Media.DATA, "/nowhere/gone.mp3");
        Map<String, Object> real = new HashMap<>();
        real.put(MediaStore.Audio.Media.TITLE, "Song");
        real.put(MediaStore.Audio.Media.DATA, song.getPath());
        TestSupport.MediaStoreProvider.audio.add(noPath);
        TestSupport.MediaStoreProvider.audio.add(gone);
        TestSupport.MediaStoreProvider.audio.add(real);

        DetailVideoActivity detail = open(DetailVideoActivity.class, video).get();
        detail.otherMusicButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // The browser is started for a result with code 2005, and the result comes back under that
        // code.
        assertEquals(2005, request.requestCode);
        // Built from the very intent the detail screen started, so the browser sees the same
        // extras.
        MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, browser.songs.size());

        // The first row leaves Done hidden and the second shows it, so the second row is the
        // playable song.
        browser.fileList.getChildAt(0).performClick();
        assertEquals(View.GONE, browser.doneView.getVisibility());
        browser.fileList.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, browser.doneView.getVisibility());
        // Kept to check later that selecting again releases this player.
        MediaPlayer first = browser.mediaPlayer;
        assertTrue(first.isPlaying() && first.isLooping());
        // Tapping the same row again makes a new player; the old one must be stopped and released,
        // reaching END.
        browser.fileList.getChildAt(1).performClick();
        assertEquals("the earlier preview is stopped and released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(browser.mediaPlayer.isPlaying());

        browser.doneView.performClick();
        // Done returns the choice as a Serializable MusicInfo under the data extra.
        assertEquals(song.getPath(), ((MusicInfo) shadowOf(browser).getResultIntent().getSerializableExtra("data")).getPath());
        // The result is delivered by hand, because Robolectric does not pass results between
        // separately built activities.
        shadowOf(detail).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TimeOfSoundDialog dialog = (TimeOfSoundDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Song", dialog.musicNameText.getText().toString());
        assertEquals(song.getPath(), detail.musicPath);
    }

    @Test
    public void timeDialogChecksTheTypedRangeAndPlaysIt() {
        DetailVideoActivity detail = detailWithSongPicked();
        TimeOfSoundDialog dialog = detail.musicDialog;
        // The defaults run from 00:00:00 to the song's end, which is 04 seconds for the 4000 ms
        // song.
        assertEquals("00", dialog.startMinutesEdit.getText().toString());
        assertEquals("04", dialog.endSecondsEdit.getText().toString());

        // With every box empty, Apply refuses with a toast.
        type(dialog, "", "", "", "", "", "");
        dialog.btApply.performClick();
        assertEquals("Please choose time!", ShadowToast.getTextOfLatestToast());

        type(dialog, "0", "0", "1", "0", "0", "9");
        dialog.btApply.performClick();
        assertEquals("Start time can not greater than end time", ShadowToast.getTextOfLatestToast());

        // Start equals end at 2 s, a zero-length range below the one-second minimum.
        type(dialog, "0", "0", "2", "0", "0", "2");
        dialog.btApply.performClick();
        assertEquals("Duration must greater than 1 second", ShadowToast.getTextOfLatestToast());

        // Typing 75 into a seconds box is clamped to 59 as the text changes.
        dialog.startSecondsEdit.setText("75");
        assertEquals("59", dialog.startSecondsEdit.getText().toString());

        // A valid range of 1 s to 3 s moves the range bar, stores the end in seconds and starts
        // playback at 1000 ms.
        type(dialog, "0", "0", "1", "0", "0", "3");
        dialog.btApply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialog.rangeSeekBar.getSelectedMinValue());
        assertEquals(3, dialog.rangeSeekBar.getSelectedMaxValue());
        assertEquals(3, detail.endTime);
        assertTrue(detail.mediaPlayer.isPlaying());
        assertEquals(1000, detail.mediaPlayer.getCurrentPosition());
        // playback stops at the range's end and the running time goes back to its start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(detail.mediaPlayer.isPlaying());
        // The running-time label, in mm:ss, is back at the range start.
        assertEquals("00:01", dialog.timeRunText.getText().toString());

        MediaPlayer ended = detail.mediaPlayer;
        // Play takes the start from the dialog again, so the altered field returns to 1.
        detail.startTime = 0;
        dialog.btPlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detail.startTime);
        assertTrue(detail.mediaPlayer.isPlaying());
        // Play builds a new player; the one that ended must reach END, released.
        assertEquals("the ended player is released", ShadowMediaPlayer.State.END, shadowOf(ended).getState());

        // Cancel drops the choice: the path is emptied and the title goes back to its prompt.
        dialog.btCancel.performClick();
        assertEquals("", detail.musicPath);
        assertEquals("Please select music!!", detail.musicTitleView.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void useMusicTrimsMergesAndOpensFinal() throws Exception {
        DetailVideoActivity detail = detailWithSongPicked();
        TimeOfSoundDialog dialog = detail.musicDialog;
        type(dialog, "0", "0", "1", "0", "0", "3");
        dialog.btApply.performClick();
        dialog.btUseMusic.performClick();
        // The merge runs off the main thread, so the test polls until Final has been started and
        // the progress dialog has closed.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null && !detail.progressDialog.isShowing());

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), started.getComponent().getClassName());
        String merged = started.getStringExtra("url_video");
        // ffprobe prints one codec_type per stream; exactly one video stream followed by one audio
        // stream is expected.
        assertEquals("video,audio", streams(merged));
        // the 2 s of music is longer than the 1 s video, so the video is looped to it
        double seconds = Double.parseDouble(probe("format=duration", merged));
        // The bounds leave room for encoder padding around the 2 s target.
        assertTrue("duration " + seconds, seconds > 1.8 && seconds < 3.1);
        // The trimmed audio is temporary and must be gone once the merge finishes.
        assertEquals(0, new File(StorageUtils.getAudioFolder(detail)).listFiles().length);

        // an 8 kHz mp3 trims, but an mp4 can't carry it: no final screen, no empty video left
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-ar", "8000", "-c:a", "libmp3lame", song.getPath());
        // With the IO scheduler replaced by trampoline, the background merge runs inline, so one
        // idle is enough to see its outcome. The finally block resets it so later tests do not
        // inherit it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            DetailVideoActivity again = detailWithSongPicked();
            type(again.musicDialog, "0", "0", "1", "0", "0", "3");
            again.musicDialog.btApply.performClick();
            again.musicDialog.btUseMusic.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(again).getNextStartedActivity());
            assertFalse(again.progressDialog.isShowing());
            // Files ending in end.mp4 are merge outputs; only the earlier successful one exists,
            // so the failed merge left no file behind.
            assertEquals("only the first merge", 1, new File(StorageUtils.getVideoFolder(again)).listFiles(f -> f.getName().endsWith("end.mp4")).length);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void useMusicOnTheScreenNeedsASongAndMergesInTheBackground() throws Exception {
        DetailVideoActivity detail = open(DetailVideoActivity.class, video).get();
        // Without a picked song, the add-music button starts nothing and shows no toast.
        detail.addMusicButton.performClick();
        waitFor(() -> !detail.progressDialog.isShowing());
        assertNull("no song: nothing happens", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // back from the final screen, the confirmed range is merged again
        DetailVideoActivity picked = detailWithSongPicked();
        type(picked.musicDialog, "0", "0", "1", "0", "0", "3");
        picked.musicDialog.btApply.performClick();
        picked.musicDialog.btUseMusic.performClick();
        // getNextStartedActivity consumes the first Final start, so the next check sees only a new
        // one.
        waitFor(() -> shadowOf(picked).getNextStartedActivity() != null);
        // Pressing add-music again merges the confirmed range once more.
        picked.addMusicButton.performClick();
        // Right after the click nothing has started yet, which shows the merge did not run on the
        // main thread.
        assertNull("the screen is not held up", shadowOf(picked).peekNextStartedActivity());
        waitFor(() -> shadowOf(picked).peekNextStartedActivity() != null);
        assertEquals(FinalActivity.class.getName(), shadowOf(picked).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs ffprobe directly and joins its per-stream lines with commas, so video and audio lines
     * become video,audio. The exit status is not checked, and output that goes only to stderr
     * leaves an empty string.
     */
    private static String streams(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).start();
        return new String(p.getInputStream().readAllBytes()).trim().replace("\n", ",");
    }

    @Test
    public void finalPreviewsSavesSharesAndCancelKeepsOnlySavedFiles() throws Exception {
        // Final is opened directly on the clip, skipping the merge.
        ActivityController<FinalActivity> controller = open(FinalActivity.class, video);
        FinalActivity last = controller.get();
        assertEquals(video.getPath(), shadowOf(last.videoView).getVideoPath());
        assertTrue(loops(last.videoView));
        last.shareButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(last).getNextStartedActivity().getAction());

        last.saveButton.performClick();
        // Final saves in place: the clip's own path goes to the media scanner, with no copy made.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        // The success message appears in a view on the screen, not as a toast.
        assertEquals("Saved video in path: Gallery/effectfx_fire", last.saveSuccessView.getText().toString());
        assertEquals(View.GONE, last.saveButton.getVisibility());
        last.cancelButton.performClick();
        // After a save, cancel keeps the file.
        assertTrue("saved files stay", video.exists());
        assertTrue(last.isFinishing());

        // A fresh Final on the same clip, without a save, deletes it on cancel.
        FinalActivity unsaved = open(FinalActivity.class, video).get();
        unsaved.cancelButton.performClick();
        assertFalse(video.exists());
    }

    @Test
    public void finalBackDeletesOnlyAnUnsavedFile() {
        FinalActivity saved = open(FinalActivity.class, video).get();
        saved.saveButton.performClick();
        // Once saved, back leaves the file alone.
        saved.onBackPressed();
        assertTrue("saved files stay", video.exists());

        FinalActivity last = open(FinalActivity.class, video).get();
        // Unsaved, back deletes the file and finishes.
        last.onBackPressed();
        assertFalse(video.exists());
        assertTrue(last.isFinishing());
    }
}
