/*
 * Starts a WeChat Pay payment. WeixinPay asks the app's server for prepay data through
 * JDHttpClient.getPerPayId. On success, CallWeixinPay copies those fields into a PayReq and sends
 * it through the WeChat SDK.
 */
package com.ralvovo.gulou.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.PrepayBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayUtils {

    /**
     * Replaced on each CallWeixinPay call.
     */
    private static IWXAPI api;

    /**
     * 微信支付
     */
    public static void WeixinPay(final Context context, String phone, String paytoken) {
        JDHttpClient.getInstance().getPerPayId(context, phone, paytoken,
                new JDHttpResponseHandler<PrepayBean>(new TypeReference<BaseBean<PrepayBean>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<PrepayBean> result) {
                        super.onRequestCallback(result);
                        // A failed result shows the server's message as a toast; a successful one
                        // without data does nothing.
                        if (result.isSuccess()) {

                            if (result.getData() != null) {
                                PrepayBean perpayBean = result.getData();
                                CallWeixinPay(perpayBean, context);
                            }
                        } else {
                            Toast.makeText(context,result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public static void CallWeixinPay(PrepayBean perpayBean, Context context) {
        // A new API object is created and registered for each payment. The request's appId comes
        // from the server data, not from this registration.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        // Each field, the signature included, is copied as the server returned it; nothing is
        // computed here.
        request.appId = perpayBean.getAppid();
        request.partnerId = perpayBean.getPartnerid();
        request.prepayId = perpayBean.getPrepayid();
        request.nonceStr = perpayBean.getNoncestr();
        request.timeStamp = perpayBean.getTimestamp();
        request.packageValue = perpayBean.getPackageValue();
        request.sign = perpayBean.getSign();
        api.sendReq(request);
    }
}
