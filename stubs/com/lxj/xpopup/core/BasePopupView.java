// Stand-in for XPopup, com.lxj:xpopup (not served by any registry): a full-size dimmed layer
// added over the activity's content view, holding the popup's own layout.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup shown over the activity's {@code android.R.id.content}. On the first show the layout
 * from {@link #getImplLayoutId()} is inflated into it and {@link #onCreate()} runs, once for the
 * life of the instance. A tap on the dim area outside the layout dismisses the popup.
 */
public class BasePopupView extends FrameLayout {

    /** Background of the area around the popup's layout. */
    private static final int DIM_COLOR = Color.argb(0x7F, 0, 0, 0);

    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(DIM_COLOR);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps that reach the dim layer itself: the inflated layout consumes its own.
                dismiss();
            }
        });
    }

    /**
     * Adds the popup over the activity's content, full size. Does nothing when already shown.
     *
     * @throws IllegalStateException when the context is not an activity's
     */
    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("XPopup needs an Activity context");
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                View impl = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(impl.getLayoutParams());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = contentGravity();
                impl.setClickable(true); // taps on the popup's own area never reach the dim layer
                addView(impl, params);
            }
            onCreate();
        }
        // Appears at once with no animation, and the back key does not dismiss it, unlike XPopup,
        // which animates in and closes on back by default.
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
        return this;
    }

    /**
     * Removes the popup from the screen; it may be shown again later.
     */
    public void dismiss() {
        // Removed at once, with no animation; XPopup animates the dismissal and removes the view
        // afterwards.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * True while the popup is on screen.
     */
    public boolean isShow() {
        return getParent() != null;
    }

    /**
     * Runs once, after the layout is inflated on the first show.
     */
    protected void onCreate() {
    }

    /**
     * The popup's own layout, or 0 for none.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the popup's own layout sits inside the dim layer. */
    int contentGravity() {
        return Gravity.CENTER;
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper
                    ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
