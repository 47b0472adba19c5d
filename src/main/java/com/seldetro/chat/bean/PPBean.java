/*
 * Mutable holder for a product id, a default price string, a long c_pp and a currency string. The
 * strings start as "" and c_pp starts at 0.
 */
package com.seldetro.chat.bean;

public final class PPBean {
    private String googlePid = "";
    private String defaultPrice = "";
    /**
     * A long that is 0 until setC_pp is called.
     */
    private long c_pp;
    private String currency = "";

    public final String getGooglePid() {
        return this.googlePid;
    }

    public final void setGooglePid(String googlePid) {
        this.googlePid = googlePid;
    }

    public final String getDefaultPrice() {
        return this.defaultPrice;
    }

    public final void setDefaultPrice(String defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public final long getC_pp() {
        return this.c_pp;
    }

    public final void setC_pp(long c_pp) {
        this.c_pp = c_pp;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }
}
