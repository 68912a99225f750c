/*
 * Resolves the app's public and private folders, creating each one on every call before returning
 * its path. The video and audio folders sit under the shared Pictures and Music directories, and
 * the working folder is nested inside the video folder.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. Saved videos go to Pictures/effectfx_fire (the "Gallery/effectfx_fire" the
 * app names); working files to its ".temp" subfolder, which the saved list leaves out.
 */
public final class StorageUtils {
    public static final String FOLDER = "effectfx_fire";

    private StorageUtils() {
    }

    private static String ensure(File dir) {
        // mkdirs's result is ignored, so the path is returned even when the folder could not be
        // made. An existing folder is left untouched.
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getVideoFolder(Context context) {
        // Pictures/effectfx_fire under the external storage root.
        return ensure(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER));
    }

    /** Working files: scaled pictures, overlay copies, downloads and rendered videos. */
    public static String getStoragePath(Context context) {
        return ensure(new File(getVideoFolder(context), ".temp"));
    }

    public static String getAudioFolder(Context context) {
        return ensure(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FOLDER));
    }

    /** The app's private folder: effect clips and framed pictures. */
    public static String getAppDir(Context context) {
        return ensure(context.getFilesDir());
    }
}
