// Stand-in for the yuanli ad SDK wrapper (not served by any registry): splash ads. No ad
// network here, so loading answers at once with no ad view.
package com.yuanli.ad.utils;

import android.app.Activity;
import android.view.View;

/**
 * Loads the splash (opening) ad.
 */
public class SplashAdUtils {

    public SplashAdUtils() {
    }

    /**
     * Answers listener.onAdLoadSuccess(null) at once, on this thread: there is no ad to show.
     */
    public void loadSplashAd(Activity activity, AdStateListener listener) {
        if (listener != null) {
            listener.onAdLoadSuccess(null);
        }
    }

    /**
     * Told about the splash ad.
     */
    public interface AdStateListener {
        /** @param expressView the ad view to add to the screen, or null when there is none */
        void onAdLoadSuccess(View expressView);

        void onClose();
    }
}
