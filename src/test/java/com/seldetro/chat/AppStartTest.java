/*
 * Checks what the application sets up when Robolectric starts it. It registers itself as the
 * instance and turns on the Facebook SDK's auto-init, event logging and advertiser-ID flags. It
 * also relays connectivity broadcasts to the network listeners that were added.
 */
package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsInstanceSdkFlagsAndNetworkListeners() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.Companion.getInstance());
        assertTrue(FacebookSdk.getAutoInitEnabled() && FacebookSdk.getAutoLogAppEventsEnabled()
                && FacebookSdk.isFullyInitialized() && FacebookSdk.getAdvertiserIDCollectionEnabled());

        List<String> heard = new ArrayList<>();
        ChatCallback listener = new ChatCallback() {
            public void onShow() { heard.add("show"); }
            public void onHide() { heard.add("hide"); }
        };
        app.addNetworkListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the listener is removed.
        ScreenTest.idle();
        app.removeNetworkListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ScreenTest.idle();
        // The first broadcast reaches the listener as onShow; after removal the second is not
        // heard, so exactly one entry is expected.
        assertEquals(List.of("show"), heard);
    }
}
