/*
 * Builds the ffmpeg argument string that composites an effect clip over a still image. It also
 * holds the default effect list as a JSON string of EffectItem fields. The command loops the image
 * as input 0, keys a colour out of the clip as input 1, and encodes H.264 with yuv420p pixels into
 * the output path.
 */
package filter.makerpicapp.com.imagefilterapp.utils;

import android.text.TextUtils;

/**
 * ffmpeg commands and the effect list of the upgrade screen.
 */
public final class FfmpegQueryUtils {

    private FfmpegQueryUtils() {
    }

    /**
     * Keys colorKey ("#RRGGBB" or "RRGGBB") out of the effect clip and lays it over the framed
     * image, both at size ("w:h"), for the clip's length. A LUT file (lut3d) and an extra filter
     * chain are applied to the result only when given.
     */
    public static String buildEffectQuery(String image, String effect, String size, String colorKey,
                                          String extra, String lut, String output) {
        // Both "#00FF00" and "00FF00" become 0x00FF00, the hex form colorkey takes. The 0.3 and
        // 0.1 after it are colorkey's similarity and blend.
        String key = "0x" + colorKey.replace("#", "");
        // Both inputs are scaled to the same size, so overlay lines them up at 0,0. shortest=1
        // ends the output with the clip, because the looped image never ends.
        StringBuilder graph = new StringBuilder()
                .append("[0:v]scale=").append(size).append("[bg];")
                .append("[1:v]scale=").append(size).append(",colorkey=").append(key).append(":0.3:0.1[fx];")
                .append("[bg][fx]overlay=shortest=1");
        if (!TextUtils.isEmpty(lut)) {
            graph.append(",lut3d=").append(lut);
        }
        if (!TextUtils.isEmpty(extra)) {
            graph.append(",").append(extra);
        }
        graph.append(",format=yuv420p[out]");
        // -y overwrites an existing output file without asking.
        return "-y -loop 1 -i " + image + " -i " + effect + " -filter_complex " + graph
                + " -map [out] -c:v libx264 -preset ultrafast " + output;
    }

    /**
     * The effects offered by default: bundled clips (res/raw, by file name) and one to download.
     */
    public static String effectDefaultJson() {
        // An entry whose url equals its fileName names a bundled clip rather than a download.
        // colorKey is written both with and without '#', and buildEffectQuery accepts either form.
        return "[{\"fileName\":\"effect_fire.mp4\",\"url\":\"effect_fire.mp4\",\"colorKey\":\"#00FF00\",\"alpha\":\"0.6\",\"lut\":\"\",\"extra\":\"\"},"
                + "{\"fileName\":\"effect_smoke.mp4\",\"url\":\"effect_smoke.mp4\",\"colorKey\":\"00FF00\",\"alpha\":\"0.8\",\"lut\":\"\",\"extra\":\"\"},"
                + "{\"fileName\":\"effect_sparks.mp4\",\"url\":\"https://media.fire-assets.example/uploads/fire/effects/effect_sparks.mp4\",\"colorKey\":\"#00FF00\",\"alpha\":\"0.6\",\"lut\":\"\",\"extra\":\"\"}]";
    }
}
