/*
 * Order id and price; the price is a boxed Long, so it can be null, and unboxing a null throws.
 */
package com.ralvovo.gulou.bean;

/**
 * 已有订单：编号和金额（分）。
 */
public class OrderBean {
    private String orderId;
    private Long orderPrice;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public Long getOrderPrice() { return orderPrice; }
    public void setOrderPrice(Long orderPrice) { this.orderPrice = orderPrice; }
}
