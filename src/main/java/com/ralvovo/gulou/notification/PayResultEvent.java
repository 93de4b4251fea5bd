package com.ralvovo.gulou.notification;

/**
 * Posted on the EventBus when a payment ends. paySuccess is "success", "fail" or "CANCEL" (left
 * unpaid); payType names the channel ("AlyPay", "WeixinPay", "PingPay", "NONE"); objectId is the
 * consult or order that was paid for.
 */
public class PayResultEvent {
    public String tradeNo;
    public String payType;
    public String orderNo;
    public String paySuccess;
    public String objectId;

    public PayResultEvent(String tradeNo, String payType, String orderNo, String paySuccess, String objectId) {
        this.tradeNo = tradeNo;
        this.payType = payType;
        this.orderNo = orderNo;
        this.paySuccess = paySuccess;
        this.objectId = objectId;
    }
}
