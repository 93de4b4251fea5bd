// Stand-in for the QQ Connect open SDK (com.tencent.tauth), which is not served: a plain replacement
// of the sign-in/share service with only the members the app calls. See Tencent.
package com.tencent.tauth;

/** Receives the outcome of a QQ sign-in or share. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
