// Stand-in for the Play install referrer (com.android.installreferrer), a store service these
// machines lack. The store's record of the install is given by setInstallReferrer; with none, the
// connection answers FEATURE_NOT_SUPPORTED, as on a device without the store.
package com.android.installreferrer.api;

import android.content.Context;

public final class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static String installReferrer;
    private boolean connected;

    /**
     * The referrer that the store recorded at install; null for none.
     */
    public static synchronized void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        synchronized (InstallReferrerClient.class) {
            connected = installReferrer != null;
        }
        // The listener hears at once on the caller's thread, never of a disconnect, whereas the
        // library answers after binding the store's service.
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() {
        synchronized (InstallReferrerClient.class) {
            if (!connected) throw new IllegalStateException("Service not connected");
            return new ReferrerDetails(installReferrer);
        }
    }

    public void endConnection() {
        connected = false;
    }
}
