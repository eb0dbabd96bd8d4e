/*
 * Declares the Retrofit calls used to upload a made ringtone as multipart form data, fetch a
 * signed access token, list voice categories and the voice artists under a category, and ask
 * whether in-app purchase is enabled, together with a set of URL constants. Every annotation here
 * holds an absolute URL, so each request goes to its own host whatever base URL the Retrofit
 * instance is built with. The other constants are plain strings that these calls do not reference.
 */
package com.ralviza.zuogecailing.network;

import com.ralviza.zuogecailing.base.BaseBean;
import com.ralviza.zuogecailing.model.GetAccTokenBean;
import com.ralviza.zuogecailing.model.IsAiPay;
import com.ralviza.zuogecailing.model.TtsBean;
import com.ralviza.zuogecailing.model.TtsTypeBean;
import com.ralviza.zuogecailing.model.UpCailingResp;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Api {


    String API = "http://music.ringtone-service.example/";
    String BASE_RESOURCE_URL = "http://203.0.113.10:8054/";
    /**
     * Endpoints built as API + path share one host, so changing API moves city, ringtone upload,
     * message list, both payment orders and background music together.
     */
    String city = API + "city.aspx";//获取城市信息
    String register = "https://user.ringtone-service.example/UserCreate/Create.aspx";  //用户注册
    String login = "https://user.ringtone-service.example/UserLogin/rutrnUserInfo.aspx";//   用户登录
    String BELL_UPLOAD = API + "Bell_Upload.aspx"; //铃声制作
    String MESSAGELIST = API + "api/MusicWordsModel/MessageList"; //铃声列表
    String WXPay = API + "WeChatOneBell/CreateOrder"; //微信支付
    String PAY = API + "AlipayOneBell/CreateOrder"; //支付宝支付
    /**
     * The query string is already part of the constant, including a non-ASCII appname value, so
     * callers use it as is.
     */
    String BACKMUSICLIST = API + "api/appMessage/GetBackMusicList?appname=做个彩铃"; //背景音乐获取
    String TTS_IP = "http://res.voice-resources.example/";
    String TTS_BASE_URL2 = "http://admin.ad-backend.example/";
    /**
     * Ends with an empty appname parameter, so the app name must be appended before the URL is
     * requested.
     */
    String getSwitch = "http://admin.ad-backend.example/api/adv/GetAdvControll.aspx?appname="; //广告开关


    //上传音视频
    @Multipart
    @POST(BELL_UPLOAD)
    Call<UpCailingResp> uploadCailing(@Part("Mobile_Phone") RequestBody Mobile_Phone,
                                      @Part("Bell_Name") RequestBody Bell_Name,
                                      @Part("Bell_Text") RequestBody Bell_Text,
                                      @Part("Bell_industry") RequestBody Bell_industry,
                                      @Part MultipartBody.Part multipartBody
    );

    //     先去拿key
    @GET(TTS_BASE_URL2 + "api/webapi/GetAccToken.aspx")
    Call<GetAccTokenBean> GetAccToken(@Query("Timestamp") String timestamp, @Query("sign") String sign);

    //             获取分类
    @GET(TTS_IP + "YL_Index/GetCategoryList")
    Call<BaseBean<List<TtsTypeBean>>> GetCategoryList(@Query("appname") String appname);

    //获取分类下所有配音师
    @GET(TTS_IP + "YL_Index/GetAnlyList")

    Call<BaseBean<List<TtsBean>>> GetAnlyList(@Query("categoryId") String categoryId, @Query("appname") String appname);

    //是否开启内购
    @GET("http://bir.ringtone-service.example/test/IsDiscplay")
    Call<IsAiPay> isDiscplay();

}
