/*
 * Starts WeChat app payments and routes the outcome back to one callback. init has to run before
 * getInstance returns anything. doPay checks that WeChat is installed and new enough, parses the
 * server's order JSON into a PayReq and sends it. WXPayEntryActivity then passes the result code
 * to onResp, which maps it to success, cancel or error and clears the callback.
 */
package com.ralviza.zuogecailing.util;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：结果由 wxapi.WXPayEntryActivity 交回 onResp
 */
public class WXPay {
    public static final int NO_OR_LOW_WX = 1;   //未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;  //支付参数错误
    public static final int ERROR_PAY = 3;  //支付失败

    /**
     * Set only by the first init call; later calls with another app ID change nothing.
     */
    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String wxAppId) {
        // Using the application context keeps the singleton from referencing the activity that was
        // passed in.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
        mWXApi.registerApp(wxAppId);
    }

    public static void init(Context context, String wxAppId) {
        if (mWXPay == null) {
            mWXPay = new WXPay(context, wxAppId);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * 按服务端下单结果发起支付
     *
     * @param pay_param appid、partnerid、prepayid、package、noncestr、timestamp、sign 组成的 JSON
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        // The callback is replaced before any check, so onResp reports to the latest caller even
        // if an earlier payment is still open.
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject param = new JSONObject(pay_param);
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
        } catch (Exception e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        // When WeChat accepts the request nothing is reported here; the outcome arrives later
        // through onResp.
        if (!req.checkArgs() || !mWXApi.sendReq(req)) {
            callback.onError(ERROR_PAY_PARAM);
        }
    }

    /**
     * 支付结果
     */
    public void onResp(int error_code) {
        if (mCallback == null) {
            return;
        }
        if (error_code == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (error_code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }
        // Clearing the callback makes a repeated response do nothing.
        mCallback = null;
    }
}
