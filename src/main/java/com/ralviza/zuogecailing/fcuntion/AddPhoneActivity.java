/*
 * Collects the phone numbers an order applies to. The adapter's list starts as the order's phone
 * list, typed numbers are added to it, and the order extra is then forwarded to PayActivity.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.fcuntion.adapter.AddPhoneAdapter;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.widget.MyToast;

/**
 * 添加设置彩铃的手机号
 */
public class AddPhoneActivity extends BaseActivity {

    /**
     * Static handle set in initContentView; it refers to the most recently created instance.
     */
    public static AddPhoneActivity instance;
    private OrderModel orderModel;
    private AddPhoneAdapter adapter;
    private EditText etPhone;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addphone);
        instance = this;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("添加号码");
        findViewById(R.id.title_return).setOnClickListener(v -> finish());
        etPhone = findViewById(R.id.addphone_et);
        adapter = new AddPhoneAdapter(this);
        // Any change the adapter reports through setOnCall causes the list to redraw.
        adapter.setOnCall(() -> adapter.notifyDataSetChanged());
        ((ListView) findViewById(R.id.addphone_lv)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The caller must pass an orderModel extra, because its phone list is read straight away.
        orderModel = (OrderModel) getIntent().getSerializableExtra("orderModel");
        adapter.setList(orderModel.getPhone());
        findViewById(R.id.addphone_add).setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            // Input is trimmed first, so blank or whitespace-only input is rejected; a number
            // already in the list is added again.
            if (ValidateUtil.isEmptyString(phone)) {
                MyToast.makeText("请输入手机号");
                return;
            }
            adapter.getList().add(phone);
            adapter.notifyDataSetChanged();
            etPhone.setText("");
        });
        findViewById(R.id.addphone_next).setOnClickListener(v -> {
            // At least one number is required before moving on to payment.
            if (adapter.getList().isEmpty()) {
                MyToast.makeText("请添加手机号");
                return;
            }
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderModel", orderModel);
            startActivity(intent);
        });
    }

    @Override
    public void releaseMemory() {

    }
}
