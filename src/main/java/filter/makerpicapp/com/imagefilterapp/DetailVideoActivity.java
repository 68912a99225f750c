/*
 * Shows a recorded video on loop and lets the user save a copy, share it, discard it, or lay a
 * music track over it. A track picked in the music browser comes back through onActivityResult,
 * which opens a range dialog. Moving the range previews that slice through mediaPlayer, and
 * progressRunnable polls it every 100 ms until endTime. Confirming the range, or tapping add
 * music, runs mergeVideoWithMusic on the IO scheduler: it trims musicPath to startTime..endTime
 * with FFmpeg, muxes the trim onto videoPath and opens FinalActivity with the result. startTime,
 * endTime and musicPath are the state that the dialog callbacks, the preview and the merge share.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.util.Date;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import unnamed.AudioInfo;
import unnamed.AudioInfoReader;
import unnamed.FFmpegRunner;
import unnamed.FileUtils;
import unnamed.MusicInfo;
import unnamed.StorageUtils;
import unnamed.TimeOfSoundDialog;

public class DetailVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default extension for the trimmed audio. mergeVideoWithMusic replaces it with musicPath's
     * extension when that file exists, and ".mp3" later selects stream copy instead of AAC
     * encoding.
     */
    public String audioExtension = ".mp3";
    public String musicOutputPath;
    public String outputVideoPath;
    public String tempMusicPath;
    /**
     * Empty until a track is picked; the dialog's cancel resets it to empty.
     */
    public String musicPath = "";
    public String videoPath;
    public CompositeDisposable disposables = new CompositeDisposable();
    public Button cancelButton;
    public Button shareButton;
    public Button saveButton;
    public VideoView videoView;
    public RelativeLayout adViewContainer;
    public TextView otherMusicButton;
    public TextView addMusicButton;
    public TextView musicTitleView;
    public TextView saveSuccessView;
    /**
     * startTime and endTime are in seconds: playMusic multiplies them by 1000 for seekTo, and
     * progressRunnable compares position/1000 against endTime.
     */
    public long startTime;
    public long endTime;
    public MediaPlayer mediaPlayer;
    public TimeOfSoundDialog musicDialog;
    public Handler handler = new Handler();
    public int duration;
    /**
     * Reposts itself every 100 ms while the preview plays, moving the dialog's playback marker.
     * Once the position reaches endTime it pins the marker at the end, stops the player and stops
     * reposting.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run () {
            mediaPlayer.getDuration();
            long progress = mediaPlayer.getCurrentPosition();
            // Integer division truncates. With endTime 12, a position of 11999 ms gives 11 and
            // playback continues; 12000 ms gives 12 and playback stops.
            if ((progress / 1000) >= endTime) {
                musicDialog.setPlaybackTime(endTime * 1000, true);
                musicDialog.showPlayReady();
                mediaPlayer.stop();
                handler.removeCallbacks(progressRunnable);
            } else {
                musicDialog.setPlaybackTime(progress, false);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Plays the range from startOffset to endOffset, in seconds. A player that is already playing
     * is reused and only re-seeked; otherwise the old one is released and a new one is created
     * for the uri.
     */
    public final void playMusic (Uri uri, final long startOffset, final long endOffset) {
        this.endTime = endOffset;
        this.startTime = startOffset;

        // A player that is already playing keeps the same instance, and only its position moves to
        // the new start.
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo((int) (startOffset * 1000));
            startProgressUpdates();

            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns a player that is already prepared, so playback starts from
        // the seek-complete listener below rather than from onPrepared.
        mediaPlayer = MediaPlayer.create(activity, uri);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared (MediaPlayer mp) {
                // We do not initiate playback here. Instead, we set on seek
                // complete listener. We invoke start() only when seek is triggered there.
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion (MediaPlayer mp) {
                handler.removeCallbacks(progressRunnable);
                musicDialog.showPlayReady();
            }
        });

        // Every finished seek starts the player and schedules the first progress poll, and this is
        // how each range preview begins.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete (MediaPlayer mp) {
                SystemClock.sleep(100);
                mediaPlayer.start();
                startProgressUpdates();
            }
        });

        // This seek drives the chain: its completion starts playback at startOffset seconds. For
        // example, an offset of 7 seeks to 7000 ms.
        mediaPlayer.seekTo((int) (startOffset * 1000));
    }

    /**
     * When reusePlayer is true, the current mediaPlayer is reused and must already be non-null if
     * isShow is set, because its duration sizes the dialog.
     */
    public final void showMusicDialog (boolean reusePlayer, final Uri uri, String displayName, boolean isShow) {
        // Any previous player is released before a new one is created for uri, so only one player
        // is held at a time.
        if (!reusePlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(activity, uri);
        }

        if (isShow) {
            // The dialog is sized by the track length, in milliseconds, taken from the player.
            musicDialog = new TimeOfSoundDialog(activity, mediaPlayer.getDuration(), displayName);
            musicDialog.setListener(new TimeOfSoundDialog.TimeRangeListener() {
                @Override
                public void onCancel () {
                    // Cancel clears the pick, so a later merge sees an empty musicPath and a zero
                    // range.
                    musicTitleView.setText("Please select music!!");
                    musicPath = "";
                    startTime = 0;
                    endTime = 0;
                }

                @Override
                public void onRangeChanged (int startPosition, int endPosition) {
                    // Pending polls are removed before playMusic restarts the preview for the new
                    // range, given in seconds.
                    handler.removeCallbacks(progressRunnable);
                    playMusic(uri, startPosition, endPosition);
                }

                @Override
                public void onConfirm (long startTime, long endTime, String title) {
                    musicTitleView.setText(title);
                    // The confirmed range overwrites the fields that mergeVideoWithMusic reads, so
                    // they must be set before the merge is subscribed.
                    DetailVideoActivity.this.startTime = startTime;
                    DetailVideoActivity.this.endTime = endTime;
                    showProgressDialog("loading...");

                    Disposable disposable = Single.fromCallable(DetailVideoActivity.this::mergeVideoWithMusic).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(success -> dismissProgressDialog(), error -> {
                                error.fillInStackTrace();
                                Toast.makeText(DetailVideoActivity.this.activity, "Have error when processing, please try again", Toast.LENGTH_SHORT).show();
                                DetailVideoActivity.this.dismissProgressDialog();
                            });
                    // Tracking the subscription lets onDestroy dispose it if the activity closes
                    // mid-merge.
                    disposables.add(disposable);
                }
            });
            musicDialog.show();
        }
    }

    /**
     * Trims musicPath to the selected range, then muxes it onto videoPath into a new mp4 and opens
     * FinalActivity with it. The merge runs only when the trim exits with status 0, and
     * FinalActivity opens only when the merge does; a failed merge's output is deleted. 0 is
     * returned either way.
     */
    public final Integer mergeVideoWithMusic () {
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // "-c copy" keeps the source codec, so the trimmed file takes the source's extension. If
        // musicPath does not exist, the previous audioExtension stays.
        if (new File(musicPath).exists()) {
            audioExtension = FileUtils.getExtension(musicPath);
        }
        // Names the file with the current time in milliseconds plus a fixed suffix and the
        // extension. For example, 123456789 gives "123456789mustic.mp3" inside the audio folder.
        musicOutputPath = StorageUtils.getAudioFolder(activity) + "/" + new Date().getTime() + "mustic" + audioExtension;

        String startTimeStr = FileUtils.formatTime(startTime);
        String endTimeStr = FileUtils.formatTime(endTime);
        // -ss and -to take the formatted start and end, and -c copy cuts the audio without
        // re-encoding.
        String[] trimCommand = new String[]{
                "-i", musicPath,
                "-ss", "" + startTimeStr,
                "-to", endTimeStr,
                "-c", "copy",
                musicOutputPath
        };

        int ffmpegStatus = FFmpegRunner.execute(trimCommand);
        if (ffmpegStatus == 0) {
            // If the video cannot be read, videoDuration stays 0 and any positive range takes the
            // first branch below, which loops the video.
            long musicDuration = (endTime - startTime);
            AudioInfo videoInfo = AudioInfoReader.read(videoPath);
            long videoDuration = 0;
            if (videoInfo != null) {
                videoDuration = videoInfo.getDuration();
            }
            outputVideoPath = StorageUtils.getVideoFolder(activity) + "/" + new Date().getTime() + "end" + ".mp4";
            String codecAudio = "aac";
            // Only an mp3 trim is copied into the mp4; any other extension is encoded to AAC. For
            // example, ".M4A" lowercases to ".m4a" and gets "aac".
            if (audioExtension.toLowerCase().equals(".mp3")) {
                codecAudio = "copy";
            }

            // Loop the shorter input; -shortest ends the output with the other one
            int muxStatus;
            if (musicDuration > videoDuration) {
                // -stream_loop -1 applies to the input that follows it, here the video. -map 0:v
                // -map 1:a takes video from the first input and audio from the second.
                muxStatus = FFmpegRunner.execute("-stream_loop -1 -i " + videoPath + " -i " + musicOutputPath + " -shortest -map 0:v -map 1:a -c:v copy -c:a " + codecAudio + " " + outputVideoPath);
            } else {
                muxStatus = FFmpegRunner.execute("-i " + videoPath + " -stream_loop -1 -i " + musicOutputPath + " -shortest -map 0:v -map 1:a -c:v copy -c:a " + codecAudio + " " + outputVideoPath);
            }

            // The trimmed audio is deleted whether or not the mux succeeded, and tempMusicPath is
            // deleted too when it is set.
            if (!TextUtils.isEmpty(musicOutputPath)) {
                File music = new File(musicOutputPath);
                music.delete();
            }
            if (!TextUtils.isEmpty(tempMusicPath)) {
                File musicTemp = new File(tempMusicPath);
                musicTemp.delete();
            }
            dismissProgressDialog();
            if (muxStatus == 0) {
                Intent intent = new Intent(activity, FinalActivity.class);
                intent.putExtra("url_video", outputVideoPath);
                startActivity(intent);
            } else {
                new File(outputVideoPath).delete();
            }
        }
        return 0;
    }

    public final void closeActivity () {
        finish();
    }

    public void startProgressUpdates () {
        // The first poll runs 100 ms after this call, on the thread that created handler.
        handler.postDelayed(progressRunnable, 100);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2005 matches the request code used to open MusicBrowserActivity from tvOtherMusic, and
        // the pick arrives as a serializable "data" extra.
        if (requestCode == 2005 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("data");
                if (musicInfo != null) {
                    Uri mUriPreview = Uri.fromFile(new File(musicInfo.getPath()));
                    musicPath = musicInfo.getPath();
                    // A fresh player is created for the picked file, and the range dialog opens at
                    // once.
                    showMusicDialog(false, mUriPreview, musicInfo.getName(), true);
                }
            }
        }
    }

    @Override
    public void onBackPressed () {
        if ((mediaPlayer != null && mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }
        // When videoPath is set, the source video is deleted and closeActivity finishes the
        // activity; super.onBackPressed runs only when there is no path.
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            super.onBackPressed();
        }
        closeActivity();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                Toast.makeText(activity, "Saved video in path: Gallery/effectfx_fire", Toast.LENGTH_SHORT).show();
                // Save copies the source video to a new mp4 in the video folder, named by the
                // current time, and asks the media scanner to index it. videoPath itself stays in
                // place.
                String resultVideoPath = StorageUtils.getVideoFolder(activity) + "/" + new Date().getTime() + ".mp4";
                FileUtils.copyFile(activity, videoPath, resultVideoPath);
                FileUtils.scanFile(resultVideoPath, activity, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted (String path, Uri uri) {
                    }
                });
                showInterstitialAd();
                saveSuccessView.setVisibility(View.VISIBLE);
                saveSuccessView.setText("Saved video in path: Gallery/effectfx_fire");
                saveButton.setVisibility(View.GONE);
                break;
            case R.id.ivCancel:
                // Cancel deletes the source video before closing.
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
                closeActivity();
                break;
            case R.id.tvOtherMusic:
                // The pick returns through onActivityResult with request code 2005.
                startActivityForResult(new Intent(this, MusicBrowserActivity.class), 2005);
                break;
            case R.id.tvAddMusic:
                // Like the dialog's confirm: the merge runs on the IO scheduler, not on this thread.
                showProgressDialog("loading...");
                disposables.add(Single.fromCallable(this::mergeVideoWithMusic).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> dismissProgressDialog(), error -> {
                            Toast.makeText(activity, "Have error when processing, please try again", Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }));
                break;
            case R.id.ivShare:
                FileUtils.shareVideo(this, videoPath);
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        adViewContainer = findViewById(R.id.adMobViewDetail);

        videoView = findViewById(R.id.vivDetail);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared (MediaPlayer mp) {
                // Loops the preview, and duration records the video length in milliseconds from
                // the prepared player.
                mp.setLooping(true);
                duration = mp.getDuration();
            }
        });
        saveSuccessView = findViewById(R.id.saveFileSuccess);
        musicTitleView = findViewById(R.id.tvTileMusic);
        otherMusicButton = findViewById(R.id.tvOtherMusic);
        otherMusicButton.setOnClickListener(DetailVideoActivity.this);

        addMusicButton = findViewById(R.id.tvAddMusic);
        addMusicButton.setOnClickListener(DetailVideoActivity.this);

        shareButton = findViewById(R.id.ivShare);
        shareButton.setOnClickListener(DetailVideoActivity.this);
        cancelButton = findViewById(R.id.ivCancel);
        saveButton = findViewById(R.id.tvSave);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("url_video");
        }
        // Without a "url_video" extra the activity finishes, but the rest of onCreate still runs
        // in this call.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(activity, "Can not find video. Please try again!", Toast.LENGTH_SHORT).show();
            closeActivity();
        }
        addBannerAd(adViewContainer);
        loadInterstitialAd();
    }

    @Override
    public void onDestroy () {
        // Disposing pending merges drops their result callbacks; the preview's handler polls and
        // the player are then released.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        videoView.stopPlayback();
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause () {
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        if (videoView != null) {
            // The path is set again on each resume, so playback restarts after onPause.
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
        super.onResume();
    }
}
