package com.quarovia.location.ipsmap;

/**
 * IpsMapSDK 异步请求的回调：成功时给出 JSON 文本，失败时给出异常
 */
public interface GetCallBack {

    void onSuccess(String json);

    void onError(Exception e);
}
