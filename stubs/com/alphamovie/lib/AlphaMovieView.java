/*
 * Plays and draws nothing; setVideoFromUri only stores the uri.
 */
package com.alphamovie.lib;

import android.content.Context;
import android.net.Uri;
import android.view.View;

/**
 * Stand-in for AlphaMovieView, a renderer that plays a clip with one colour keyed out (not
 * rebuilt here): it keeps the clip, the key colour and the alpha it was given and draws nothing.
 */
public class AlphaMovieView extends View {
    public final int keyColor;
    public final float keyAlpha;
    public final boolean landscape;
    public Uri videoUri;

    public AlphaMovieView(Context context, int keyColor, float keyAlpha, boolean landscape) {
        super(context);
        this.keyColor = keyColor;
        this.keyAlpha = keyAlpha;
        this.landscape = landscape;
    }

    public void setVideoFromUri(Context context, Uri uri) {
        this.videoUri = uri;
    }
}
