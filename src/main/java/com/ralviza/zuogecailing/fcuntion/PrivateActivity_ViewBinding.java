/*
 * Binds PrivateActivity's title text and WebView fields to the layout and routes clicks on the
 * return button to the activity's onClick. unbind later sets those fields to null and removes the
 * listener.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralviza.zuogecailing.R;

public class PrivateActivity_ViewBinding implements Unbinder {
    private PrivateActivity target;

    private View view2131231055;

    public PrivateActivity_ViewBinding(PrivateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Both field lookups throw at bind time if an id is missing or belongs to a view of the wrong
     * type.
     */
    public PrivateActivity_ViewBinding(final PrivateActivity target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        view = Utils.findRequiredView(source, R.id.title_return, "method 'onClick'");
        view2131231055 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * A second call throws because target is already null. The stored return button loses its
     * listener, so it cannot reach the released activity.
     */
    @Override
    public void unbind() {
        PrivateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.webView = null;

        view2131231055.setOnClickListener(null);
        view2131231055 = null;
    }
}
