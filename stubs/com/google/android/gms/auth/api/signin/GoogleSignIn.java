// Stand-in for Google Sign-In (play-services-auth), a sign-in service these machines lack. Its
// sign-in screen is absent: getSignInIntent is the intent for it, and the screen's result carries
// the account as the Bundle extra "googleSignInAccount" (with "idToken" when it was requested).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private GoogleSignIn() {
    }

    /**
     * The context is ignored here, while the library's client is bound to it.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account of a sign-in result; a result without one fails with an ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No account")));
        }
        return Tasks.forResult(new GoogleSignInAccount(account.getString("idToken")));
    }
}
