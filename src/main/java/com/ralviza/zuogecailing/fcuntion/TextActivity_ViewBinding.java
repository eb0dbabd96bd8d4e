/*
 * Binds the template screen's five views by id onto its package-visible fields and clears them
 * again. The single-argument constructor searches the activity's decor view, and each lookup fails
 * if a view is missing or has the wrong type. unbind may run only once: it drops the target before
 * nulling the fields, so a second call throws.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralviza.zuogecailing.R;

public class TextActivity_ViewBinding implements Unbinder {
  private TextActivity target;

  public TextActivity_ViewBinding(TextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TextActivity_ViewBinding(TextActivity target, View source) {
    this.target = target;

    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.title_return = Utils.findRequiredViewAsType(source, R.id.title_return, "field 'title_return'", ImageView.class);
    target.text_vp = Utils.findRequiredViewAsType(source, R.id.text_vp, "field 'text_vp'", ViewPager.class);
    target.text_itemnumber = Utils.findRequiredViewAsType(source, R.id.text_itemnumber, "field 'text_itemnumber'", TextView.class);
    target.text_select = Utils.findRequiredViewAsType(source, R.id.text_select, "field 'text_select'", TextView.class);
  }

  @Override
  public void unbind() {
    TextActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_text = null;
    target.title_return = null;
    target.text_vp = null;
    target.text_itemnumber = null;
    target.text_select = null;
  }
}
