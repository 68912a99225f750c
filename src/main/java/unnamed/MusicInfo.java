/*
 * Immutable pair of a song's file path and display title, Serializable so it can travel in an
 * Intent extra or a Bundle.
 */
package unnamed;

import java.io.Serializable;

/**
 * A device song: its file path and title.
 */
public class MusicInfo implements Serializable {
    private final String path;
    private final String name;

    public MusicInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
