package com.ralvovo.gulou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.notification.PayResultEvent;
import com.ralvovo.gulou.widget.LoadingView;

/**
 * Base of the app's fragments: subclasses build their view in getContentView, which is laid under a
 * loading view (showLoadingView / setLoadingState). A shown fragment reports itself to a host that
 * implements BackHandlerInterface, and gets the back key first through onBackPress.
 */
public abstract class BaseFragment extends Fragment implements UserManager.OnUserStateChangeListener {
    /** setLoadingState values. */
    public static final int STATE_EMPTY = 0, STATE_LOADING = 1, STATE_FAILED = 2;

    protected MyApplication fanrApp;
    private LoadingView loadingView;

    public abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** True when the fragment used the back key itself. */
    public abstract boolean onBackPress();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fanrApp = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(getContentView(inflater, root, savedInstanceState));
        loadingView = (LoadingView) inflater.inflate(R.layout.view_loading, root, false);
        root.addView(loadingView);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) reportShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) reportShown();
    }

    private void reportShown() {
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setCurrentFragment(this);
        }
    }

    /** Loads the fragment's data; subclasses that fetch any override it. */
    protected void initDataSource() {
    }

    /** Builds the fragment's list adapter; subclasses with a list override it. */
    public void initAdapter() {
    }

    /** The logged-in user changed (null: logged out); fragments that show the user override it. */
    @Override
    public void onUserChanged(UserBean userBean) {
    }

    /**
     * A payment result (PaymentSelectionActivity, PingPayEntryActivity). Only fragments registered
     * on the EventBus get it; those that take payments override it.
     */
    public void onEventMainThread(PayResultEvent event) {
    }

    public void showLoadingView() {
        setLoadingState(STATE_LOADING);
    }

    public void dismissLoadingView() {
        if (loadingView != null) loadingView.dismiss();
    }

    /** 0 empty, 1 loading, 2 failed. */
    public void setLoadingState(int state) {
        if (loadingView != null) loadingView.setState(state);
    }

    public void showToast(String msg) {
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
