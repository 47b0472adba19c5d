package com.seldetro.chat;

/**
 * Show and hide notifications; implementers receive no arguments.
 */
public interface ChatCallback {
    void onShow();

    void onHide();
}
