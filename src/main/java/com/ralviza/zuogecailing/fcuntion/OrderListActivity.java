/*
 * Lists saved orders. The adapter created in initView is filled in initData from the order list
 * held by ConfigurationVariable, and releaseMemory calls the adapter's setStop.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.fcuntion.adapter.OrderListAdapter;
import com.ralviza.zuogecailing.util.ConfigurationVariable;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity {
    /**
     * Created in initView and used without a null check in both initData and releaseMemory.
     */
    private OrderListAdapter adapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_orderlist);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("我的订单");
        findViewById(R.id.title_return).setOnClickListener(v -> finish());
        adapter = new OrderListAdapter(this);
        ((ListView) findViewById(R.id.orderlist_lv)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        adapter.setList(ConfigurationVariable.getOrder_list());
    }

    @Override
    public void releaseMemory() {
        adapter.setStop();
    }
}
