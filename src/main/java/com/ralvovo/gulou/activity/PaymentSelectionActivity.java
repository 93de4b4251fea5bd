/*
 * Lets the user pay for an order or a doctor consultation with Alipay or WeChat, and broadcasts
 * the outcome as a PayResultEvent on the EventBus. onCreate fills in the price and description,
 * either from a server order lookup or from intent extras, and the pay button then starts one of
 * two flows. The Alipay flow asks the server for an order string, runs the SDK on a worker thread
 * and hands the result to mHandler on the main thread. The WeChat flow comes back through a
 * WXPayResultEvent, so the activity stays registered on the bus from onCreate to onDestroy.
 * Leaving with back also posts a cancel event.
 */
package com.ralvovo.gulou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.OrderBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.notification.PayResultEvent;
import com.ralvovo.gulou.notification.WXPayResultEvent;
import com.ralvovo.gulou.utils.AliPay.AuthResult;
import com.ralvovo.gulou.utils.AliPay.PayResult;
import com.ralvovo.gulou.utils.pay.PayUtils;
import com.ralvovo.gulou.wxapi.WXPayUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

/**
 * 支付选择界面
 */
public class PaymentSelectionActivity extends BaseActivity implements View.OnClickListener {

    public final static String RSA_PRIVATE = "";
    /**
     * Message codes that tell mHandler whether msg.obj holds a pay result map or an auth result
     * map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @BindView(R.id.take_price)
    TextView tv_price;
    @BindView(R.id.iteminfor)
    TextView tv_detail;
    @BindView(R.id.tv_pay_btn)
    TextView tv_sub;
    @BindView(R.id.rb_alipay)
    RadioButton rb_alipay;
    @BindView(R.id.rb_weixin)
    RadioButton rb_weixin;
    @BindView(R.id.rl_alypay)
    RelativeLayout rl_alypay;
    @BindView(R.id.rl_wechatpay)
    RelativeLayout rl_wechatpay;
    /**
     * Trade number for the current Alipay attempt, generated on each pay press and used as both
     * ids of the Alipay, PingPay and back-press events; a new press replaces it.
     */
    public String tradeNo;
    private String objectId;
    private String doctorid;
    String payResult;
    String payOpenId;
    String prepayId;
    /**
     * Set only when requestOrder succeeds; whether it is null switches onActivityResult and the
     * WeChat handler between their order and non-order branches.
     */
    private OrderBean orderBean;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        JDHttpClient.getInstance().getPayResult(PaymentSelectionActivity.this, tradeNo, PayUtils.EPayType.ALYPAY, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                        }) {
                            @Override
                            public void onRequestCallback(BaseBean<String> result) {
                                super.onRequestCallback(result);
                                String payResult = result.isSuccess() ? "success" : "fail";
                                EventBus.getDefault().post(new PayResultEvent(tradeNo, "AlyPay", tradeNo, payResult, objectId));
                            }
                        });
                        dismissLoadingView();
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            EventBus.getDefault().post(new PayResultEvent(tradeNo, "AlyPay", tradeNo, "CANCEL", objectId));
                            dismissLoadingView();
                        } else {
                            // 其他值判断为支付失败
                            EventBus.getDefault().post(new PayResultEvent(tradeNo, "AlyPay", tradeNo, "fail", objectId));
                            Toast.makeText(PaymentSelectionActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            dismissLoadingView();

                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为"9000"且result_code
                    // 为"200"则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PaymentSelectionActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PaymentSelectionActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);
        setMyTitle("支付订单");
        ButterKnife.bind(this);
        // An id containing "E" is handled as an existing order whose details come from the server;
        // any other id is a consultation described by the doctor and price extras.
        objectId = getIntent().getSerializableExtra("objectId").toString();
        if (objectId.contains("E")){
            requestOrder(objectId);
        }else {
            doctorid = getIntent().getStringExtra("doctorId");
            String doctorName = getIntent().getStringExtra("doctorName");
            tv_detail.setText("向" + doctorName + "发起的离线提问");
            String price = null;
            // With no price extra the price view gets null text, which TextView shows as empty.
            if (getIntent().getStringExtra("price") == null) {
                price = null;
            } else {
                price = getIntent().getSerializableExtra("price").toString();
            }
            tv_price.setText(price);
        }
        Log.i("payselect","oncreate : "+objectId+doctorid);
        rb_weixin.setOnClickListener(this);
        rb_alipay.setOnClickListener(this);
        rl_alypay.setOnClickListener(this);
        rl_wechatpay.setOnClickListener(this);
        tv_sub.setOnClickListener(this);
        showCustomView("TOPTITLE", "支付", true, false);
        // Pairs with unregister in onDestroy so onEventMainThread receives WeChat results while
        // the page exists.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("支付选择");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("支付选择");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Back, whether from the system key or the title bar, tells listeners the payment was
     * cancelled with pay type NONE, then closes the page.
     */
    @Override
    public void onBackPressed() {
        ToastUtils.show(this,"咨询已保存，请在咨询记录中查看", Toast.LENGTH_LONG);
        EventBus.getDefault().post(new PayResultEvent(tradeNo, "NONE", tradeNo, "CANCEL", objectId));
        finish();

    }
    /**
     * Posts the same cancel event as onBackPressed and returns false after finishing.
     */
    @Override
    protected boolean onBackAction() {
        ToastUtils.show(this,"咨询已保存，请在咨询记录中查看",Toast.LENGTH_LONG);
        EventBus.getDefault().post(new PayResultEvent(tradeNo, "NONE", tradeNo, "CANCEL", objectId));
        finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        // The radio buttons are set by hand in pairs, so tapping either a row or its button leaves
        // exactly one method checked.
        switch (v.getId()) {
            case R.id.rl_alypay:
                rb_alipay.setChecked(true);
                rb_weixin.setChecked(false);
                break;
            case R.id.rb_alipay:
                rb_alipay.setChecked(true);
                rb_weixin.setChecked(false);
                break;
            case R.id.rl_wechatpay:
                rb_alipay.setChecked(false);
                rb_weixin.setChecked(true);
                break;
            case R.id.rb_weixin:
                rb_alipay.setChecked(false);
                rb_weixin.setChecked(true);
                break;
            case R.id.tv_pay_btn:
                //生产订单号
                if (rb_alipay.isChecked()) {
                    setLoadingViewState(1);
                    // A fresh trade number on each press, built from the user's phone, ties the
                    // server charge, the Alipay result and the posted events together.
                    tradeNo = PayUtils.createTradeNo(application.userManager.getUserBean().getPhone());
                    JDHttpClient.getInstance().reqGetAlippCharge(this, objectId, tradeNo, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            // The returned data is the order string, passed straight to the Alipay
                            // SDK.
                            if (result.isSuccess()) {
                                alipay(result.getData());
                            } else {
                                // No order string: end the loading view started above.
                                Log.i("PingPayUtils", result.getMessage());
                                dismissLoadingView();
                            }

                        }
                    });
                } else if (rb_weixin.isChecked()) {
                    setLoadingViewState(1);
                    // The WeChat flow ends in onEventMainThread, which clears the loading view.
                    WXPayUtils.WeixinPay(this, application.userManager.getUserBean().getPhone(), objectId);
                } else {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("consult", "PaymentSelectionAction onActivityResult");

        dismissLoadingView();
        //支付页面返回处理
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // With a loaded order the returned pay_result is posted directly; otherwise
                // PingPayEntryActivity asks the server for the result of tradeNo and posts the
                // event itself.
                if (orderBean != null) {
                    EventBus.getDefault().post(new PayResultEvent(tradeNo, "PingPay", tradeNo, result, objectId));
                } else {
                    Intent intent = new Intent(this, PingPayEntryActivity.class);
                    intent.putExtra("tradeNo", tradeNo);
                    intent.putExtra("orderId", objectId);
                    startActivity(intent);

                }
                dismissLoadingView();
                finish();
            }
        }
    }

    public void  requestOrder(String objectId) {
        JDHttpClient.getInstance().reqOrder(this, objectId, new JDHttpResponseHandler<OrderBean>(new TypeReference<BaseBean<OrderBean>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<OrderBean> result) {
                super.onRequestCallback(result);
                // On failure or empty data only the server message is toasted; orderBean stays
                // null, so later results take the non-order branches.
                if (result.isSuccess() && result.getData() != null) {
                    orderBean = result.getData();
                    tv_detail.setText("订单号" + orderBean.getOrderId());
                    String orderPrice;
                    // The stored price is divided by 100 for display: an order price of 1250 shows
                    // as 12.5, and a null price shows as 0.0.
                    if (orderBean.getOrderPrice() == null) {
                        orderPrice = "0";
                    } else orderPrice = String.valueOf(orderBean.getOrderPrice());
                    tv_price.setText(String.valueOf(Double.valueOf(orderPrice).doubleValue() / 100));
                    tv_sub.setText("确认支付￥" + String.valueOf(Double.valueOf(orderPrice).doubleValue() / 100));

                } else
                    Toast.makeText(PaymentSelectionActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Subscribe
    public void onEventMainThread(WXPayResultEvent event) {
        // With a loaded order every WeChat result is forwarded and the page stays open. Otherwise
        // only success is forwarded and closes the page, while failure shows a toast and keeps the
        // page for a retry.
        if (orderBean != null) {
            EventBus.getDefault().post(new PayResultEvent(event.prepayId, "WeixinPay", event.prepayId, event.paySuccess, objectId));
            dismissLoadingView();
        } else {
            if (event.paySuccess.equals("success")) {
                EventBus.getDefault().post(new PayResultEvent(event.prepayId, "WeixinPay", event.prepayId, event.paySuccess, objectId));
                finish();

            } else {
                ToastUtils.show(this, "支付失败，请稍后再试");
            }
            dismissLoadingView();

        }
    }

    /**
     * 支付宝支付业务
     */
    public void alipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map goes
        // back to the main thread through mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentSelectionActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
