/*
 * Order detail screen that fills its labels from the orderModel extra and leaves them untouched
 * when the extra is absent.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.Utils;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_details);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("订单详情");
        findViewById(R.id.title_return).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        OrderModel orderModel = (OrderModel) getIntent().getSerializableExtra("orderModel");
        // The time string is shown as-is as the order number and is also parsed as a long for the
        // date line, so it must be all digits. The phones are joined one per line, and the money
        // is a whole number followed by 元.
        if (orderModel == null) {
            return;
        }
        ((TextView) findViewById(R.id.details_orderid)).setText(orderModel.getTime());
        ((TextView) findViewById(R.id.details_time)).setText(Utils.getDateToString(Long.parseLong(orderModel.getTime())));
        ((TextView) findViewById(R.id.details_phones)).setText(TextUtils.join("\n", orderModel.getPhone()));
        ((TextView) findViewById(R.id.details_content)).setText(orderModel.getContent());
        ((TextView) findViewById(R.id.details_money)).setText(orderModel.getMoney() + "元");
    }

    @Override
    public void releaseMemory() {

    }
}
