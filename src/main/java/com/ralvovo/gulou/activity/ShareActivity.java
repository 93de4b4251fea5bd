/*
 * Offers four share targets for the app: QQ friend, QQ Zone, WeChat chat and WeChat Moments.
 * onCreate registers with both SDKs first, so mTencent and api exist by the time a button is
 * tapped. The QQ buttons go through qq, which builds a Bundle of title, summary, image and link
 * for shareToQQ and reports the outcome in a toast. QQ returns its result through
 * onActivityResult, which forwards it to mTencent. The WeChat buttons go through weiChat, which
 * sends a web-page message with a thumbnail made from a bundled image.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.wxapi.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends BaseActivity {
    private final String Q_APPID="QQ_APP_ID";
    private final String W_APPID="WECHAT_APP_ID";
    private Tencent mTencent;
    /**
     * Because this field is static, it holds the instance from whichever ShareActivity ran regToWx
     * last; weiChat reads it.
     */
    public static IWXAPI api;
    @BindView(R.id.qr_code)
    ImageView qrIv;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        setMyTitle("分享");
        regToQQ();
        regToWx();
        showCustomView("TOPTITLE","分享app",true,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("分享页面"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享页面");

        MobclickAgent.onPause(this);
    }

    /**
     * 向qq注册appId
     */
    private void regToQQ(){
        mTencent = Tencent.createInstance(Q_APPID, getApplicationContext());
    }

    private void regToWx(){
        api=WXAPIFactory.createWXAPI(this,W_APPID,true);
        api.registerApp(W_APPID);
    }

    //qq
    private void qq(boolean isQ){
        // Without the QQ client there is nothing to share to: the toast says so and nothing is sent.
        if(!isQQInstalled()){
            ToastUtils.show(this,"您还未安装QQ");
            return;
        }

        Bundle params=new Bundle();
        params.putInt("req_type",6);
        params.putString("title","示例医院");
        params.putString("summary","示例医院，您的贴心小助手");
        // The app's QR picture and landing page are on the hospital server (setting api_base_url).
        params.putString("imageUrl",JDHttpClient.getHost()+"/static_app_h5/image/common/appqr.png");
        params.putString("appName","示例医院");
        params.putString("targetUrl",JDHttpClient.getHost()+"/app");
        // Only the QQ Zone button passes true, so only that share adds cflag 1; a QQ friend share
        // sends no cflag at all.
        if(isQ){
            params.putInt("cflag",1);
        }
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.show(ShareActivity.this,"分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.show(ShareActivity.this,"分享出错");
            }

            @Override
            public void onCancel() {
                ToastUtils.show(ShareActivity.this,"分享取消");

            }
        });
    }

    /** Whether the QQ client (package com.tencent.mobileqq) is on the device. */
    private boolean isQQInstalled(){
        try {
            getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //    微信分享
    private void weiChat(int scene){
        // Without the WeChat client, only a toast is shown and no request is built or sent.
        if(!api.isWXAppInstalled()){
            ToastUtils.show(this,"您还未安装微信");

        }else{
            WXWebpageObject webpage =new WXWebpageObject();
            webpage.webpageUrl=JDHttpClient.getHost()+"/app";
            WXMediaMessage msg=new WXMediaMessage(webpage);
            msg.title="示例医院";
            msg.description="示例医院，您的贴心小助手";
            SendMessageToWX.Req req=new SendMessageToWX.Req();
            Bitmap img = BitmapFactory.decodeResource(getResources(), R.mipmap.gulouqr);
            msg.thumbData = Util.bmpToByteArray(img, true);
            // The current time in milliseconds becomes the transaction string, so taps in
            // different milliseconds get different ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message=msg;
            // scene 0, from wechatClick, sends to a chat; any other value, such as 1 from
            // wechatCycleClick, posts to Moments.
            req.scene=(scene==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result is what lets the IUiListener given to shareToQQ fire. If mTencent
        // is null, nothing is forwarded.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.qq)
    public void qqClick(){
        qq(false);
    }
    @OnClick(R.id.qqzone)
    public void qqZoneClick(){
        qq(true);
    }
    @OnClick(R.id.wechat)
    public void wechatClick(){
        weiChat(0);
    }
    @OnClick(R.id.wechat_cycle)
    public void wechatCycleClick(){
        weiChat(1);
    }
}
