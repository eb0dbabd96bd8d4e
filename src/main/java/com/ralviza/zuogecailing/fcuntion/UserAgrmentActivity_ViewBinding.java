/*
 * Binds the user-agreement screen's title and web view and sends taps on the return button to the
 * activity's onClick through a debouncing listener. The title field is filled from the title_text
 * id. unbind may run only once; it clears the fields and removes the click listener, so the stored
 * button no longer calls into the activity.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralviza.zuogecailing.R;

public class UserAgrmentActivity_ViewBinding implements Unbinder {
  private UserAgrmentActivity target;

  private View titleReturnView;

  public UserAgrmentActivity_ViewBinding(UserAgrmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserAgrmentActivity_ViewBinding(final UserAgrmentActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.title_return, "method 'onClick'");
    titleReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserAgrmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.webView = null;

    // The listener captured the activity, so it is removed before the button reference is dropped.
    titleReturnView.setOnClickListener(null);
    titleReturnView = null;
  }
}
