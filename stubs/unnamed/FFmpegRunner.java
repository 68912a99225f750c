/*
 * Adds -nostdin and error-only logging; a failure to start returns -1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Android ffmpeg library (native, not served): runs the same arguments through
 * the machine's ffmpeg (Debian's package) and returns its exit code.
 */
public final class FFmpegRunner {

    private FFmpegRunner() {
    }

    public static int execute(String[] args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The command as one line, its arguments split on white space. */
    public static int execute(String command) {
        return execute(command.trim().split("\\s+"));
    }
}
