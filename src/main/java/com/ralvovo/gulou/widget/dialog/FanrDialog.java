package com.ralvovo.gulou.widget.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Base of the app's dialogs: inflates getContentViewId() into contentView, then initViews() binds it. */
public abstract class FanrDialog extends DialogFragment {
    protected View contentView;

    protected abstract int getContentViewId();

    /** Binds contentView's views; dialogs with actions override it. */
    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = inflater.inflate(getContentViewId(), container, false);
        initViews();
        return contentView;
    }
}
