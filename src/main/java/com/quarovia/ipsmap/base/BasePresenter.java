/*
 * Holds a screen between attachView and detachView so callbacks that arrive after the screen is
 * gone can check isViewAttached, since getView is then null. handleError logs every Parse failure
 * and shows a toast for all codes except CACHE_MISS.
 */
package com.quarovia.ipsmap.base;

import com.parse.ParseException;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.L;
import com.quarovia.location.ipsmap.utils.T;

/**
 * Presenter 基类：持有页面（View），页面销毁后不再回调它
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    /**
     * 查询失败：记日志并提示；缓存里没有数据（CACHE_THEN_NETWORK 的第一次回调）不算错误
     */
    public void handleError(ParseException e) {
        L.e(getClass().getSimpleName(), e.getCode() + " " + e.getMessage());
        if (e.getCode() == ParseException.CACHE_MISS) {
            return;
        }
        if (e.getCode() == ParseException.CONNECTION_FAILED) {
            // A connection failure gets the fixed network message; any other code shows the
            // exception's own message.
            T.showShort(R.string.ipsmap_network_error);
        } else {
            T.showShort(e.getMessage());
        }
    }
}
