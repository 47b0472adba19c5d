// Stand-in for Google Sign-In, a sign-in service these machines lack; see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * The library's client also offers signOut and revokeAccess.
 */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * Starts the sign-in screen, asking for what the options request.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId);
    }
}
