/*
 * Shows the outcome of a payment finished elsewhere by asking the server for the PINGPP result of
 * the trade number passed in. onCreate reads tradeNo and orderId from the intent and sends the
 * query. The callback posts a PayResultEvent with success or fail, using the server's data in
 * place of the passed order id, then closes the page. The finish button lets the user close the
 * page before the reply arrives.
 */
package com.ralvovo.gulou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.notification.PayResultEvent;
import com.ralvovo.gulou.utils.pay.PayUtils;

import de.greenrobot.event.EventBus;

public class PingPayEntryActivity extends Activity {

  @BindView(R.id.tv_pay_result)
  TextView tvResult;
  @BindView(R.id.tv_pay_hint)
  TextView tvHint;
  @BindView(R.id.iv_pay_result)
  ImageView ivPayResult;
  @BindView(R.id.btn_pay_finish)
  Button btnPayFinish;
  String tradeNo;
  String payResult;
  String objectId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_result);
    ButterKnife.bind(this);

    Intent intent = getIntent();
    tradeNo = intent.getStringExtra("tradeNo");
    objectId = intent.getStringExtra("orderId");
    // Starts empty and becomes success or fail only in the callback.
    payResult = "";
    JDHttpClient.getInstance().getPayResult(this, tradeNo, PayUtils.EPayType.PINGPP, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}){
      @Override
      public void onRequestCallback(BaseBean<String> result) {
        super.onRequestCallback(result);
        payResult = result.isSuccess() ? "success" : "fail";
        objectId = result.getData();
        EventBus.getDefault().post(new PayResultEvent(tradeNo, "PingPay",tradeNo, payResult, objectId));
        PingPayEntryActivity.this.finish();
      }
    });

  }
  @OnClick(R.id.btn_pay_finish)
  void finishOnClick(){
    this.finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
