/*
 * Runs the desktop ffprobe instead of a native library; seconds become milliseconds, so 12.3456
 * gives 12346.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the Android ffmpeg library's media information call: asks the machine's ffprobe
 * (Debian's ffmpeg package) for a file's duration. Returns null when the file can't be read.
 */
public final class AudioInfoReader {

    private AudioInfoReader() {
    }

    public static AudioInfo read(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            if (process.waitFor() != 0 || line == null || line.trim().isEmpty() || line.contains("N/A")) {
                return null;
            }
            return new AudioInfo(Math.round(Double.parseDouble(line.trim()) * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
