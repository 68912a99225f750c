package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service (not rebuilt here): the banner is an empty view placed in its
 * container, and an interstitial that was loaded counts as shown once. No ad is fetched.
 */
public final class Ads {
    /** Interstitials shown since the process started. */
    public static int interstitialsShown;
    private static boolean interstitialLoaded;

    private Ads() {
    }

    public static void addBanner(RelativeLayout container) {
        if (container != null) {
            container.removeAllViews();
            container.addView(new View(container.getContext()));
        }
    }

    public static void loadInterstitial() {
        interstitialLoaded = true;
    }

    public static void showInterstitial(Activity activity) {
        if (interstitialLoaded) {
            interstitialLoaded = false;
            interstitialsShown++;
        }
    }
}
