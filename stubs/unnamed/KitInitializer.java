/*
 * Starts no kit; it only collects them.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the crash reporting kits' start-up call (not rebuilt here): it only keeps the kits
 * it was given.
 */
public final class KitInitializer {
    public static final List<Object> kits = new ArrayList<>();

    private KitInitializer() {
    }

    public static void initialize(Context context, Object... startedKits) {
        kits.addAll(Arrays.asList(startedKits));
    }
}
