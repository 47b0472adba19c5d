// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
