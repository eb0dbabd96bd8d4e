// Stand-in for XPopup, com.lxj:xpopup (not served by any registry): a popup whose layout sits
// at the bottom of the screen, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/**
 * Popup anchored to the bottom edge; subclasses give the layout in {@link #getImplLayoutId()}
 * and find their views in {@link #onCreate()}.
 */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int contentGravity() {
        return Gravity.BOTTOM;
    }
}
