// Stand-in for XPopup, com.lxj:xpopup (not served by any registry): a builder that shows a
// custom popup view over the current activity.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Entry point: {@code new XPopup.Builder(context).enableDrag(true).asCustom(popup).show()}.
 */
public class XPopup {

    private XPopup() {
    }

    /**
     * Collects popup options and applies them to a custom popup.
     */
    public static class Builder {

        private final Context context;
        private boolean enableDrag = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Stores whether the popup may be dragged (only stored; there is no drag gesture here).
         */
        public Builder enableDrag(boolean enableDrag) {
            this.enableDrag = enableDrag;
            return this;
        }

        /**
         * Returns the given popup, ready for show().
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            if (popupView == null) {
                throw new IllegalArgumentException("popupView == null");
            }
            // The builder's options are not applied to the popup here; XPopup hands them to it.
            return popupView;
        }
    }
}
