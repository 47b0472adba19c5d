// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

import org.json.JSONObject;

/**
 * A login's token, with the profile of the user it was given to (what the Graph answers from).
 */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only held in memory here; the SDK also caches the token and notifies token trackers.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
