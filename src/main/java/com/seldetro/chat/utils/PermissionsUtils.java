/*
 * Runs one round of runtime permission checks for an activity and reports a single pass-or-forbid
 * verdict. checkPermissions answers at once when nothing is missing. Otherwise it keeps the
 * callback in the shared instance and requests only the missing permissions under REQUEST_CODE.
 * The activity must forward its onRequestPermissionsResult here, where the kept callback is taken
 * out and called, so each request is answered at most once.
 */
package com.seldetro.chat.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and tells one callback whether all of them were granted.
 */
public final class PermissionsUtils {

    private static final int REQUEST_CODE = 100;
    private static final PermissionsUtils INSTANCE = new PermissionsUtils();
    /**
     * Holds one pending callback only: a second checkPermissions with missing permissions, made
     * before the first result arrives, replaces it.
     */
    private IPermissionsResult permissionsResult;

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }

    public static PermissionsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * All granted passes at once; otherwise the missing ones are asked for and the callback waits
     * for onRequestPermissionsResult.
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissions();
            return;
        }
        permissionsResult = result;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // Cleared before the callback runs, so a callback that starts a new check keeps the
        // callback it stores instead of having it wiped afterwards.
        permissionsResult = null;
        // An interrupted request answers no results, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // Example: results {GRANTED, DENIED} leave granted false after the loop, so
        // forbidPermissions runs.
        if (granted) {
            result.passPermissions();
        } else {
            result.forbidPermissions();
        }
    }
}
