package com.seldetro.chat;

/**
 * Network listener: onShow when a network is available, onHide when none is.
 */
public interface ChatCallback {
    void onShow();

    void onHide();
}
