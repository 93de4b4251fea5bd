/*
 * Shows a web page in a WebView and feeds it the signed-in user's credentials as URL parameters.
 * onCreate reads the address from the "urlstr" extra, configures the WebView through assignViews,
 * and then loads the address with token, bbsToken, hospitalId and navHead appended. In-page link
 * clicks are handed to JDUtils.openLink instead of navigating the WebView. Each page title
 * rebuilds the toolbar and a popup menu offering share and back-home. Page JavaScript can call
 * backToList and nativeOpenURL through the "nativeMethod" bridge, and the back key walks the page
 * history before closing.
 */
package com.ralvovo.gulou.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.widget.CustomPop;
import com.ralvovo.gulou.utils.JDUtils;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity {

    /**
     * Suffix appended to the app cache directory to form the path passed to setAppCachePath.
     */
    private static final String APP_CACAHE_PATH = "/org.chromium.android_webview";
    private String TAG = ShopPageActivity.class.getSimpleName();

    /**
     * Address from the "urlstr" extra, never null after onCreate; shouldOverrideUrlLoading also
     * passes it to JDUtils.openLink as the starting page.
     */
    String url;
    private String cacheDirPath;
    private String appwebviewPath;
    private String appPath;

    @BindView(R.id.webview_page)
    WebView webview;
    CustomPop pop;

    private String name;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        toolbar = (Toolbar) getToolBarView();

        // Defaulting a missing extra to "" keeps the contains() checks below from failing on null.
        url = getIntent().getStringExtra("urlstr");
        if (url == null) {
            url = "";
        }
        // The title until the page's own arrives (onReceivedTitle), and the analytics page name.
        name = getIntent().getStringExtra("name");
        // Settings, the JavaScript bridge and both clients must be in place before any loadUrl
        // below, or the first page would load without them.
        assignViews();
        String token = null;
        String bbsToken = null;
        Object hospitalId = null;
        // With no signed-in user, all three values stay null; hospitalId and bbsToken then become
        // empty strings in the query.
        if (application.userManager.getUserBean() != null) {
            token = application.userManager.getUserBean().getToken();
            bbsToken = application.userManager.getUserBean().getBbsToken();
            hospitalId = application.userManager.getUserBean()
                    .getHospitalId();
        }
        // These addresses already carry a query string, so the parameters are joined with "&" and
        // the toolbar is hidden. For example, "q.html?surveyId=5" loads
        // "q.html?surveyId=5&token=T&navHead=aly&hospitalId=&bbsToken=".
        if (url.contains("?surveyId") || url.contains("?class_id")) {// 问卷
            hideToolbar();
            // The logged address leaves out token and bbsToken.
            Log.i("url0", url + "&navHead=aly&hospitalId=" + (
                    hospitalId == null
                            ? ""
                            : hospitalId));
            webview.loadUrl(url + "&token=" + token + "&navHead=aly&hospitalId=" + (hospitalId
                    == null ? "" : hospitalId) + "&bbsToken=" + (bbsToken == null ? "" : bbsToken));
        } else if (url.contains("&id=")) {
            Log.i("url1", url + "&navHead=aly&hospitalId=" + (hospitalId
                    == null ? "" : hospitalId));
            setMyTitle(name);
            webview.loadUrl(url + "&token=" + token + "&navHead=aly&hospitalId=" + (hospitalId
                    == null ? "" : hospitalId) + "&bbsToken=" + (bbsToken == null ? "" : bbsToken));
        } else {
            // An empty address loads nothing.
            if (!TextUtils.isEmpty(url)) {
                Log.i("url2", url + "?navHead=aly&hospitalId=" + (hospitalId
                        == null ? "" : hospitalId));
                setMyTitle(name);
                // The separator follows the address: "a.html" becomes "a.html?token=…" and
                // "a.html?x=1" becomes "a.html?x=1&token=…".
                webview.loadUrl(url + (url.contains("?") ? "&" : "?") + "token=" + token + "&navHead=aly&hospitalId=" + (
                        hospitalId == null
                                ? ""
                                : hospitalId) + "&bbsToken=" + (bbsToken == null
                        ? ""
                        : bbsToken));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause ends the page under the same label. onReceivedTitle re-reads name from the same
        // extra, so the start and end labels match.
        MobclickAgent.onPageStart("H5页面-" + name);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H5页面-" + name);
        MobclickAgent.onPause(this);
    }

    private void assignViews() {
        showLoadingView();
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setAllowFileAccess(false);
        ws.setDisplayZoomControls(false);//隐藏webview缩放按钮
        ws.setSupportZoom(true); // 支持缩放
        // The larger default font applies only to addresses containing that file name.
        if (url != null && url.contains("aileyunInfo.html")) {
            ws.setDefaultFontSize(40);
        }

        // Page scripts reach this activity's @JavascriptInterface methods as window.nativeMethod.
        webview.addJavascriptInterface(this, "nativeMethod");

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // Only cacheDirPath is used as a setting; appwebviewPath and appPath are just logged.
        appwebviewPath = "/data/data/" + getApplicationContext().getPackageName()
                + "/app_webview";
        cacheDirPath = getApplicationContext().getCacheDir()
                .getAbsolutePath() + APP_CACAHE_PATH;
        appPath = getApplicationContext().getFilesDir()
                .getAbsolutePath();
        Log.i(TAG, "cacheDirPath=" + cacheDirPath);
        Log.i(TAG, "apppath=" + appPath);
        Log.i(TAG, "appwebviewPath=" + appwebviewPath);
        ws.setAppCachePath(cacheDirPath);
        ws.setAppCacheEnabled(true);
        ws.setLoadWithOverviewMode(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JDUtils.openLink(view, WebViewActivity.this.url, url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading view shown at the start of assignViews.
                dismissLoadingView();
                super.onPageFinished(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                name = getIntent().getStringExtra("name");
                showCustomView("TOPTITLE", title == null ? name : title, true, true);

                pop = new CustomPop(WebViewActivity.this);
                setRightImgFunc(R.mipmap.category_white, new OnContinuousClickListener() {
                    @Override
                    public void onContinuousClick(View v) {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // Both offsets are a third of the popup width, negated: for a width of
                        // 300, the popup opens 100 px left of and 100 px above the button's bottom
                        // edge.
                        int xPos = -pop.getWidth() / 3;
                        pop.showAsDropDown(v, xPos, xPos, Gravity.BOTTOM);
                    }
                });
                pop.setAction(new CustomPop.ActionSelect() {
                    @Override
                    public void onItemClick(View view) {
                        pop.dismiss();
                        // Share opens ShareActivity with no extras, and back_home closes this
                        // screen.
                        switch (view.getId()) {

                            case R.id.share_tv:
                                Intent intent = new Intent(WebViewActivity.this,
                                        ShareActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.back_home:
                                finish();
                                break;
                        }
                    }
                });
            }
        });

        leftBarPressed(webview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first. With no history left, it finishes the
        // activity. Every other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        }
    }

    @JavascriptInterface
    public void backToList() {
        finish();
    }

    @JavascriptInterface
    public void nativeOpenURL(String url, String title) {
        Intent intent = new Intent(WebViewActivity.this, WebDetailViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        intent.putExtra("qrurl", "");
        WebViewActivity.this.startActivity(intent);
    }

}
