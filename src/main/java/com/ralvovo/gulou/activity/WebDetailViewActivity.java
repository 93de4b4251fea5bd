package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvovo.gulou.R;

/**
 * A detail page (forum topic, article) in a web view. Extras: the page under "urlstr" (home and
 * forum) or "url" (pages opened from other web pages), its title under "name". Leaving the page
 * answers RESULT_OK, so the forum reloads its list.
 */
public class WebDetailViewActivity extends BaseActivity {
    @BindView(R.id.socialfrag)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("urlstr");
        if (TextUtils.isEmpty(url)) url = getIntent().getStringExtra("url");
        showCustomView(MODE_TITLE, getIntent().getStringExtra("name"), true, false);
        leftBarPressed(webview);
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(getIntent().getStringExtra("name"))) setMyTitle(title);
            }
        });
        if (!TextUtils.isEmpty(url)) webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
