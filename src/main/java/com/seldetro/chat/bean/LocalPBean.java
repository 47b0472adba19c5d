/*
 * Mutable holder for an order id, a product id, a pid and a detail string. Every field starts as
 * "" instead of null, so getters on a fresh instance return empty strings.
 */
package com.seldetro.chat.bean;

public final class LocalPBean {
    private String orderId = "";
    private String productId = "";
    private String pid = "";
    private String detail = "";

    public final String getOrderId() {
        return this.orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getPid() {
        return this.pid;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }
}
