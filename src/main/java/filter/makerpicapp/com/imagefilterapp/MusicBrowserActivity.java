/*
 * Lists audio files from the device media store, plays a tapped song on loop as a preview, and
 * returns the chosen song to the caller. onCreate binds the list and the done view, then loadSongs
 * queries the store and installs an adapter whose selection callback stops the current player
 * before starting a new one. The playing and pausedByUser flags are shared by that callback and
 * the lifecycle methods. They decide whether the player is paused in onPause, restarted in
 * onResume and released in onDestroy. Tapping the done view puts selectedSong into the result
 * under the key "data" and finishes.
 */
package filter.makerpicapp.com.imagefilterapp;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.thienbinh.photoeffects.effectfire.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MusicInfo;
import unnamed.SongAdapter;

public class MusicBrowserActivity extends BaseActivity {

    public ListView fileList;

    public List<MusicInfo> songs = new ArrayList<>();

    public TextView doneView;
    /**
     * Last song handed to the selection callback, possibly null; it is sent back as the result
     * when done is tapped.
     */
    public MusicInfo selectedSong;

    public MediaPlayer mediaPlayer;

    /**
     * Set when a created player is started and cleared when the selection callback stops it; the
     * pause and release paths check it.
     */
    public boolean playing = false;

    /**
     * Set by onPause only when a playing player was paused, so onResume restarts only a player
     * that onPause itself paused.
     */
    public boolean pausedByUser = false;

    public final void loadSongs() {
        ContentResolver contentResolver = getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every audio row on external storage with no selection or sort order; of the
        // projected columns only artist, title, display name and data path are read below.
        Cursor songCursor = contentResolver.query(songUri,
                new String[]{MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.YEAR},
                null, null, null);

        while (songCursor.moveToNext()) {
            String artistName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String songName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String fileName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String filePath = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

            // Rows with no file path are skipped, so every MusicInfo in songs carries a non-empty
            // path.
            if (!TextUtils.isEmpty(filePath)) {
                MusicInfo songItem = new MusicInfo(filePath, songName);

                songs.add(songItem);
            }
        }
        songCursor.close();

        SongAdapter songAdapter = new SongAdapter(this, songs);

        songAdapter.setOnSongSelectListener(new SongAdapter.SongSelectListener() {
            @Override
            public void onSongSelected(MusicInfo songItem) {
                selectedSong = songItem;
                try {
                    // Only a player flagged as playing is stopped and released before the next
                    // song is opened.
                    if (mediaPlayer != null && playing) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        playing = false;
                    }

                    // A song is previewed only when its path is non-empty and the file exists;
                    // otherwise done is hidden, so that choice cannot be confirmed.
                    if (songItem != null
                            && !TextUtils.isEmpty(songItem.getPath())
                            && new File(songItem.getPath()).exists()) {
                        doneView.setVisibility(View.VISIBLE);

                        Uri songUri = Uri.fromFile(new File(songItem.getPath()));
                        mediaPlayer = MediaPlayer.create(activity, songUri);

                        // MediaPlayer.create returns null when the file cannot be opened. In that
                        // case nothing plays, but the done view stays visible. It returns a player
                        // that is already prepared, so no prepared callback follows: it is set to
                        // loop and marked as playing here. The pause, resume and release paths all
                        // depend on that flag.
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(true);
                            playing = true;
                            mediaPlayer.start();
                        }
                    } else {
                        doneView.setVisibility(View.GONE);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        fileList.setAdapter(songAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_browswe);

        fileList = (ListView) findViewById(R.id.lvFiles);
        doneView = (TextView) findViewById(R.id.tvDone);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data", selectedSong);
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        });

        // Songs are queried and the adapter is built on the main thread while the activity is
        // being created.
        loadSongs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released only when the playing flag is set, which every player that
        // could be opened has.
        if (mediaPlayer != null && playing) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playing && mediaPlayer != null) {
            mediaPlayer.pause();

            pausedByUser = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback resumes only if onPause paused it; a song that was never playing stays silent.
        if (pausedByUser) {
            pausedByUser = false;

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }
}
