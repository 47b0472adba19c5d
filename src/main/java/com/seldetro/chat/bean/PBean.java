/*
 * Holds a final list of PPBean; getList returns that same list, so callers fill it by adding to
 * it.
 */
package com.seldetro.chat.bean;

import java.util.ArrayList;
import java.util.List;

public final class PBean {
    private final List<PPBean> list = new ArrayList();

    public final List<PPBean> getList() {
        return this.list;
    }
}
