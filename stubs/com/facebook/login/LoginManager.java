// Stand-in for the Facebook SDK (login, Graph, app events), a sign-in and ad service these
// machines lack. Its login screen is absent: logInWithReadPermissions starts it for a result, and
// a RESULT_OK result carries the extras "access_token" and "profile" (the user's JSON), or "error".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unlike the Facebook SDK, whose login opens its own FacebookActivity or a browser tab, this stub
 * only starts an implicit intent and reads fixed extras from its result.
 */
public final class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException(data == null ? "No result" : data.getStringExtra("error")));
                return;
            }
            try {
                String profile = data.getStringExtra("profile");
                AccessToken accessToken = new AccessToken(token, profile == null ? null : new JSONObject(profile));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        });
    }

    /**
     * The SDK's logOut also clears the current Profile; this one resets only the access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }
}
