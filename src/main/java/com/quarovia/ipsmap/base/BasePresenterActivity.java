/*
 * Creates the presenter by reflection, attaches the activity as its view before
 * BaseActivity.onCreate runs initView and initData, and detaches it in onDestroy.
 */
package com.quarovia.ipsmap.base;

import android.os.Bundle;

import java.lang.reflect.ParameterizedType;

/**
 * 带 Presenter 的页面：按子类声明的泛型参数创建 Presenter，并把页面作为它的 View
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // The concrete activity must extend BasePresenterActivity with a concrete presenter type
        // directly; otherwise the generic superclass is not a ParameterizedType and the cast
        // fails.
        Class<P> type = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Needs an accessible no-argument constructor; a missing one ends in the
            // IllegalStateException below.
            presenter = type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
