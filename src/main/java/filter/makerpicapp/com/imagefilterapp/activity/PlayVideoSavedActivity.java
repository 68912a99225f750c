/*
 * Plays one saved video file in a looping VideoView with a standard MediaController, and offers a
 * share button and a back arrow. The file path arrives in the intent under "link_video" and is
 * kept in videoLink, which both playback and FileUtils.shareVideo read. Playback follows the
 * lifecycle. onResume sets the path again and starts playback, so the video starts from the
 * beginning each time the screen comes back. onPause calls stopPlayback.
 */
package filter.makerpicapp.com.imagefilterapp.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.BaseActivity;

import unnamed.FileUtils;

public class PlayVideoSavedActivity extends BaseActivity{
    public VideoView videoView;
    public TextView shareButton;
    public ImageView backButton;
    public MediaController mediaController;
    public String videoLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_saved);
        shareButton = findViewById(R.id.tvShare);
        videoView = (VideoView) findViewById(R.id.vivDetail);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoLink = getIntent().getStringExtra("link_video");
        // The listener is registered before mediaController is created. The null check covers a
        // prepare callback that might arrive before that assignment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned on per MediaPlayer in the prepared callback, because each
                // setVideoPath in onResume creates a new player.
                mp.setLooping(true);
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        });
        mediaController = new MediaController(this) {
        };
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.shareVideo(PlayVideoSavedActivity.this, videoLink);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first back key event closes the screen. Held-key
        // repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Stop video when the activity is pause.
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume video player
        if (videoView != null) {
            // The path is set again rather than resuming, because stopPlayback in onPause releases
            // the previous player.
            videoView.setVideoPath(videoLink);
            videoView.start();
        }
        super.onResume();
    }
}
