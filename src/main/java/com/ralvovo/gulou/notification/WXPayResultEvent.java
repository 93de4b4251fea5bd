package com.ralvovo.gulou.notification;

/**
 * Posted on the EventBus by wxapi.WXPayEntryActivity (or WXPayUtils when WeChat cannot be asked)
 * with the WeChat Pay outcome: paySuccess is "success", "fail" or "CANCEL".
 */
public class WXPayResultEvent {
    public String prepayId;
    public String paySuccess;

    public WXPayResultEvent(String prepayId, String paySuccess) {
        this.prepayId = prepayId;
        this.paySuccess = paySuccess;
    }
}
