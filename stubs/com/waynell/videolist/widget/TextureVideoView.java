/*
 * Plays no video: start, pause and stopPlayback only set the isPlaying flag.
 */
package com.waynell.videolist.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for TextureVideoView, a video renderer (not rebuilt here): it only keeps whether it
 * plays.
 */
public class TextureVideoView extends View {
    private boolean playing;

    public TextureVideoView(Context context) {
        super(context);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }
}
