/*
 * Holds one effect entry as read by Gson, plus a local path filled in afterwards. applySavedPaths
 * joins a saved JSON object, keyed by file name, onto a list of effects, so clips already on disk
 * are known before use.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An effect clip of the upgrade screen, read by Gson: its file name, its address (https, or the
 * file name of a bundled clip), the colour that is keyed out, the preview alpha, and an optional
 * LUT file and extra ffmpeg filter. localPath is the downloaded copy, if any.
 */
public class EffectItem {
    private String fileName;
    private String url;
    private String colorKey;
    private String alpha;
    private String lut;
    private String extra;
    /**
     * The default JSON has no such key, so this stays null until applySavedPaths or setLocalPath
     * sets it.
     */
    private String localPath;

    /** Gives each effect the local path saved under its file name, if there is one. */
    public static void applySavedPaths(List<EffectItem> effects, JSONObject saved) throws JSONException {
        for (EffectItem effect : effects) {
            // Matching is on fileName, not url. An effect with no saved entry keeps whatever
            // localPath it already had.
            if (saved.has(effect.fileName)) {
                effect.localPath = saved.getString(effect.fileName);
            }
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getColorKey() {
        return colorKey;
    }

    public String getAlpha() {
        return alpha;
    }

    public String getLut() {
        return lut;
    }

    public String getExtra() {
        return extra;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
