/*
 * Decodes an image file at a reduced sample size and then scales it to an exact pixel size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Decodes the file no larger than needed (a power-of-two sample size), then scales it to
     * width x height. Null when the file is not a picture.
     */
    public static Bitmap decodeScaled(File file, int width, int height, ScaleMode mode) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved picture still covers the target on both axes.
        // For 4000x3000 to 1000x750 it goes 2, then 4, and stops because 4000/8 = 500 < 1000. A
        // file that is not a picture leaves it at 1.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
        if (decoded == null) {
            return null;
        }
        // Stretches to exactly width x height without keeping the aspect ratio. A source smaller
        // than the target is enlarged.
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
