// Stand-in for the yuanli ad SDK wrapper (not served by any registry): tracks whether the ad SDK
// has been initialised and tells waiting listeners. No ads are loaded by this stand-in.
package com.yuanli.ad.holder;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad SDK's ready state. The Application calls {@link #init(Context)} in onCreate;
 * screens wait for it with {@link #setInitListener(InitListener)}.
 */
public final class TTAdManagerHolder {

    private static final Object LOCK = new Object();
    private static boolean ready;
    private static final List<InitListener> waiting = new ArrayList<>();

    private TTAdManagerHolder() {
    }

    /**
     * Marks the SDK ready and calls onSuccess of every listener that was waiting, on this thread.
     */
    public static void init(Context context) {
        List<InitListener> toCall;
        synchronized (LOCK) {
            ready = true;
            toCall = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (InitListener listener : toCall) {
            listener.onSuccess();
        }
    }

    /**
     * Calls listener.onSuccess() at once (on this thread) when the SDK is ready; otherwise keeps
     * the listener until {@link #init(Context)} runs.
     */
    public static void setInitListener(InitListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            if (!ready) {
                waiting.add(listener);
                return;
            }
        }
        listener.onSuccess();
    }

    /**
     * Told when the ad SDK is ready.
     */
    public interface InitListener {
        void onSuccess();

        void onError(String errorMessage);
    }
}
