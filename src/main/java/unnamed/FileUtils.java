/*
 * Gathers the screens' file and bitmap helpers: decoding pictures into ImageViews, copying from
 * files, assets or raw resources into the StorageUtils folders, writing bitmaps as JPEG or PNG,
 * and compositing two bitmaps. It also formats ffmpeg time strings and hands videos to the media
 * scanner or a share chooser. Every copy goes through one private routine that closes both
 * streams. extractRawEffect is the only copy that throws instead of printing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

/**
 * File work of the screens: showing pictures, copying and saving files, sharing and scanning.
 * Copy and save failures are printed, not thrown.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Shows the picture file in the view; an empty path or a file that is not a picture clears it. */
    public static void showFile(Context context, ImageView view, String path) {
        // Decodes at full size with no sampling. An unreadable file gives null, which show turns
        // into a cleared view.
        show(view, TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path));
    }

    private static void show(ImageView view, Bitmap bitmap) {
        // A null bitmap clears the view instead of leaving the old picture, so a reused list cell
        // never keeps a previous thumbnail.
        if (bitmap == null) {
            view.setImageDrawable(null);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /** Shows a picture from the app's assets, e.g. "default-fire/default-3.gif". */
    public static void showAsset(Context context, ImageView view, String assetPath) {
        // The asset stream is closed once decoded, and an asset that cannot be opened clears the
        // view just like an undecodable one.
        try (InputStream in = context.getAssets().open(assetPath)) {
            show(view, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            show(view, null);
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        // A path that exists on disk is read as a file. Otherwise it is treated as an asset path,
        // which throws IOException if that is missing too.
        return new File(path).exists() ? new FileInputStream(path) : context.getAssets().open(path);
    }

    private static void copy(InputStream in, String destination) throws IOException {
        // The caller's stream is a resource here too, so it is closed even when opening the
        // destination fails. Callers must pass a freshly opened stream and never reuse it.
        try (InputStream input = in; OutputStream out = new FileOutputStream(destination)) {
            // Copies in 8 KiB chunks. read returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Copies a file, or an asset when no such file exists, into the storage path as fileName. */
    public static String copyToStorage(Context context, String path, String fileName) {
        // The destination is fixed before copying, so the same path is returned even if the copy
        // fails. An existing file of that name is overwritten.
        String destination = new File(StorageUtils.getStoragePath(context), fileName).getPath();
        try {
            copy(open(context, path), destination);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destination;
    }

    public static void copyFile(Context context, String source, String destination) {
        try {
            // The source is opened here and closed by copy. A missing source raises
            // FileNotFoundException, which is printed.
            copy(new FileInputStream(source), destination);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the bundled clip res/raw/(fileName without ".mp4") into the app folder. */
    public static String extractRawEffect(Context context, String fileName) throws IOException {
        // The resource name is the file name without ".mp4", e.g. "effect_fire.mp4" looks up raw
        // "effect_fire". No match gives id 0, and openRawResource then throws
        // Resources.NotFoundException, which is not an IOException.
        int id = context.getResources().getIdentifier(fileName.replace(".mp4", ""), "raw", context.getPackageName());
        String destination = new File(StorageUtils.getAppDir(context), fileName).getPath();
        copy(context.getResources().openRawResource(id), destination);
        return destination;
    }

    /** Saves the bitmap as a new JPEG in the storage path and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The file is named by the current time in milliseconds plus ".jpg", so the overload below
        // writes JPEG.
        File file = new File(StorageUtils.getStoragePath(context), new Date().getTime() + ".jpg");
        saveBitmap(bitmap, file);
        return file.getPath();
    }

    /** Writes the bitmap over the file, as PNG for a ".png" name and JPEG otherwise. */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // Only the last extension counts, and case is ignored: "a.PNG" gives PNG, while
        // "a.png.jpg" or a name with no dot gives JPEG.
        Bitmap.CompressFormat format = getExtension(file.getPath()).equalsIgnoreCase(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 affects JPEG only; PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cover stretched to width x height, as a bitmap that can be drawn on. */
    public static Bitmap createBackground(Context context, Bitmap cover, int width, int height) {
        // The copy yields a mutable ARGB_8888 bitmap, which a Canvas needs. createScaledBitmap
        // alone may return an immutable bitmap, or even the source itself.
        return Bitmap.createScaledBitmap(cover, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A width x height picture of the background with the top drawn over it at (left, top). */
    public static Bitmap overlay(Bitmap background, Bitmap top, float left, float topY, int width, int height) {
        // Parts the background does not cover stay transparent. The top bitmap is clipped to width
        // x height, so a negative left or topY pushes part of it off the canvas.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(top, left, topY, null);
        return result;
    }

    /** The extension with its dot, e.g. ".jpg"; empty when the name has none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        // Only the file name is searched, so dots in folder names are ignored. "a.tar.gz" gives
        // ".gz", and ".hidden" gives ".hidden".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Milliseconds as ffmpeg's HH:MM:SS.mmm. */
    public static String formatTime(long millis) {
        // For example, 3723456 ms gives 01:02:03.456. Hours are not wrapped, so 100 hours prints
        // as 100.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60, millis % 1000);
    }

    public static void scanFile(String path, Context context, MediaScannerConnection.OnScanCompletedListener callback) {
        // The MIME type passed is always video/mp4, whatever the file is. The callback receives
        // the scanned path and its content URI.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, callback);
    }

    public static void shareVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // createChooser asks the user every time, with "Share video" as the title.
        context.startActivity(Intent.createChooser(intent, "Share video"));
    }
}
