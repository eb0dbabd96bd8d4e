/*
 * Shows what a ringback-tone order costs (68 per phone number), lets the user pick WeChat or
 * Alipay, and then pays in two network steps. Clicking pay uploads the audio file and the phone
 * list as one multipart request. A SUCCESS reply returns an upload number, which payOrder sends to
 * the chosen provider's create-order endpoint together with the price, device brand and
 * ANDROID_ID. The Alipay order string is paid on a background thread and its result comes back
 * through mHandler, while the WeChat prepay id is signed and handed to WXPay with callbacks. On
 * success, both paths move the audio into the works folder, add the order to the saved list and
 * show a NoticeDialog.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.model.PayResult;
import com.ralviza.zuogecailing.model.UpCailingResp;
import com.ralviza.zuogecailing.model.WXSignBean;
import com.ralviza.zuogecailing.network.Api;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.tts.NetUtils;
import com.ralviza.zuogecailing.util.ConfigurationVariable;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.util.GeneralUtils;
import com.ralviza.zuogecailing.util.LogUtil;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.util.WXPay;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;
import com.ralviza.zuogecailing.widget.dialog.NoticeDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PayActivity_ViewBinding assigns the view fields, so they are null until binding has run and are
 * set to null again by unbind.
 */
public class PayActivity extends BaseActivity {

    /**
     * Only the ali and wx click cases change this flag. It is read once the upload succeeds, so a
     * switch made while the upload is still running still decides the provider.
     */
    private boolean isWx = true;//true-微信  false-支付宝

    /**
     * Each new PayActivity overwrites this field in initContentView, and nothing here clears it,
     * so it points to the most recently created instance.
     */
    public static PayActivity instance;
    TextView title_text;
    TextView pay_money;
    TextView pay_text;//彩铃制作单价：优惠期68元/个
    TextView pay_count;
    TextView pay_moneys;
    TextView pay_orderid;
    RadioButton aliRb;
    RadioButton wxRb;

    /**
     * 缓存界面实体类，
     */
    private OrderModel orderModel;

    private double price;
    /**
     * Total in yuan as text; for example, 3 phones give 3 * 68 = "204". It is only displayed,
     * because payOrder works out the amount again from the phone count.
     */
    private String totalMoney;

    private CustomProgressDialog cpDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        instance = this;
    }

    @Override
    protected void initView() {
        try {
            // Every later step reads orderModel. If the extra is missing, the next calls throw,
            // the catch swallows the exception and orderModel stays null, which payOrder checks
            // for.
            orderModel = (OrderModel) getIntent().getSerializableExtra("orderModel");


            title_text.setText("支付");
            pay_count.setText(orderModel.getPhone().size() + "");


            pay_orderid.setText(orderModel.getTime() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        try {
            // The dialog is shown and dismissed on the same thread without waiting, so it only
            // covers the text setup. The catch also dismisses it, so a null orderModel does not
            // leave it open.
            cpDialog = new CustomProgressDialog(this, "加载数据中...");
            cpDialog.show();
            pay_text.setText("彩铃制作单价：优惠期68元/个");
            pay_money.setText("68元/个");
            // Integer multiplication followed by string concatenation: 2 phones give 136, and the
            // label reads "136元".
            totalMoney = orderModel.getPhone().size() * 68 + "";
            pay_moneys.setText(totalMoney + "元");
            cpDialog.dismiss();
        } catch (Exception e) {
            cpDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Removes any queued Alipay result so handleMessage does not run after the activity has
     * released its resources.
     */
    @Override
    public void releaseMemory() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every click listener set in PayActivity_ViewBinding calls this method. It dispatches on the
     * view id and swallows any exception so a failed step cannot crash the screen.
     */
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.title_return:
                    finish();
                    break;
                case R.id.pay_button://支付按钮
                {
                    // 上传音频文件和信息，成功后按所选方式下单支付
                    try {
                        // The path from orderModel.getUrl() is treated as a local file, which is
                        // streamed as the data_file part under its own file name.
                        File file = new File(orderModel.getUrl());
                        Log.d("PayActivity", "onClick: "+orderModel.getUrl());
                        String fileName = file.getName();

                        String TaskName = orderModel.getContent();

                        // Each text field is sent as its own part. phoneNumberToStr throws for an
                        // empty phone list, which lands in the catch below before any request is
                        // sent.
                        RequestBody upload_phones = RequestBody.create(MediaType.parse("multipart/form-data"), phoneNumberToStr());
                        RequestBody filename = RequestBody.create(MediaType.parse("multipart/form-data"), fileName);
                        RequestBody content = RequestBody.create(MediaType.parse("multipart/form-data"), TaskName);
                        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "普通行业");
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part sFile = MultipartBody.Part.createFormData("data_file",fileName, requestFile);


                        CustomProgressDialog cp = new CustomProgressDialog(PayActivity.this, "");
                        cp.show();
                        // Retrofit runs the call off the main thread and delivers onResponse and
                        // onFailure back on it, so the dialog and toasts can be used inside those
                        // callbacks.
                        Api api = NetUtils.createService(Api.class, "http://api.ringback-host.example/");
                        Call<UpCailingResp> mCall = api.uploadCailing(upload_phones, filename, content, type, sFile);
                        mCall.enqueue(new Callback<UpCailingResp>() {
                            @Override
                            public void onResponse(Call<UpCailingResp> call, Response<UpCailingResp> response) {
                                cp.dismiss();
                                UpCailingResp upCailingResp = response.body();//状态信息
                                Log.d("xxxxxxxx", new Gson().toJson(upCailingResp));
                                // Payment starts only when the body was parsed and uploadState is
                                // exactly SUCCESS. A null body, such as after an HTTP error
                                // status, or any other state shows the retry toast instead.
                                if (upCailingResp != null && "SUCCESS".equals(upCailingResp.getUploadState())) {
                                    if (isWx) {
                                        payOrder(upCailingResp.getUpload_no(), "wx");
                                    } else {
                                        payOrder(upCailingResp.getUpload_no(), "ali");
                                    }

                                } else {
                                    MyToast.makeText("支付请求出错,请重试");
                                }
                            }

                            @Override
                            public void onFailure(Call<UpCailingResp> call, Throwable t) {
                                MyToast.makeText("支付请求出错,请重试");
                                cp.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Tapping either the radio button or its surrounding layout selects Alipay. The
                // flags change only on an actual switch, so repeated taps do nothing.
                case R.id.ali_pay:
                case R.id.ali_pay_layout:
                    if (isWx) {
                        isWx = false;
                        aliRb.setChecked(true);
                        wxRb.setChecked(false);
                    }
                    break;
                // Mirror of the Alipay case: selects WeChat and unchecks the Alipay button.
                case R.id.wx_pay:
                case R.id.wx_pay_layout:
                    if (!isWx) {
                        isWx = true;
                        aliRb.setChecked(false);
                        wxRb.setChecked(true);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one form for both providers and posts it to the endpoint chosen by payType. A payType
     * other than "ali" or "wx" builds the form but sends nothing.
     */
    public void payOrder(String upload_no, String payType) {

        if (orderModel == null) {
            return;
        }

        // Joins the phones with commas and then removes the trailing comma, so ["a","b"] becomes
        // "a,b".
        String phones = "";
        for (int i = 0; i < orderModel.getPhone().size(); i++) {
            phones = phones + orderModel.getPhone().get(i) + ",";
        }
        if (ValidateUtil.isNotEmptyString(phones)) {
            phones = phones.substring(0, phones.length() - 1);
        }
        String product_id = Build.BRAND; //手机品牌
        //获取 ANDROID_ID
        String client_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        // The amount is worked out again here from the phone count rather than read from
        // totalMoney. It is stored on orderModel so the saved order carries it.
        orderModel.setMoney(orderModel.getPhone().size()*68);

        String price = orderModel.getMoney() + "";
        // For Alipay the integer is divided by 100 as a BigDecimal, so 136 is sent as "1.36".
        // Dividing by 100 always terminates, so divide without a scale cannot throw. WeChat gets
        // the unchanged text "136".
        if ("ali".equals(payType)) {
            price = new BigDecimal(price).divide(new BigDecimal("100")).toString();
        } else if ("wx".equals(payType)) {
            price = orderModel.getMoney() + "";
        }


        // TaskName is the first phone number, so get(0) throws on an empty list before anything is
        // posted.
        FormBody formBody = new FormBody.Builder()
                .add("APPName", "做个彩铃")
                .add("price", price)
                .add("body", "")
                .add("pid", product_id)
                .add("client_id", client_id)
                .add("UserName", phones)
                .add("TaskName", orderModel.getPhone().get(0))
                .add("type", "上传彩铃")
                .add("upload_no", upload_no)
                .build();


        if (payType.equals("ali")) {
            OkhttpManager.getInstance(this).postHttp("http://api.ringback-host.example/AlipayOneBell/CreateOrder", formBody, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.d("xxxxxxxx", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // Code 1 means the server created an order. In that case body holds the
                        // Alipay order string, which is passed unchanged to payV2.
                        if (object.getInt("code") == 1) {
                            final String orderInfo = object.getString("body");
                            // payV2 blocks until the user finishes in the Alipay screens, so it
                            // runs on a separate thread. Its result map is passed back to the main
                            // thread through mHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 调用返回
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    // 调用获取支付结果信息
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    // 将返回值发送给Handler处理
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MyToast.makeText("支付请求出错,请重试");
                        }
                    } catch (Exception e) {
                        MyToast.makeText("支付请求出错,请重试");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    MyToast.makeText("支付请求出错,请重试");
                }
            });
        } else if (payType.equals("wx")) {
            OkhttpManager.getInstance(this).postHttp("http://api.ringback-host.example/WeChatOneBell/CreateOrder", formBody, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.d("xxxxxxxx", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String json = "";
                        // On code 1 the server returns only prepay_id. The client adds its own
                        // timestamp and nonce and signs them together with the app id and partner
                        // id.
                        if (object.getInt("code") == 1) {

                            String prepayid = object.getString("prepay_id");
                            long timeStamp = GeneralUtils.genTimeStamp();
                            String nonceStr = GeneralUtils.genNonceStr(); //随机字符串，数值

                            // genAppSign signs these six fields, and the JSON below repeats the
                            // same values plus the sign. A value changed in one list must also
                            // change in the other, or the signature will not match what is sent.
                            List<WXSignBean> list = new ArrayList<>();
                            list.add(new WXSignBean("appid", getResources().getString(R.string.wxId)));
                            list.add(new WXSignBean("noncestr", nonceStr));
                            list.add(new WXSignBean("package", "Sign=WXPay"));
                            list.add(new WXSignBean("partnerid", getResources().getString(R.string.partnerid)));
                            list.add(new WXSignBean("prepayid", prepayid));
                            list.add(new WXSignBean("timestamp", timeStamp + ""));
                            String sign = GeneralUtils.genAppSign(list);

                            String[] param = new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"};
                            String[] value = new String[]{getResources().getString(R.string.wxId),
                                    getResources().getString(R.string.partnerid), prepayid, "Sign=WXPay", nonceStr, timeStamp + "", sign};
                            json = GeneralUtils.getJson(param, value);
                            // WXPay is initialised with the app id before each payment. The result
                            // arrives through this callback, not through mHandler.
                            WXPay.init(PayActivity.this, getResources().getString(R.string.wxId));
                            WXPay.getInstance().doPay(json, new WXPay.WXPayResultCallBack() {
                                @Override
                                public void onSuccess() {
                                    // Same steps as the Alipay success branch: the audio moves to
                                    // a timestamped .mp3 in the works folder and keeps its old
                                    // path if the rename fails. The order is then added to the
                                    // saved list.
                                    String worksPath = Constants.WORKS_PATH+System.currentTimeMillis()+".mp3";
                                    if(FileUtil.renameFile(orderModel.getUrl(), worksPath)){
                                        orderModel.setUrl(worksPath);
                                    }
                                    List<OrderModel> orderlist = ConfigurationVariable.getOrder_list();
                                    orderlist.add(orderModel);
                                    ConfigurationVariable.setOrder_list(orderlist);
                                    MyToast.makeText("支付成功！");
                                    NoticeDialog.Builder builder = new NoticeDialog.Builder(PayActivity.this);
                                    builder.create().show();
                                    builder.setFinish(true);
                                    builder.setOrderModel(orderModel);
                                }

                                @Override
                                public void onError(int error_code) {
                                    // Any error code other than these three shows no message.
                                    if (error_code == WXPay.NO_OR_LOW_WX) {
                                        MyToast.makeText("未安装微信或微信版本过低");
                                    } else if (error_code == WXPay.ERROR_PAY_PARAM) {
                                        MyToast.makeText("支付参数错误");
                                    } else if (error_code == WXPay.ERROR_PAY) {
                                        MyToast.makeText("支付失败");
                                    }

                                }

                                @Override
                                public void onCancel() {
                                    MyToast.makeText("支付取消");
                                }
                            });

                        } else {
                            MyToast.makeText("支付请求出错,请重试");
                        }
                    } catch (Exception e) {
                        MyToast.makeText("支付请求出错,请重试");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LogUtil.d("xxxxxxxx", errorMsg);
                    MyToast.makeText("支付请求出错,请重试");
                }
            });
        }


    }

    /**
     * 构造上传用的手机号JSON字符串
     */
    private String phoneNumberToStr() {
        // Builds the array by hand: every number except the last ends in },{ and the last one
        // closes the array, so ["a","b"] gives [{"Mobile":"a"},{"Mobile":"b"}]. The list must not
        // be empty, because get(size - 1) would then ask for index -1.
        StringBuilder data = new StringBuilder("[{\"");
        List<String> phoneLists = orderModel.getPhone();
        for (int i = 0; i < phoneLists.size() - 1; i++) {
            data.append("Mobile\":\"" + phoneLists.get(i) + "\"},{\"");
        }
        data.append("Mobile\":\"" + phoneLists.get(phoneLists.size() - 1) + "\"}]");
        return data.toString();
    }


    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper and handleMessage runs there. It does not check msg.what, so any message
     * is treated as an Alipay result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NoticeDialog.Builder builder;
            // msg.obj is the map returned by payV2, and PayResult reads resultStatus from it.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // If the rename fails, orderModel keeps its old path, but the order is still saved
                // and reported as paid.
                String worksPath = Constants.WORKS_PATH+System.currentTimeMillis()+".mp3";
                if(FileUtil.renameFile(orderModel.getUrl(), worksPath)){
                    orderModel.setUrl(worksPath);
                }
                List<OrderModel> orderlist = ConfigurationVariable.getOrder_list();
                orderlist.add(orderModel);
                ConfigurationVariable.setOrder_list(orderlist);
                MyToast.makeText("支付成功！");
                builder = new NoticeDialog.Builder(PayActivity.this);
                builder.create().show();
                builder.setFinish(true);
                builder.setOrderModel(orderModel);
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                MyToast.makeText("支付失败！");
            }
        }
    };


}
