/*
 * Acts only as the root of its task; any other launch finishes at once. On create it reads the
 * install referrer once and saves it, then asks for storage permissions. The layout and web
 * fragment are shown only after PermissionsUtils reports the permissions as granted; a denial
 * finishes the activity. Permission results from the system are passed back into PermissionsUtils
 * so its callback can run. Back presses go to the fragment first.
 */
package com.seldetro.chat;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.seldetro.chat.utils.PermissionsUtils;
import com.seldetro.chat.utils.SharedPreferenceUtils;
import com.seldetro.chat.web.WebFragment;

public final class MainActivity extends AppCompatActivity {

    private WebFragment chatFragment;
    private InstallReferrerClient referrerClient;


    /**
     * Connects to the install referrer service and stores the referrer under "ss".
     */
    private void connectReferrer() {
        try {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            // The connection is asynchronous: the listener runs later, so onCreate continues to
            // the permission check without waiting.
            referrerClient.startConnection(new InstallReferrerStateListener() {

                public void onInstallReferrerSetupFinished(int responseCode) {
                    // For any other response code nothing is stored, and "ss" keeps whatever value
                    // it had before.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            ReferrerDetails details = referrerClient.getInstallReferrer();
                            SharedPreferenceUtils.putString("ss", details.getInstallReferrer(), MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every response code and even after a failed read, so each
                    // connection is closed once setup has finished.
                    referrerClient.endConnection();
                }

                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            // A failure to build or connect is only logged, so startup continues without a
            // referrer.
            e.printStackTrace();
        }
    }

    /**
     * Shows the main fragment in the root view.
     */
    private void setupFragment() {
        // The layout is set only here, so until permissions pass the activity has no content view
        // and chatFragment stays null.
        setContentView(R.layout.activity_main);
        chatFragment = new WebFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace clears any fragment already in rootView, so calling this again shows a single
        // fresh WebFragment.
        transaction.replace(R.id.rootView, chatFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Without the fragment, the default back handling runs.
        if (chatFragment != null && chatFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { // only run as the root activity of the task
            // Returning right after finish skips the referrer and permission steps for this extra
            // instance.
            finish();
            return;
        }
        connectReferrer();
        PermissionsUtils.getInstance().checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {
                initContent(MainActivity.this);
            }

            @Override
            public void forbidPermissions() {
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call the permission outcome would never reach the callback given in
        // onCreate, and the screen would stay empty.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private static final void initContent(MainActivity activity) {
        activity.setupFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
