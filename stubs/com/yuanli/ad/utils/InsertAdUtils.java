// Stand-in for the yuanli ad SDK wrapper (not served by any registry): interstitial ads. No ad
// network here, so loading always fails with "no ad".
package com.yuanli.ad.utils;

import android.app.Activity;

import com.yuanli.listence.AdListence;

/**
 * Loads an interstitial ad for an activity.
 */
public class InsertAdUtils {

    private final Activity activity;
    private final AdListence listener;

    public InsertAdUtils(Activity activity, AdListence listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Answers listener.onError("no ad") at once, on this thread.
     */
    public void loadInsertAd() {
        if (listener != null) {
            listener.onError("no ad");
        }
    }
}
