// Stand-in for the yuanli ad SDK wrapper (not served by any registry): the ad result listener.
package com.yuanli.listence;

/**
 * Told about an ad's load result and its closing.
 */
public interface AdListence {
    void onSuccess();

    void onError(String errorMessage);

    void onClose();
}
