/*
 * Login screen: initView finds the widgets and initData wires the buttons. Once the agreement box
 * is ticked, the login button posts the phone and a hashed password as JSON to the login service.
 * On a reply carrying a user phone, the entered phone is stored under the key UserUtils.isLogin
 * reads, the main screen opens and this one finishes; other replies only show a message.
 */
package com.ralviza.zuogecailing.fcuntion.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.PrivateActivity;
import com.ralviza.zuogecailing.fcuntion.UserAgrmentActivity;
import com.ralviza.zuogecailing.model.StateBean;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.GeneralUtils;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginActivity extends BaseActivity {
    LinearLayout ll_wx;
    LinearLayout ll_qq;
    ImageView title_return;
    TextView title_text;
    Button btnLogin;

    EditText et_pwd;
    EditText et_phone;

    TextView tv_register;

    private TextView tvPrivacy;
    private TextView tvUser;
    CheckBox checkBox;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.colorPrimaryDark).init();
        ll_wx = findViewById(R.id.ll_wx);
        ll_qq = findViewById(R.id.ll_qq);
        title_return = findViewById(R.id.title_return);
        title_text = findViewById(R.id.title_text);
        btnLogin = findViewById(R.id.btnLogin);
        et_pwd = findViewById(R.id.et_pwd);
        et_phone = findViewById(R.id.et_phone);
        tv_register=findViewById(R.id.tv_register);
        tvPrivacy=findViewById(R.id.text_Privacypolicy);
        tvUser=findViewById(R.id.text_Useragreement);
        checkBox=findViewById(R.id.image_checkbox1);
        title_text.setText("登录");
    }

    @Override
    protected void initData() {
        title_return.setOnClickListener(v -> finish());
        btnLogin.setOnClickListener(v -> {
            // No request is sent until the agreement box is ticked; the phone and password are
            // passed on as typed.
            if (checkBox.isChecked()) {
                login(et_phone.getText().toString(),et_pwd.getText().toString());
            }else {
                MyToast.makeText("请先阅读并同意用户协议和隐私政策");
            }
        });

        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through BaseActivity.openActivity, so these links share its repeated-click
                // guard.
                openActivity(RegisterActivity.class);
            }
        });
        tvUser.setOnClickListener(v -> {
            openActivity(UserAgrmentActivity.class);
        });
        tvPrivacy.setOnClickListener(v -> {
            openActivity(PrivateActivity.class);
        });
    }
    private void login(String User_Phone,String pwd) {
        //          User_Name	用户名
//          User_Phone	用户手机（账号）
//          User_Pwd	用户密码(是md5加密后)
        CustomProgressDialog cpDialog = new CustomProgressDialog(this, "加载中...");
        cpDialog.show();
        // Keys and values are given in matching order: User_Name and imgurl go empty, and the
        // password is sent only as its GeneralUtils.toMd5 digest, never as typed.
        String cailinjson= GeneralUtils.getJson(new String[]{"User_Name","User_Phone","User_Pwd","imgurl"},new String[]{"",User_Phone,GeneralUtils.toMd5(pwd),""});
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), cailinjson);
        // The two callback methods below are the only place the progress dialog is closed, so each
        // path through them dismisses it.
        OkhttpManager.getInstance(this).postHttp("https://user.example/UserLogin/rutrnUserInfo.aspx?APP_Name=彩铃定制", requestBody, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.d("ssssssss ",result+"");
                // Dismissed before parsing, so the dialog closes on every reply, including one
                // that fails to parse.
                cpDialog.dismiss();
                StateBean bean;
                try {
                    bean = new Gson().fromJson(result, StateBean.class);
                } catch (JsonSyntaxException e) {
                    MyToast.makeText("网络异常");
                    return;
                }
                // A parsed reply counts as a successful login only when its User_Phone is
                // non-empty; otherwise only code -1 shows a message, and any other code leaves the
                // screen as it is.
                if (ValidateUtil.isNotEmptyObjectOrString(bean)){
                    if (ValidateUtil.isNotEmptyString(bean.getUser_Phone())){
                        //登录成功
                        DataHelper.setStringSF(LoginActivity.this, "cailingcus_tom", User_Phone);
                        // Runs after the entered phone, not the server's, has been saved under
                        // cailingcus_tom, which UserUtils.isLogin reads; finish() then drops this
                        // screen from the back stack.
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, NewMainActivity.class));
                        finish();
                    }else {
                        if ("-1".equals(bean.getCode())){
                            //登录失败
                            MyToast.makeText("登录失败，账号不存在或账号密码不正确");
                        }
                    }
                }else {
                    MyToast.makeText("网络异常");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Shows the message the network layer passes in and closes the dialog, leaving the
                // fields filled for another try.
                MyToast.makeText(errorMsg);
                cpDialog.dismiss();
            }
        });


    }

    @Override
    public void releaseMemory() {

    }
}
