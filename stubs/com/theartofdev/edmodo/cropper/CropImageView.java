/*
 * Only CropResult exists here; no view is built.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Stand-in for the image cropper library (not served): only its result type is used.
 */
public final class CropImageView {

    private CropImageView() {
    }

    public static final class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The file that holds the cropped picture. */
        public Uri getUri() {
            return uri;
        }
    }
}
