/*
 * Robolectric tests for ImageRotator. Each test writes a small JPEG carrying a chosen EXIF
 * orientation, runs fixImageOrientation or rotateImage on its path, and then checks the file's
 * size in pixels, its pixel colours and its length in bytes. jpeg() needs the Robolectric
 * application for its cache directory, so it only works under this runner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageRotatorTest {

    /** A 40x20 JPEG, red on its left half, with this EXIF orientation. */
    private static File jpeg(int orientation) throws Exception {
        // 40 wide and 20 tall; drawRect(0, 0, 20, 20) paints the left 20 columns red over the blue
        // fill.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 20, 20, red);
        File file = File.createTempFile("exif", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colours close to pure, so the > 200 thresholds below hold
            // after JPEG loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written after compressing, because Bitmap.compress writes no EXIF
        // orientation; saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void rotate90TurnsALandscapePictureAndNormalLeavesIt() throws Exception {
        File turned = jpeg(ExifInterface.ORIENTATION_ROTATE_90);
        // The returned path must equal the input path, so the corrected picture replaces the
        // original file.
        assertEquals(turned.getPath(), ImageRotator.fixImageOrientation(turned.getPath()));
        Bitmap result = BitmapFactory.decodeFile(turned.getPath());
        // A 90 degree turn swaps the sides: 40x20 becomes 20x40.
        assertEquals(20, result.getWidth());
        assertEquals(40, result.getHeight());
        // turned clockwise: the red left half is now on top
        assertTrue(Color.red(result.getPixel(10, 5)) > 200 && Color.blue(result.getPixel(10, 35)) > 200);

        File normal = jpeg(ExifInterface.ORIENTATION_NORMAL);
        // With ORIENTATION_NORMAL an unchanged byte length shows the file was not re-encoded.
        long before = normal.length();
        ImageRotator.fixImageOrientation(normal.getPath());
        assertEquals(before, normal.length());
        assertEquals(40, BitmapFactory.decodeFile(normal.getPath()).getWidth());

        // a name that is not png or jpg is left as it was, not emptied
        File other = new File(normal.getPath().replace(".jpg", ".bmp"));
        // If the rename failed, the checks below would test nothing.
        assertTrue(normal.renameTo(other));
        assertEquals(other.getPath(), ImageRotator.rotateImage(90, other.getPath()));
        assertEquals(before, other.length());
    }
}
