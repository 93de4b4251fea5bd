/*
 * Shows the forum inside a WebView and keeps its two toolbar tabs, recommended and circle, in step
 * with the page. getContentView binds the views, picks the start page, wires the tab listener and
 * calls assignViews before the first load. onHiddenChanged repeats the page choice each time the
 * fragment is shown again. Loads that need the full query go through loadUrl, which appends the
 * forum token, or first fetches the forum config and then the token when none is known. Page
 * JavaScript can open a detail activity through nativeOpenURL, and an OK result from it returns
 * the WebView to the circle tab.
 */
package com.ralvovo.gulou.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.BaseActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.WebDetailViewActivity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.constants.WebURLConstants;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.JDUtils;

/**
 * 社区
 */

public class SocialFragment extends BaseFragment implements UserManager.OnUserStateChangeListener {
    @BindView(R.id.socialfrag)
    WebView webview;
    /**
     * Host activity's toolbar, taken in getContentView; rb1 and rb2 below are its recommend and
     * circle radio buttons.
     */
    private Toolbar toolbar;
    RadioButton rb1;
    RadioButton rb2;
    private String TAG = SocialFragment.class.getSimpleName();
    /**
     * Base page address for the current tab; loadUrl appends the token and query to it, and
     * shouldOverrideUrlLoading passes it to JDUtils.openLink.
     */
    private String url;
    /**
     * Forum token read from the user bean in getContentView; an empty value makes onResume and
     * loadUrl fetch one.
     */
    private String bbsToken;
    /**
     * Circle page plus token, set when the detail activity returns OK; it is loaded as it is, with
     * no query added.
     */
    private String backUrl;
    /**
     * Nothing shown resets it, so after the first OK result every later show reloads backUrl.
     */
    private boolean backpage = false;//从详情页返回后为true，显示时加载backUrl
    /**
     * Static, so it is shared by all instances; setNavipage sets it, and the next page choice
     * clears it after selecting the circle tab.
     */
    public static  boolean navipage=false;//判断是否是从导航页点进来
     private String  cacheDirPath;
     private String  appPath;
     private String appwebviewPath;
     private static final String APP_CACAHE_PATH="/org.chromium.android_webview";
    /**
     * The title is not used and the fragment gets no arguments.
     */
    public static SocialFragment newInstance(String title) {
        SocialFragment fragment = new SocialFragment();
               return fragment;
    }

    /**
     * Configures the WebView settings, cache path, JavaScript bridge and page client, but loads
     * nothing; it runs in getContentView before the first load and again from onBackPress.
     */
    private void assignViews() {
        WebSettings settings=webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setCacheMode(-1);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Builds the WebView data, cache and files paths from the application context; only
        // cacheDirPath is passed to the settings, the others are just logged.
        appwebviewPath = "/data/data/" + getActivity().getApplicationContext().getPackageName() +"/app_webview";
        cacheDirPath=getActivity().getApplicationContext().getCacheDir().getAbsolutePath()+APP_CACAHE_PATH;
        appPath= getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
        Log.i(TAG,"cacheDirPath="+cacheDirPath);
        Log.i(TAG,"apppath="+appPath);
        Log.i(TAG,"appwebviewPath="+appwebviewPath);
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        // Exposes this fragment to page JavaScript as nativeMethod, which is how pages reach
        // nativeOpenURL.
        webview.addJavascriptInterface(this, "nativeMethod");
        //加载网络
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading view shown here is dismissed again in onPageFinished.
                showLoadingView();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; the link is handed
                // to JDUtils.openLink together with the fragment's base url.
                JDUtils.openLink(view, SocialFragment.this.url, url);
                return true;

            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书有误时取消加载

            }
            @Override
            public void onPageFinished(WebView view, String url) {
               dismissLoadingView();
            }
        });
    }

    /**
     * When no token is known, each resume fetches the forum config and then the token, stores them
     * and loads the page with the new token. A failed config request does nothing here, and a
     * rejected token request shows the server message as a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(TextUtils.isEmpty(bbsToken)){
            JDHttpClient.getInstance().requestBBSURL(getActivity(),"BBS_REQUEST_URL_2017",
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if(result.isSuccess()){
                                try {
                                    // The response data is a JSON string whose value field is
                                    // itself a JSON string, such as
                                    // {"value":"{\"getBbsTokenUrl\":...}"}, so it is parsed twice.
                                    JSONObject json = JSONObject.parseObject(JSONObject.parseObject(result.getData()).getString("value"));
                                    // Stores the three config entries; the token URL is then read
                                    // back from storage, with an empty default, for the second
                                    // request.
                                    JDStorage.getInstance().storeStringValue("bbsFgiUrl",json.getString("bbsFgiUrl"));
                                    JDStorage.getInstance().storeStringValue("getBbsTokenUrl",json.getString("getBbsTokenUrl"));
                                    JDStorage.getInstance().storeStringValue("findLastestTopics",json.getString("findLastestTopics"));
                                    String getBbsTokenUrl = JDStorage.getInstance().getStringValue("getBbsTokenUrl", "");
                                    JDHttpClient.getInstance().requestBBSToken(getActivity(),getBbsTokenUrl,
                                            new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                                                @Override
                                                public void onRequestCallback(BaseBean<String> result) {
                                                    super.onRequestCallback(result);
                                                    dismissLoadingView();
                                                    // Only this exact server message counts as success;
                                                    // any other message is shown as a toast and nothing
                                                    // loads.
                                                    if("新增成功！".equals(result.getMessage())){
                                                        // The new token goes to the user bean, storage and
                                                        // the bbsToken field before loading, so later shows
                                                        // and tab switches reuse it.
                                                        UserBean mUserBean = fanrApp.userManager.getUserBean();
                                                        mUserBean.setBbsToken(result.getData());
                                                        JDStorage.getInstance().storeStringValue("bbsToken",result.getData());
                                                        bbsToken = result.getData();
                                                        fanrApp.userManager.resetUser(mUserBean);
                                                        loadUrl(webview,bbsToken);
                                                    } else {
                                                        ToastUtils.show(getActivity(),  result.getMessage());
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    // A parse or storage error is logged and the loading view
                                    // dismissed, leaving the page unloaded.
                                    Log.e(TAG, "bbs url parse failed", e);
                                    dismissLoadingView();
                                }
                            }
                        }
                    });
        }

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    //页面显示或隐藏时触发
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a shown forum sets the toolbar and its page; hiding it leaves both to the next tab.
        if (hidden) {
            return;
        }
        // Logs only whether a token exists, never its value.
        Log.i("bbsTOken", TextUtils.isEmpty(bbsToken) ? "" : "******");
        // Same page choice as getContentView: a return from the detail page wins over a navigation
        // entry, which wins over the recommended default.
        if (backpage) {
            url = backUrl;
        } else if (navipage) {
            url = WebURLConstants.CICLE_URL;
            navipage=false;
            // Selecting the circle tab also colors it with the theme color and the recommend tab
            // white.
            rb2.setChecked(true);
            rb2.setTextColor(getResources().getColor(R.color.color_theme));
            rb1.setTextColor(getResources().getColor(R.color.white));
        } else {
            url = WebURLConstants.RECOMMEND_URL;
        }
        ((MainActivity) getActivity()).showCustomView("TOPTAB", "论坛", false, false);
        // The page picked above is loaded (with the token) each time the forum is shown.
        if (backpage) {
            webview.loadUrl(url);
        } else {
            loadUrl(webview, bbsToken);
        }
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar buttons must be found before the page choice, since the navigation branch
        // checks and colors rb2.
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        ButterKnife.bind(this,view);
        toolbar = (Toolbar) ((MainActivity) getActivity()).getToolBarView();
        rb1 = (RadioButton) toolbar.findViewById(R.id.cb_recommend);
        rb2 = (RadioButton) toolbar.findViewById(R.id.cb_bbs);
        if (backpage) {
            url = backUrl;
        } else if (navipage) {
            url = WebURLConstants.CICLE_URL;
            navipage=false;
            rb2.setChecked(true);
            rb2.setTextColor(getResources().getColor(R.color.color_theme));
            rb1.setTextColor(getResources().getColor(R.color.white));
        } else {
            url = WebURLConstants.RECOMMEND_URL;
        }
        // Read after the page choice and before assignViews; an empty token makes the load below
        // fetch one first.
        bbsToken = fanrApp.userManager.getUserBean().getBbsToken();
        ((MainActivity) getActivity()).showCustomView("TOPTAB", "论坛", false, false);
        ((MainActivity) getActivity()).setCbClickListener(new BaseActivity.ChangeWeb() {

            @Override
            public void onItemChanged(RadioGroup group, int checkedId) {
                // Tab switches load the base address plus the token only, without the navHead,
                // hospitalId and user token that loadUrl adds, and leave url unchanged.
                switch (checkedId) {
                    case R.id.cb_recommend:
                        rb1.setTextColor(getResources().getColor(R.color.color_theme));
                        rb2.setTextColor(getResources().getColor(R.color.white));
                        webview.loadUrl(WebURLConstants.RECOMMEND_URL+bbsToken);

                        break;
                    case R.id.cb_bbs:
                        rb2.setTextColor(getResources().getColor(R.color.color_theme));
                        rb1.setTextColor(getResources().getColor(R.color.white));
                        webview.loadUrl(WebURLConstants.CICLE_URL+bbsToken);
                        break;
                }
            }
        });
        assignViews();
        Log.i("bbsToken", TextUtils.isEmpty(bbsToken) ? "" : "******");
        // backUrl already holds the token, so it is loaded as it is.
        if (backpage) {
            webview.loadUrl(url);
        } else {
            loadUrl(webview, bbsToken);
        }
        return view;
    }
    /**
     * Loads url with the forum token and query appended: token abc, no hospital id and user token
     * t give url+"abc&navHead=aly&hospitalId=&token=t". A null or empty token instead shows the
     * loading view, fetches the forum config, then the token, and loads with the fetched one.
     */
    private   void loadUrl(final WebView webView, final String bbs){
        // Captured before any request, so the callback builds its query with the hospital id from
        // the time of the call; null becomes an empty value.
        final Long hospitalId = fanrApp.userManager.getUserBean().getHospitalId();
        if(bbs!=null&&!"".equals(bbs)){
            webView.loadUrl(url+bbs+"&navHead=aly&hospitalId="+(hospitalId==null?"":hospitalId)+"&token="+fanrApp.userManager.getUserBean().getToken());
        }else{
            showLoadingView();
            //没有bbsToken时先请求论坛地址，再获取bbsToken后加载页面
            JDHttpClient.getInstance().requestBBSURL(getActivity(),"BBS_REQUEST_URL_2017",
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if(result.isSuccess()){
                                try {
                                    JSONObject json = JSONObject.parseObject(JSONObject.parseObject(result.getData()).getString("value"));
                                    JDStorage.getInstance().storeStringValue("bbsFgiUrl",json.getString("bbsFgiUrl"));
                                    JDStorage.getInstance().storeStringValue("getBbsTokenUrl",json.getString("getBbsTokenUrl"));
                                    String getBbsTokenUrl = JDStorage.getInstance().getStringValue("getBbsTokenUrl", "");
                                    JDHttpClient.getInstance().requestBBSToken(getActivity(),getBbsTokenUrl,
                                            new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                                                @Override
                                                public void onRequestCallback(BaseBean<String> result) {
                                                    super.onRequestCallback(result);
                                                    dismissLoadingView();
                                                    if("新增成功！".equals(result.getMessage())){
                                                        UserBean mUserBean = fanrApp.userManager.getUserBean();
                                                        mUserBean.setBbsToken(result.getData());
                                                        JDStorage.getInstance().storeStringValue("bbsToken",result.getData());
                                                        // The fetched token is saved to the user bean and
                                                        // storage and used for this load, while the bbsToken
                                                        // field keeps its earlier value.
                                                        fanrApp.userManager.resetUser(mUserBean);
                                                       webview.loadUrl(url+result.getData()+"&navHead=aly&hospitalId="+(hospitalId==null?"":hospitalId)+"&token="+fanrApp.userManager.getUserBean().getToken());
                                                    } else {
                                                        ToastUtils.show(getActivity(),  result.getMessage());
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    Log.e(TAG, "bbs url parse failed", e);
                                    dismissLoadingView();
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

@Override
public boolean onBackPress() {
    // Steps back in WebView history and returns true; with no history it reapplies the WebView
    // setup and returns false, leaving the back press unhandled here.
    if (webview.canGoBack()) {
        webview.goBack();
        Log.i("webView.goBack()", "webView.goBack()");
        return true;
    } else {
        assignViews();
        Log.i("Conversatio退出", "Conversatio退出");
    }
    return false;
}
    /**
     * Called from page JavaScript through the nativeMethod bridge, on the WebView's bridge thread
     * rather than the main thread. It sends the link under urlstr and the title under name, and
     * request code 2004 ties the result to onActivityResult.
     */
    @JavascriptInterface
    public void nativeOpenURL(String url, String name) {
        Intent intent = new Intent(getActivity(), WebDetailViewActivity.class);
        intent.putExtra("urlstr", url);
        intent.putExtra("name", name);
        intent.putExtra("qrurl", "");
        startActivityForResult(intent, 2004);
    }

    /**
     * @param requestCode
     *            请求码
     * @param resultCode
     *            结果码
     * @param data
     *            数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK return from the detail page, switches to the circle tab, loads the circle page
        // with the token and sets backpage so that later shows reload it.
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK) {
            rb2.setChecked(true);
            rb2.setTextColor(getResources().getColor(R.color.color_theme));
            rb1.setTextColor(getResources().getColor(R.color.white));
            backpage = true;
            backUrl = WebURLConstants.CICLE_URL+bbsToken;
            webview.loadUrl(backUrl);
        }
    }
    //导航页点进来
    public void setNavipage(boolean navPage){
        // Writes the static flag, so the next page choice in any instance picks the circle page.
        this.navipage=navPage;
    }

}
