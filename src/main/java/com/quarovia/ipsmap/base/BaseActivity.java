/*
 * Base screen that runs setup in a fixed order in onCreate: layout, status bar color, then the
 * subclass's initView and initData. It also checks and requests runtime permissions; when request
 * code 2 comes back with its permissions held, it calls doSDCardAndRecordAudio, which voice
 * screens override. startSpeechDialog saves a listener and opens the system recognizer, and
 * onActivityResult gives that listener the first recognized text.
 */
package com.quarovia.ipsmap.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;

import java.util.ArrayList;

/**
 * 室内地图页面的基类：布局、状态栏、权限申请和语音输入
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 申请存储和录音权限的请求码（语音搜索） */
    private static final int REQUEST_SDCARD_AND_RECORD_AUDIO = 2;
    /**
     * Kept apart from the permission request code 2, so the two results are never confused.
     */
    private static final int REQUEST_SPEECH = 1001;

    public Context context;
    /**
     * Only the latest listener is kept; it is not cleared after a result, so a later result also
     * goes to it.
     */
    private OnStringListener speechListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass hooks run, so initView and initData can use it.
        context = this;
        // The layout must be in place before setStatusBar and initView, which work on its views.
        setContentView(getLayoutId());
        setStatusBar();
        initView(savedInstanceState);
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected void setStatusBar() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.ipsmap_colorPrimaryDark));
    }

    public boolean hasPermission(String... permissions) {
        // Stops at the first permission not granted; an empty list counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current grant state of every permission named in the request rather than
        // reading grantResults.
        if (requestCode == REQUEST_SDCARD_AND_RECORD_AUDIO && hasPermission(permissions)) {
            doSDCardAndRecordAudio();
        }
    }

    /**
     * 存储和录音权限都已授予后调用；有语音输入的页面覆盖它
     */
    public void doSDCardAndRecordAudio() {
        L.d("BaseActivity", getClass().getSimpleName() + " has no voice input");
    }

    /**
     * 打开系统语音识别，识别出的第一句文字交给 listener
     */
    public void startSpeechDialog(OnStringListener listener) {
        speechListener = listener;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language is always zh-CN, whatever the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.ipsmap_speech_prompt));
        try {
            startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            // With no recognizer installed only a toast appears; the saved listener is never
            // called.
            T.showShort(R.string.ipsmap_no_speech_recognizer);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition, or a missing listener, calls nothing.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null && speechListener != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                speechListener.onSpeechResult(results.get(0));
            }
        }
    }

    /**
     * 语音识别结果
     */
    public interface OnStringListener {
        void onSpeechResult(String text);
    }
}
