package com.ralvovo.gulou.http;

import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.bean.BaseBean;

import java.lang.reflect.Type;

/**
 * Receives one JDHttpClient response on the main thread. The type reference says what the envelope's
 * data is parsed into; a network or parse failure arrives as a BaseBean whose success is false and
 * whose message says what went wrong. Callers override onRequestCallback and call super first.
 */
public class JDHttpResponseHandler<T> {
    private static final String TAG = "JDHttpResponseHandler";
    private final TypeReference<BaseBean<T>> typeReference;

    public JDHttpResponseHandler(TypeReference<BaseBean<T>> typeReference) {
        this.typeReference = typeReference;
    }

    /** The full envelope type, e.g. BaseBean&lt;List&lt;FileUploadBean&gt;&gt;. */
    public Type getType() {
        return typeReference.getType();
    }

    public void onRequestCallback(BaseBean<T> result) {
        if (!result.isSuccess()) {
            Log.w(TAG, "request failed (" + result.getInfoCode() + "): " + result.getMessage());
        }
    }
}
