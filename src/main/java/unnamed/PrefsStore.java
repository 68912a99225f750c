/*
 * Reads and writes single string values in the app's default shared preferences.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings kept in the app's default shared preferences.
 */
public final class PrefsStore {

    private PrefsStore() {
    }

    public static String getString(Context context, String key) {
        // A key that was never written gives "" rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is readable at once within the
        // same process.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
