// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
