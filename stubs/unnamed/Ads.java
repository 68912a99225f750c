/*
 * No ad network is contacted; the 50 dp banner height is 100 px at density 2.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service (not rebuilt here): the banner is a plain grey 50 dp strip in its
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
            View banner = new View(container.getContext());
            banner.setBackgroundColor(0xFFE0E0E0);
            float density = container.getResources().getDisplayMetrics().density;
            container.removeAllViews();
            container.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(50 * density)));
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
