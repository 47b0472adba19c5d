/*
 * Tests the logIn bridge handler for Google (type 1) and Facebook (type 2) sign-in. The helper
 * calls logIn, checks by its action which sign-in screen the activity started, and delivers that
 * screen's result as Android would; the answer is then read from the bridge. A fixed ANDROID_ID is
 * set before each test, and the answers must carry device ids of a fixed pattern.
 */
package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends ScreenTest {

    @Before
    public void deviceId() {
        // Set before startScreen so that it is in place for the whole start-up.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /** The page asks for a sign-in; the absent sign-in screen answers with this result. */
    private String signIn(String type, String screenAction, int resultCode, Intent result) {
        String callbackId = call("logIn", "{\"type\":" + type + "}");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screenAction, screen.getAction());
        shadowOf(activity).receiveResult(screen, resultCode, result);
        idle();
        return callbackId;
    }

    @Test
    public void googleSignInAnswersTokenAndDeviceIds() throws Exception {
        startScreen();
        String google = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        // A cancelled Google sign-in still answers, with code 1.
        assertEquals(1, new JSONObject(answer(signIn("1", google, Activity.RESULT_CANCELED, null))).getInt("code"));

        Bundle account = new Bundle();
        account.putString("idToken", "google-token");
        JSONObject data = new JSONObject(answer(signIn("1", google, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account)))).getJSONObject("data");
        assertEquals(1, data.getInt("mty"));
        assertEquals("google-token", data.getString("mtk"));
        // D_ID_1 is '2' followed by 32 hex digits, and for Google D_ID_2 equals it.
        assertTrue(data.getString("D_ID_1").matches("2[0-9a-f]{32}"));
        assertEquals(data.getString("D_ID_1"), data.getString("D_ID_2"));
    }

    @Test
    public void facebookSignInAnswersProfileAndToken() throws Exception {
        startScreen();
        // A cancelled Facebook sign-in, unlike Google, sends no answer at all.
        assertNull(answer(signIn("2", "com.facebook.LOGIN", Activity.RESULT_CANCELED, null)));

        String profile = "{\"id\":\"7\",\"name\":\"Ann\",\"email\":\"ann@mail.example\","
                + "\"picture\":{\"data\":{\"url\":\"https://img.example/ann.png\"}}}";
        // The profile's name and its nested picture.data.url become mna and mhe, the access token
        // becomes mtk, and mty is 2.
        JSONObject data = new JSONObject(answer(signIn("2", "com.facebook.LOGIN", Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("profile", profile)))).getJSONObject("data");
        assertEquals(2, data.getInt("mty"));
        assertEquals("fb-token", data.getString("mtk"));
        assertEquals("Ann", data.getString("mna"));
        assertEquals("https://img.example/ann.png", data.getString("mhe"));
        assertTrue(data.getString("D_ID_1").matches("2[0-9a-f]{32}"));
    }
}
