package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import com.seldetro.chat.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebScreenTest extends ScreenTest {

    @Test
    public void webScreenFindsViewsStoresDeviceIdsAndLoadsAppPage() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startScreen();
        assertNotNull(fragment);
        assertNotNull(activity.findViewById(R.id.pBar));
        String d1 = SharedPreferenceUtils.getString("D_1", "", activity);
        assertTrue(d1.matches("2[0-9a-f]{32}"));
        assertEquals(d1, SharedPreferenceUtils.getString("D_2", "", activity));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example?cclmn=&version="));
        assertEquals(View.GONE, activity.findViewById(R.id.netFL).getVisibility());
    }
}
