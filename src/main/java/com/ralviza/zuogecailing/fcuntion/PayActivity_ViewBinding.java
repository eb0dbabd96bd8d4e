/*
 * Connects PayActivity's view fields and click handling to its layout. The constructor looks up
 * the views, stores them in the activity's fields, and routes clicks on the return button, the pay
 * button and both payment choices (radio button and layout) to PayActivity.onClick. The view
 * references kept here let unbind remove those listeners and set the activity's fields to null.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralviza.zuogecailing.R;

public class PayActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which marks the binding as released.
     */
    private PayActivity target;

    /**
     * Each clickable view is kept here so that unbind can detach its listener.
     */
    private View view2131230950;
    private View view2131231055;
    private View view2131230761;
    private View view2131231133;
    private View view2131230762;
    private View view2131231132;

    /**
     * Binds against the activity's whole decor view, so every id must exist in the content view
     * that was set before binding.
     */
    public PayActivity_ViewBinding(PayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PayActivity_ViewBinding(final PayActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has a different type, so
        // a layout change fails at bind time rather than as a null later.
        target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
        target.pay_money = Utils.findRequiredViewAsType(source, R.id.pay_money, "field 'pay_money'", TextView.class);
        target.pay_text = Utils.findRequiredViewAsType(source, R.id.pay_text, "field 'pay_text'", TextView.class);
        target.pay_count = Utils.findRequiredViewAsType(source, R.id.pay_count, "field 'pay_count'", TextView.class);
        target.pay_moneys = Utils.findRequiredViewAsType(source, R.id.pay_moneys, "field 'pay_moneys'", TextView.class);
        target.pay_orderid = Utils.findRequiredViewAsType(source, R.id.pay_orderid, "field 'pay_orderid'", TextView.class);
        // ali_pay fills the aliRb field and also gets a click listener, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.ali_pay, "field 'aliRb' and method 'onClick'");
        target.aliRb = Utils.castView(view, R.id.ali_pay, "field 'aliRb'", RadioButton.class);
        view2131230761 = view;
        // DebouncingOnClickListener ignores a further click that arrives before the previous one
        // has been processed, so a double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wx_pay, "field 'wxRb' and method 'onClick'");
        target.wxRb = Utils.castView(view, R.id.wx_pay, "field 'wxRb'", RadioButton.class);
        view2131231132 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_return, "method 'onClick'");
        view2131231055 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.pay_button, "method 'onClick'");
        view2131230950 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ali_pay_layout, "method 'onClick'");
        view2131230762 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wx_pay_layout, "method 'onClick'");
        view2131231133 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * A second call throws. The first call sets target to null before clearing, so later clicks
     * cannot reach the activity through these listeners.
     */
    @Override
    public void unbind() {
        PayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title_text = null;
        target.pay_money = null;
        target.pay_text = null;
        target.pay_count = null;
        target.pay_moneys = null;
        target.pay_orderid = null;
        target.aliRb = null;
        target.wxRb = null;

        view2131230761.setOnClickListener(null);
        view2131230761 = null;
        view2131231132.setOnClickListener(null);
        view2131231132 = null;
        view2131231055.setOnClickListener(null);
        view2131231055 = null;
        view2131230950.setOnClickListener(null);
        view2131230950 = null;
        view2131230762.setOnClickListener(null);
        view2131230762 = null;
        view2131231133.setOnClickListener(null);
        view2131231133 = null;
    }
}
