/*
 * Holds two string fields, each "" until set, so a fresh instance never returns null from its
 * getters.
 */
package com.seldetro.chat.bean;

public final class InfoBean {
    private String D_ID_1 = "";
    private String D_ID_2 = "";

    public final String getD_ID_1() {
        return this.D_ID_1;
    }

    public final void setD_ID_1(String value) {
        this.D_ID_1 = value;
    }

    public final String getD_ID_2() {
        return this.D_ID_2;
    }

    public final void setD_ID_2(String value) {
        this.D_ID_2 = value;
    }
}
