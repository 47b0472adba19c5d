/*
 * Mutable data holder with a numeric code, a data string, several ID and string fields, an int V_S
 * and a product id. String fields start as "", so the getters return null only after a setter
 * stores null.
 */
package com.seldetro.chat.bean;

public final class CommonBean {
    private int code;
    private String data = "";
    private String P_ID_1 = "";
    private String P_ID_2 = "";
    private String I_S = "";
    /**
     * Starts at 230 instead of zero and keeps that value until setV_S is called.
     */
    private int V_S = 230;
    private String productId = "";

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getData() {
        return this.data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getP_ID_1() {
        return this.P_ID_1;
    }

    public final void setP_ID_1(String value) {
        this.P_ID_1 = value;
    }

    public final String getP_ID_2() {
        return this.P_ID_2;
    }

    public final void setP_ID_2(String value) {
        this.P_ID_2 = value;
    }

    public final String getI_S() {
        return this.I_S;
    }

    public final void setI_S(String value) {
        this.I_S = value;
    }

    public final int getV_S() {
        return this.V_S;
    }

    public final void setV_S(int value) {
        this.V_S = value;
    }


    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Delegates to Object.toString, so it prints the class name and hash code, not the field
     * values.
     */
    public String toString() {
        return super.toString();
    }
}
