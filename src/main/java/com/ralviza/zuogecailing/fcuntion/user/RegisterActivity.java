/*
 * Registration screen built on the same BaseActivity hooks as login. Once the agreement box is
 * ticked and both fields are non-empty, it posts the phone and password as JSON to the
 * account-creation service. The reply's CreateState decides the outcome. SUCCESS finishes the
 * screen and returns to whichever screen opened it. An existing account or any other state in a
 * non-empty reply shows a toast and keeps the form.
 */
package com.ralviza.zuogecailing.fcuntion.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.fcuntion.PrivateActivity;
import com.ralviza.zuogecailing.fcuntion.UserAgrmentActivity;
import com.ralviza.zuogecailing.model.StateBean;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.util.GeneralUtils;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RegisterActivity extends BaseActivity {
    LinearLayout ll_wx;
    LinearLayout ll_qq;
    ImageView title_return;
    TextView title_text;
    Button btnRegister;

    EditText et_pwd;
    EditText et_phone;

    private TextView tvPrivacy;
    private TextView tvUser;
    CheckBox checkBox;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimaryDark)
                .statusBarDarkFont(false)
                .init();
        ll_wx = findViewById(R.id.ll_wx);
        ll_qq = findViewById(R.id.ll_qq);
        title_return = findViewById(R.id.title_return);
        title_text = findViewById(R.id.title_text);
        // The register layout's button carries the id btnLogin, so this lookup uses that id.
        btnRegister = findViewById(R.id.btnLogin);
        et_pwd = findViewById(R.id.et_pwd);
        et_phone = findViewById(R.id.et_phone);
        tvPrivacy=findViewById(R.id.text_Privacypolicy);
        tvUser=findViewById(R.id.text_Useragreement);
        checkBox=findViewById(R.id.image_checkbox1);
        title_text.setText("注册");
    }

    @Override
    protected void initData() {
        title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRegister.setOnClickListener(view -> {
            // Checks run in order, agreement first and then empty fields: for example, a ticked
            // box with an empty password stops at the second check. A password of only spaces is
            // not empty and passes.
            if (!checkBox.isChecked()){
                MyToast.makeText("请先阅读并同意用户协议");
                return;
            }
           String phone = et_phone.getText().toString();
           String pwd = et_pwd.getText().toString();
           if (phone.isEmpty()||pwd.isEmpty()){
               MyToast.makeText("账号密码不能为空");
               return;
           }
           register(phone,pwd);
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
        tvUser.setOnClickListener(v -> {
            openActivity(UserAgrmentActivity.class);
        });
        tvPrivacy.setOnClickListener(v -> {
            openActivity(PrivateActivity.class);
        });

    }
    private void register(String User_Phone,String pwd) {
        //          User_Name	用户名
//          User_Phone	用户手机（账号）
//          User_Pwd	用户密码
        CustomProgressDialog cpDialog = new CustomProgressDialog(this, "加载中...");
        cpDialog.show();
        // Same key order as login, but the password goes into the body as entered, not as the
        // toMd5 digest the login screen sends.
        String cailinjson= GeneralUtils.getJson(new String[]{"User_Name","User_Phone","User_Pwd","imgurl"},new String[]{"",User_Phone,pwd,""});
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), cailinjson);
        // Like login, both callbacks dismiss the progress dialog, the success path before parsing
        // so that a bad reply still closes it.
        OkhttpManager.getInstance(this).postHttp("https://user.example/UserCreate/Create.aspx?APP_Name=彩铃定制", requestBody, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.d("sssssssss ",result+"");
                cpDialog.dismiss();
                StateBean bean;
                try {
                    bean = new Gson().fromJson(result, StateBean.class);
                } catch (JsonSyntaxException e) {
                    MyToast.makeText("网络异常");
                    return;
                }
                // CreateState is compared exactly and case-sensitively, and only SUCCESS and
                // Account Exist have their own outcome; a reply that parses to an empty bean shows
                // nothing.
                if (ValidateUtil.isNotEmptyObjectOrString(bean)){
                    if ("SUCCESS".equals(bean.getCreateState())){
                        MyToast.makeText("注册成功");
                        // finish() returns to the previous screen and stores no login state, so
                        // signing in stays a separate step.
                        finish();
                    }else if ("Account Exist".equals(bean.getCreateState())){
                        Toast.makeText(RegisterActivity.this, "账号已经存在", Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // errorMsg comes from the network layer and is shown as it is before the dialog
                // closes.
                MyToast.makeText(errorMsg);
                cpDialog.dismiss();
            }
        });


    }
    @Override
    public void releaseMemory() {

    }
}
