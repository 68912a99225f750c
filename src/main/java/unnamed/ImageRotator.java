package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;

public class ImageRotator {
    /**
     * Rotates the image file in place and rewrites it, returning the same path. A degree of zero
     * or less leaves the file untouched. Only bitmaps wider than tall are rotated. Only png, jpg
     * and jpeg extensions are encoded; a file with any other name is left untouched. Errors are
     * printed, not thrown.
     */
    public static String rotateImage(int deg, String path) {
        if (deg <= 0)
            return path;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            Matrix matrix = new Matrix();
            if (bitmap.getWidth() > bitmap.getHeight()) {
                matrix.setRotate(deg);
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true);
            }

            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String expansion = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!expansion.matches("(?i)png|jpe?g")) {
                return path;
            }
            FileOutputStream fOut = new FileOutputStream(path);
            if (expansion.equalsIgnoreCase("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } else if (expansion.equalsIgnoreCase("jpeg") || expansion.equalsIgnoreCase("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }

            fOut.flush();
            fOut.close();
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * A missing orientation tag defaults to normal, which gives 0 degrees and leaves the file
     * unchanged. Always returns the given path.
     */
    public static String fixImageOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            // any other orientation value keeps 90 degrees
            int degree = 90;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

            rotateImage(degree, path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }
}
