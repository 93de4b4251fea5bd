/*
 * Shows a course entry passed in the intent under "data" and lets the user send a star rating and
 * a written review for it. onCreate binds the views, reads the entry and fills in the doctor name
 * and content. A tap on the submit label checks the input and posts it with the entry's id and
 * doctor id; on success it sets result code 200 and closes. Page-start and page-end analytics
 * events bracket each resume and pause.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jiadao.corelibs.utils.StringUtils;
import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.CourseEntity;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView name, content, submit;
    private EditText edit;
    private CourseEntity entity;

    private RatingBar stars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);

        showCustomView(

                "TOPTITLE",
                "评价",
                true,
                false);

        name = (TextView) findViewById(R.id.consult_sub_name);
        content = (TextView) findViewById(R.id.consult_sub_content);
        submit = (TextView) findViewById(R.id.consult_sub_submit);
        edit = (EditText) findViewById(R.id.consult_sub_edit);
        stars = (RatingBar) findViewById(R.id.consult_sub_rat);
        // The entry must be present: initView reads it straight away, and submitComment later
        // reads its id and doctor id.
        entity = (CourseEntity) getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView() {
        name.setText(entity.getDoctorName());
        content.setText(entity.getContent());
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_sub_submit:
                submitComment();
                break;
        }
    }

    private void submitComment() {
        final String comment = edit.getText().toString().trim();
        // The rating is cut to a whole number, so 2.5 stars is sent as 2, and any rating below 1
        // becomes 0 and is rejected below.
        final int star = (int) stars.getRating();
        // Text is checked before stars, so when both are missing only the text prompt appears.
        if (StringUtils.isEmpty(comment)) {
            showToast("请填写评价内容");
            return;
        }
        if (star == 0) {
            showToast("请选择星级");
            return;
        }
        JDHttpClient.getInstance().reqSubReview(this, entity.getId(), entity.getDoctorId(), comment, star, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    Intent i = new Intent();
                    // Result code 200 tells the consult lists (request 200) to reload.
                    setResult(200, i);

                    ToastUtils.show(FeedBackActivity.this, "谢谢您的评价");
                    finish();
                } else {
                    // On failure the activity stays open with the input intact and shows the
                    // server message.
                    ToastUtils.show(FeedBackActivity.this, result.getMessage());
                }
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("咨询反馈");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("咨询反馈");
        MobclickAgent.onPause(this);
    }
}
