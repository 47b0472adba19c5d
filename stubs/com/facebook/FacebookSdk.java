// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

/**
 * The SDK's switches as the app sets them at start.
 */
public final class FacebookSdk {
    /**
     * Every switch starts false and no manifest is read, whereas the SDK takes its defaults from
     * the manifest, true unless turned off.
     */
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean fullyInitialized;
    private static boolean advertiserIDCollectionEnabled;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static boolean isFullyInitialized() {
        return fullyInitialized;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }
}
