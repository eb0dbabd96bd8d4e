/*
 * Shows a swipeable deck of text templates fetched from the server and returns the chosen one to
 * the caller. initView sets the header and the back button. initData shows a progress dialog,
 * requests the list, builds the card pager from the response's content array, and registers the
 * page listener and the select button. The response callback fills jsonArray, number and
 * selectedText, and each page change refreshes selectedText and the position counter. Tapping
 * select returns the current text as the activity result and closes the screen.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.fcuntion.adapter.ViewPagerCardAdapter;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.widget.CardTransformer;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextActivity extends BaseActivity {

    /**
     * These fields are package-visible so the binding class in this package can assign them, and
     * they must be bound before initView runs, because it uses them without null checks.
     */
    TextView text_select;
    TextView title_text;
    ImageView title_return;
    ViewPager text_vp;
    TextView text_itemnumber;
    private ViewPagerCardAdapter adapter;
    private JSONArray jsonArray;
    private int number = 0;
    /**
     * Holds the text of the card in view; if the list never loads it keeps its initial value, and
     * select returns that value.
     */
    private String selectedText = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_text);
    }

    @Override
    protected void initView() {
        try {
            title_text.setText("文字模板");
            title_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        try {
            final CustomProgressDialog cpDialog = new CustomProgressDialog(TextActivity.this, "");
            cpDialog.show();
            OkhttpManager.getInstance(TextActivity.this).getHttp("http://music.example/api/MusicWordsModel/MessageList", new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        // The dialog is dismissed before parsing, so it closes even when the JSON
                        // is malformed and the catch below runs.
                        cpDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        jsonArray = jsonObject.getJSONArray("content");
                        adapter = new ViewPagerCardAdapter(TextActivity.this, jsonArray);
                        text_vp.setAdapter(adapter);
                        // Keeping two pages alive on each side and turning off child clipping lets
                        // neighbouring cards show at the edges, with 100 pixels between them.
                        text_vp.setOffscreenPageLimit(2);
                        text_vp.setPageMargin(100);
                        text_vp.setClipChildren(false);
                        text_vp.setPageTransformer(true, new CardTransformer());
                        // Page 0 is shown first without onPageSelected firing for it, so the first
                        // text is set here; an empty array throws at this call, which shows the
                        // error toast after the adapter is already attached.
                        selectedText = jsonArray.getJSONObject(0).getString("txt");
                        number = jsonArray.length();
                        text_itemnumber.setText("1/" + jsonArray.length());
                    } catch (Exception e) {
                        MyToast.makeText("数据异常！");
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    MyToast.makeText(errorMsg);
                    cpDialog.dismiss();
                }
            });

            text_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Turns the zero-based position into a one-based counter, e.g. position 2 of 5
                    // cards gives "3/5".
                    text_itemnumber.setText((position + 1) + "/" + number);
                    try {
                        selectedText = jsonArray.getJSONObject(position).getString("txt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            text_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller receives the chosen text through result code 102 and the extra
                    // "context".
                    setResult(102, new Intent().putExtra("context", selectedText));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseMemory() {

    }
}
