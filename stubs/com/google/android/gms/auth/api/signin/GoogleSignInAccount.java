// Stand-in for Google Sign-In, a sign-in service these machines lack; see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

/**
 * The library's account also holds the email, name and id.
 */
public final class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
