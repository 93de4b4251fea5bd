/*
 * Lets the user rate a consultation with stars and a text and send both to the server. The
 * ConsultBean arrives as an intent extra, and only its id is sent. sendmsg, bound to the send
 * button, requires some text and at least one whole star before posting. On success it returns
 * RESULT_OK with the launching intent and closes; any failure shows a generic error toast and
 * keeps the screen open.
 */
package com.ralvovo.gulou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.ConsultBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class DocFeedBackActivity extends Activity {

    @BindView(R.id.ratingBar1)
    RatingBar ratingBar;
    @BindView(R.id.content_et)
    EditText content;
    private String contentValue;
    private float feedback;
    /**
     * This initial instance is replaced in onCreate by the intent extra.
     */
    ConsultBean consultBean = new ConsultBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_feed_back);
        setTitle("评价");
        ButterKnife.bind(this);
        consultBean = (ConsultBean) getIntent().getSerializableExtra("consultBean");

        // The listener only logs. The rating is read directly from the bar when sending.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                Log.i("TAG", "--" + rating + "--" + fromUser);
            }
        });

    }

    @OnClick(R.id.btn_sendMsg)
    void sendmsg() {
        contentValue = content.getText().toString();
        feedback = ratingBar.getRating();

        if (TextUtils.isEmpty(contentValue)) {
            ToastUtils.show(this,"请输入评价内容");
        } else if ((int) feedback == 0) {
            ToastUtils.show(this,"请给我加星");
        } else {
            JDHttpClient.getInstance().reqSendFeedBack(this, consultBean.getId(), contentValue, (int) feedback, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
            }) {
                @Override
                public void onRequestCallback(BaseBean<String> result) {
                    super.onRequestCallback(result);
                    if (result.isSuccess()) {
                        ToastUtils.show(DocFeedBackActivity.this,"感谢您对我的评价");

                        Intent intent = getIntent();
                        // The launching intent itself is handed back as the result data, with no
                        // extras added.
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        ToastUtils.show(DocFeedBackActivity.this,"抱歉，系统错误。请稍后再试");
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("咨询反馈页"); //统计页面
        MobclickAgent.onResume(this);       //统计时长
    }
    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("咨询反馈页"); //统计页面
        MobclickAgent.onPause(this);
    }
}
