/*
 * Binds NewMainActivity's views by id. The constructor assigns six view fields and puts a
 * debounced click listener on eight views, all of which forward to target.onClick. unbind clears
 * those fields and listeners and may run only once.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralviza.zuogecailing.R;

public class NewMainActivity_ViewBinding implements Unbinder {
  /**
   * The order of CLICK_IDS fixes the order of clickViews, which unbind walks to remove each
   * listener.
   */
  private static final int[] CLICK_IDS = {R.id.main_music_bg, R.id.main_play, R.id.main_text, R.id.tv_about,
      R.id.main_order, R.id.tv_up, R.id.tv_setting, R.id.img_banner};

  private NewMainActivity target;

  private View[] clickViews = new View[CLICK_IDS.length];

  public NewMainActivity_ViewBinding(NewMainActivity target) {
    // The one-argument form searches the activity's decor view, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  public NewMainActivity_ViewBinding(final NewMainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or has another type, and the message
    // names the quoted field.
    target.musicBg = Utils.findRequiredViewAsType(source, R.id.main_music_bg, "field 'musicBg'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvPlay = Utils.findRequiredViewAsType(source, R.id.main_play, "field 'tvPlay'", TextView.class);
    target.tvLeng = Utils.findRequiredViewAsType(source, R.id.tv_leng, "field 'tvLeng'", TextView.class);
    target.typeRv = Utils.findRequiredViewAsType(source, R.id.type_rv, "field 'typeRv'", RecyclerView.class);
    for (int i = 0; i < CLICK_IDS.length; i++) {
      View view = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i] = view;
      // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
      // tap calls onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    NewMainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.musicBg = null;
    target.recyclerView = null;
    target.etContent = null;
    target.tvPlay = null;
    target.tvLeng = null;
    target.typeRv = null;

    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
