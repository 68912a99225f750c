/*
 * Plays a finished video on loop and lets the user save, share or discard it; the path arrives in
 * the "url_video" extra, as DetailVideoActivity sends after a merge. Saving makes no copy: it asks
 * the media scanner to index the file where it is and hides the save button. The hidden button is
 * the marker that stops back and cancel from deleting the file, which they otherwise do on
 * leaving.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;

import unnamed.FileUtils;

public class FinalActivity extends BaseActivity implements View.OnClickListener {

    public String videoPath;
    public Button cancelButton;
    public Button shareButton;
    public Button saveButton;
    public VideoView videoView;
    public RelativeLayout adViewContainer;
    public TextView saveSuccessView;

    public final void closeActivity () {
        finish();
    }

    /**
     * Back deletes the file at videoPath, unless it has been saved, then closes.
     */
    @Override
    public void onBackPressed () {
        // A VISIBLE or INVISIBLE save button both count as unsaved; only GONE keeps the file.
        if (saveButton.getVisibility() != View.GONE) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        closeActivity();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.ivShare:
                FileUtils.shareVideo(this, videoPath);
                break;
            case R.id.tvSave:
                Toast.makeText(activity, "Saved video in path: Gallery/effectfx_fire", Toast.LENGTH_SHORT).show();
                // Unlike the save in DetailVideoActivity, no copy is made here; the file at
                // videoPath is scanned where it is.
                FileUtils.scanFile(videoPath, activity, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted (String path, Uri uri) {
                    }
                });
                showInterstitialAd();
                if (videoView != null) {
                    // Playback stops after saving, and the next onResume sets the path again and
                    // restarts it.
                    videoView.stopPlayback();
                }
                saveSuccessView.setVisibility(View.VISIBLE);
                saveSuccessView.setText("Saved video in path: Gallery/effectfx_fire");
                // Hiding the save button is the saved marker that back and the cancel branch
                // check.
                saveButton.setVisibility(View.GONE);
                break;
            case R.id.ivCancel:
                // Keep the file once it has been saved
                if (saveButton.getVisibility() != View.GONE) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                closeActivity();
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        adViewContainer = findViewById(R.id.adMobViewDetail);
        addBannerAd(adViewContainer);
        videoView = findViewById(R.id.vivDetail);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared (MediaPlayer mp) {
                // Looping keeps the preview running until onPause pauses it.
                mp.setLooping(true);
            }
        });
        saveSuccessView = findViewById(R.id.saveFileSuccess);
        shareButton = findViewById(R.id.ivShare);
        shareButton.setOnClickListener(FinalActivity.this);
        cancelButton = findViewById(R.id.ivCancel);
        saveButton = findViewById(R.id.tvSave);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("url_video");
        }
        // An empty or missing path finishes the activity, though the rest of onCreate still runs
        // in this call.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(activity, "Can not find video. Please try again!", Toast.LENGTH_SHORT).show();
            closeActivity();
        }
        loadInterstitialAd();
    }

    @Override
    public void onDestroy () {
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPause () {
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        if (videoView != null) {
            // The path is set on each resume, so the video restarts after onPause or after a save
            // has stopped it.
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
        super.onResume();
    }
}
