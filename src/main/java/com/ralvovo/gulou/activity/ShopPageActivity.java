/*
 * Opens the page named by the urlstr extra in a JavaScript-enabled web view, titled by the name
 * extra. Setting a plain WebViewClient keeps link taps inside this view. Back steps through the
 * view's history before closing the screen.
 */
package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvovo.gulou.R;

/** The shop's H5 page in a web view: extras "urlstr" (the page) and "name" (its title). */
public class ShopPageActivity extends BaseActivity {
    @BindView(R.id.shoppageweb)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_page);
        ButterKnife.bind(this);
        showCustomView(MODE_TITLE, getIntent().getStringExtra("name"), true, false);
        leftBarPressed(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("urlstr");
        // With no URL the view stays blank instead of loading an empty address.
        if (!TextUtils.isEmpty(url)) webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only once the web view has no earlier page left.
        if (webview.canGoBack()) webview.goBack(); else super.onBackPressed();
    }
}
