/*
 * Pairs an int code with a LoginBean payload. data starts as an empty LoginBean, not null.
 */
package com.seldetro.chat.bean;

public final class ResultBean {
    private int code;

    /**
     * Only setData can make this null.
     */
    private LoginBean data = new LoginBean();

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final LoginBean getData() {
        return this.data;
    }

    public final void setData(LoginBean data) {
        this.data = data;
    }


    public String toString() {
        return super.toString();
    }
}
