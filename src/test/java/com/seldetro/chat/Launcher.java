/*
 * Runs the whole start-up as one test and prints the application instance, the fragment shown in
 * the root container with its child count, and the address last loaded into the WebView, so the
 * start can be looked at from the console with no assertions.
 */
package com.seldetro.chat;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;

/**
 * The start command (README): Robolectric starts App, then MainActivity as the task root; the
 * user grants the storage permissions; it prints what the screen shows.
 */
public class Launcher extends ScreenTest {

    @Test
    public void start() {
        startScreen();
        ViewGroup rootView = activity.findViewById(R.id.rootView);
        System.out.println("App: " + App.Companion.getInstance());
        System.out.println("rootView shows: " + fragment + " (" + rootView.getChildCount() + " view)");
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
