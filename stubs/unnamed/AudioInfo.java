/*
 * Holds only a duration.
 */
package unnamed;

/**
 * Stand-in part of the Android ffmpeg library: what AudioInfoReader reads of a media file.
 */
public class AudioInfo {
    private final long duration;

    public AudioInfo(long durationMillis) {
        this.duration = durationMillis;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
