package com.ralvovo.gulou.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.utils.UmengPushUtil;
import com.ralvovo.gulou.widget.LoadingView;

/**
 * Base of the app's screens. setContentView puts the screen's layout under a shared toolbar
 * (layout activity_base) and over a loading view. The toolbar has three modes (showCustomView):
 * "TOPTITLE" a title, "TOPSEARCH" a search box, "TOPTAB" the forum's two radio tabs; or a row of
 * radio tabs from titles. Left: a back arrow (onBackAction, else back); right: a text or an image
 * action. The screen follows the logged-in user (bbsToken, hospitalId).
 */
public class BaseActivity extends AppCompatActivity implements UserManager.OnUserStateChangeListener {
    public static final String MODE_TITLE = "TOPTITLE", MODE_SEARCH = "TOPSEARCH", MODE_TAB = "TOPTAB";

    protected MyApplication application;
    protected String TAG;
    protected Toolbar toolbar;
    protected String bbsToken;
    protected Long hospitalId;
    /** The screen's push helper (the settings screen removes the push alias on log out). */
    protected UmengPushUtil umengPushUtil;

    private ImageView backView, rightImg;
    private TextView titleView, rightText;
    private EditText searchView;
    private RadioGroup tabGroup, titleTabGroup;
    private LoadingView loadingView;
    private ChangeWeb changeWeb;

    /** Told when a toolbar radio tab is checked. */
    public interface ChangeWeb {
        void onItemChanged(RadioGroup group, int checkedId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        TAG = getClass().getSimpleName();
        application.userManager.registerOnUserChanged(this);
        onUserChanged(application.userManager.getUserBean());
    }

    @Override
    protected void onDestroy() {
        application.userManager.unRegisterOnUserChanged(this);
        super.onDestroy();
    }

    /** Keeps the user's forum token and hospital for the screen's pages; null = logged out. */
    @Override
    public void onUserChanged(UserBean userBean) {
        bbsToken = userBean == null ? null : userBean.getBbsToken();
        hospitalId = userBean == null ? null : userBean.getHospitalId();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        FrameLayout content = (FrameLayout) findViewById(R.id.base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        loadingView = (LoadingView) getLayoutInflater().inflate(R.layout.view_loading, content, false);
        content.addView(loadingView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backView = (ImageView) findViewById(R.id.tb_back);
        titleView = (TextView) findViewById(R.id.tb_title);
        searchView = (EditText) findViewById(R.id.tb_search);
        tabGroup = (RadioGroup) findViewById(R.id.tb_tabs);
        titleTabGroup = (RadioGroup) findViewById(R.id.tb_title_tabs);
        rightText = (TextView) findViewById(R.id.right_text_tv);
        rightImg = (ImageView) findViewById(R.id.tb_right_img);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBackAction()) onBackPressed();
            }
        });
        RadioGroup.OnCheckedChangeListener tabs = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (changeWeb != null && checkedId != View.NO_ID) changeWeb.onItemChanged(group, checkedId);
            }
        };
        tabGroup.setOnCheckedChangeListener(tabs);
        titleTabGroup.setOnCheckedChangeListener(tabs);
        showCustomView(MODE_TITLE, String.valueOf(getTitle()), true, false);
    }

    /** The toolbar's back arrow; true when the screen handled it (else the back key runs). */
    protected boolean onBackAction() {
        return false;
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * mode "TOPTITLE" shows title, "TOPSEARCH" a search box with title as its hint, "TOPTAB" the
     * forum tabs (cb_recommend, cb_bbs); showLeft the back arrow, showRight the right action.
     */
    public void showCustomView(String mode, String title, boolean showLeft, boolean showRight) {
        showToolbar();
        titleView.setVisibility(MODE_TITLE.equals(mode) ? View.VISIBLE : View.GONE);
        searchView.setVisibility(MODE_SEARCH.equals(mode) ? View.VISIBLE : View.GONE);
        tabGroup.setVisibility(MODE_TAB.equals(mode) ? View.VISIBLE : View.GONE);
        titleTabGroup.setVisibility(View.GONE);
        if (MODE_SEARCH.equals(mode)) searchView.setHint(title); else titleView.setText(title);
        backView.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        rightText.setVisibility(showRight && !TextUtils.isEmpty(rightText.getText()) ? View.VISIBLE : View.GONE);
        rightImg.setVisibility(showRight && rightImg.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    /** A row of radio tabs (rb_tiezi, rb_guanzhu, rb_huifu) titled tabTitles, checkedIndex checked. */
    public void showCustomView(String[] tabTitles, int checkedIndex) {
        showToolbar();
        titleView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        tabGroup.setVisibility(View.GONE);
        titleTabGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < titleTabGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) titleTabGroup.getChildAt(i);
            rb.setVisibility(i < tabTitles.length ? View.VISIBLE : View.GONE);
            if (i < tabTitles.length) rb.setText(tabTitles[i]);
        }
        ((RadioButton) titleTabGroup.getChildAt(checkedIndex)).setChecked(true);
    }

    public void setMyTitle(String title) {
        titleView.setText(title);
    }

    public void setRightTvFunc(int textResId, int colorResId, View.OnClickListener l) {
        setRightTvFunc(getString(textResId), colorResId, l);
    }

    public void setRightTvFunc(String text, int colorResId, View.OnClickListener l) {
        setRightTvFunc(text, colorResId);
        rightText.setOnClickListener(l);
    }

    public void setRightTvFunc(String text, int colorResId) {
        rightText.setText(text);
        rightText.setTextColor(getResources().getColor(colorResId));
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightImgFunc(int imgResId, View.OnClickListener l) {
        rightImg.setImageResource(imgResId);
        rightImg.setOnClickListener(l);
        rightImg.setVisibility(View.VISIBLE);
    }

    public View getToolBarView() {
        return toolbar;
    }

    /** The toolbar's search box (mode "TOPSEARCH"). */
    public View getSearchView() {
        return searchView;
    }

    public void setCbClickListener(ChangeWeb l) {
        changeWeb = l;
    }

    /** The back arrow steps back in webView's history, and leaves the screen at its start. */
    public void leftBarPressed(final WebView webView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) webView.goBack(); else finish();
            }
        });
    }

    /** Tells the user when there is no network. */
    public void checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) showToast(getString(R.string.error_tip_no_network));
    }

    public void showLoadingView() {
        setLoadingViewState(1);
    }

    public void dismissLoadingView() {
        if (loadingView != null) loadingView.dismiss();
    }

    /** 0 empty, 1 loading, 2 failed. */
    public void setLoadingViewState(int state) {
        if (loadingView != null) loadingView.setState(state);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Loads the screen's data; screens that fetch any override it and call it. */
    protected void initDataSource() {
    }
}
