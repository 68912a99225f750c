/*
 * Holds one filter or icon entry and builds lists of them from JSON array text. parseList reads
 * each object's fields and joins in a JSON object of downloaded copies keyed by link, so
 * FilterAdapter can prefer the local file.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter or icon of the lists: its name, its link (an asset path or an https address), its
 * thumbnail asset and whether it keeps a square ratio. localPath is the downloaded copy, if any.
 */
public class FilterItem {
    private final String name;
    private final String link;
    private final String thumb;
    private final boolean keepRatio;
    /**
     * The only mutable field, set by parseList or setLocalPath.
     */
    private String localPath;

    public FilterItem(String name, String link, String thumb, boolean keepRatio) {
        this.name = name;
        this.link = link;
        this.thumb = thumb;
        this.keepRatio = keepRatio;
    }

    /**
     * Reads a list of {name, link, thumb, keepRatio}. An item whose link is a key of downloaded
     * gets that value as its local path. listType ("filter/" or "icon/") names the list read.
     */
    public static List<FilterItem> parseList(String listType, String json, JSONObject downloaded) throws JSONException {
        // Malformed text, an element that is not an object, or a missing name or link throws
        // JSONException. A missing thumb gives "" and a missing keepRatio gives false.
        JSONArray array = new JSONArray(json);
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            FilterItem item = new FilterItem(o.getString("name"), o.getString("link"), o.optString("thumb"), o.optBoolean("keepRatio"));
            // downloaded may be null, meaning nothing is saved. Lookup is by link, so two items
            // that share a link share a local path.
            if (downloaded != null && downloaded.has(item.link)) {
                item.setLocalPath(downloaded.getString(item.link));
            }
            items.add(item);
        }
        return items;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isKeepRatio() {
        return keepRatio;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
