/*
 * Shows a forum page, whose base address arrives as the url argument, in a WebView with the forum
 * token and query appended. getContentView binds the view, reads the token from the user bean and
 * calls assignViews. assignViews both configures the WebView and loads the page, fetching the
 * forum config and then the token first when none is known. Back presses walk the WebView history
 * and, at its start, rerun assignViews to reload the page. Page JavaScript can open a detail
 * activity or read the current token through the nativeMethod bridge.
 */
package com.ralvovo.gulou.fragment.group;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.WebDetailViewActivity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.JDUtils;
import com.umeng.analytics.MobclickAgent;

public class TopicFragment extends BaseFragment {

    /**
     * Used as the log tag and as the analytics page name.
     */
    String Tag = getClass().getSimpleName();
    @BindView(R.id.treatfrag)
    WebView webview;
    /**
     * Base address taken from the url argument, empty when absent; the token and query are
     * appended directly to it.
     */
    String url;
    String bbsToken;
     /**
      * Only cacheDirPath is used, as the app cache path; the other two paths are only logged.
      */
     String  cacheDirPath;
    String  appPath;
    String appwebviewPath;
    private static final String APP_CACAHE_PATH="/org.chromium.android_webview";

    /**
     * assignViews reads the url argument, so the fragment needs to be created here to have
     * arguments.
     */
    public static TopicFragment newInstance(String url) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the argument, configures the WebView and its client, then loads the page; running it
     * again, as onBackPress does, reloads from the starting address.
     */
    private void assignViews() {
        url = getArguments().getString("url") == null ? "" : getArguments().getString("url");
        WebSettings settings=webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(-1);
        settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
        appwebviewPath = "/data/data/" + getActivity().getApplicationContext().getPackageName() +"/app_webview";
        cacheDirPath=getActivity().getApplicationContext().getCacheDir().getAbsolutePath()+APP_CACAHE_PATH;
        appPath= getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
        Log.i(Tag,"cacheDirPath="+cacheDirPath);
        Log.i(Tag,"apppath="+appPath);
        Log.i(Tag,"appwebviewPath="+appwebviewPath);
       webview.addJavascriptInterface(this, "nativeMethod");
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; the link goes to
                // JDUtils.openLink with the base url.
                JDUtils.openLink(view, TopicFragment.this.url, url);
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
        // Captured before the request so both branches build the same query; null becomes an empty
        // value, e.g. token abc and user token t give url+"abc&navHead=aly&hospitalId=&token=t".
        final Long hospitalId = fanrApp.userManager.getUserBean().getHospitalId();
        // Only a null token starts the fetch; an empty one goes straight to loading.
        if (bbsToken==null) {
            showLoadingView();
            JDHttpClient.getInstance().requestBBSURL(getActivity(),"BBS_REQUEST_URL_2017",
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if(result.isSuccess()){
                                try {
                                    // The data holds JSON whose value field is another JSON
                                    // string, hence the two parses.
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
                                                    // Only this exact message counts as success;
                                                    // otherwise it is shown as a toast and nothing
                                                    // loads.
                                                    if("新增成功！".equals(result.getMessage())){
                                                        UserBean mUserBean = fanrApp.userManager.getUserBean();
                                                        // The new token is saved to the user bean and used
                                                        // for this load, while the bbsToken field keeps its
                                                        // earlier value.
                                                        mUserBean.setBbsToken(result.getData());
                                                        fanrApp.userManager.resetUser(mUserBean);
                                                        Log.i("url", "url=" + url + "&navHead=aly&hospitalId=" + (hospitalId == null ? "" : hospitalId));
                                                        webview.loadUrl(url+result.getData()+"&navHead=aly&hospitalId="+(hospitalId==null?"":hospitalId)+"&token="+fanrApp.userManager.getUserBean().getToken());
                                                    } else {
                                                        ToastUtils.show(getActivity(),  result.getMessage());
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    // A parse or storage error is logged and the loading view
                                    // dismissed, leaving the page unloaded.
                                    Log.e(Tag, "bbs url parse failed", e);
                                    dismissLoadingView();
                                }
                            }
                        }
                    });

        } else {
            Log.i("url", "url=" + url + "&navHead=aly&hospitalId=" + (hospitalId == null ? "" : hospitalId));
            webview.loadUrl(url+bbsToken+"&navHead=aly&hospitalId="+(hospitalId==null?"":hospitalId)+"&token="+fanrApp.userManager.getUserBean().getToken());
        }

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic,container,false);
        ButterKnife.bind(this,view);
        bbsToken = fanrApp.userManager.getUserBean().getBbsToken();
        assignViews();
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause report the time on this page to analytics under
        // Tag.
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public boolean onBackPress() {
        // Steps back in WebView history and returns true; with no history it reloads the starting
        // page through assignViews and returns false.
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

    @JavascriptInterface
    public void nativeOpenURL(String url, String name) {
        Intent intent = new Intent(getActivity(), WebDetailViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("qrurl", "");
        startActivity(intent);
    }
    @JavascriptInterface
    public String getBBSToken(){
       return fanrApp.userManager.getUserBean().getBbsToken();
    }
}
