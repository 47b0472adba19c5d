// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Graph "me" request: it answers, from the token's profile, the fields its "fields"
 * parameter asks for (id and name by default); without a token it answers null.
 */
public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null && accessToken.profile != null) {
            me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                try {
                    me.putOpt(field.trim(), accessToken.profile.opt(field.trim()));
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
        }
        // No request leaves the device; without a token the answer is null and the response empty,
        // where the SDK reports an error in the response.
        JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }
}
