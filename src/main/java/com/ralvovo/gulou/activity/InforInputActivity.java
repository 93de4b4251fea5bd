/*
 * Collects one piece of text for the calling screen. The title comes from the "title" extra. The
 * confirm action in the title bar returns the trimmed text as the "content" extra with RESULT_OK.
 * The result is the same intent that started this screen, so any extras the caller passed come
 * back with it.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.umeng.analytics.MobclickAgent;

public class InforInputActivity extends BaseActivity{


    /**
     * ButterKnife.bind in onCreate fills this field; it is null before that call.
     */
    @BindView(R.id.input_et)
    EditText inputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infor_input);
        ButterKnife.bind(this);
        showCustomView(
                "TOPTITLE",
                getIntent().getStringExtra("title"),
                true,
                true);
        setRightTvFunc(R.string.confirm, R.color.white, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                // The check and the result both use the trimmed text, so input made only
                // of spaces asks for input again.
                if(!TextUtils.isEmpty(inputEt.getText().toString().trim())){
                    getIntent().putExtra("content",inputEt.getText().toString().trim());
                    setResult(RESULT_OK,getIntent());
                    finish();
                }else {
                    ToastUtils.show(InforInputActivity.this,"请输入内容");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("消息输入");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("消息输入");
        MobclickAgent.onPause(this);
    }
}
