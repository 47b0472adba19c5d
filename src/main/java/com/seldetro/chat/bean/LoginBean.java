/*
 * Mutable holder for five string fields and one int, mty. The strings start as "" and mty starts
 * as 2. It is the data payload of ResultBean.
 */
package com.seldetro.chat.bean;

public final class LoginBean {
    private String mtk = "";
    /**
     * Defaults to 2, not zero, until setMty is called.
     */
    private int mty = 2;
    private String mhe = "";
    private String mna = "";
    private String mem = "";
    private String D_ID_1 = "";
    private String D_ID_2 = "";


    public final String getMtk() {
        return this.mtk;
    }

    public final void setMtk(String mtk) {
        this.mtk = mtk;
    }

    public final int getMty() {
        return this.mty;
    }

    public final void setMty(int mty) {
        this.mty = mty;
    }

    public final String getMhe() {
        return this.mhe;
    }

    public final void setMhe(String mhe) {
        this.mhe = mhe;
    }

    public final String getMna() {
        return this.mna;
    }

    public final void setMna(String mna) {
        this.mna = mna;
    }

    public final String getMem() {
        return this.mem;
    }

    public final void setMem(String mem) {
        this.mem = mem;
    }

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


    /**
     * Uses Object.toString, so the output shows no field values.
     */
    public String toString() {
        return super.toString();
    }
}
