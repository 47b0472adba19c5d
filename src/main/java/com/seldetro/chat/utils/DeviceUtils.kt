/*
 * Builds a device identifier by hashing ANDROID_ID into a name-based UUID, removing the dashes and
 * prefixing "2", and falls back to a random dashless UUID if any exception is thrown.
 */
package com.seldetro.chat.utils

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils
import com.seldetro.chat.App
import java.util.UUID

object DeviceUtils {
    @SuppressLint("HardwareIds")
    fun getUniqueID(): String? {
        // If ANDROID_ID comes back empty or null and nothing throws, this initial value is what
        // gets returned.
        var cuid: String? = ""
        try {
            val id = Settings.Secure.getString(App.getInstance()?.contentResolver, Settings.Secure.ANDROID_ID)
            if(!TextUtils.isEmpty(id)) {
                // The same ANDROID_ID always yields the same UUID, so the result is 33 characters:
                // the prefix plus 32 hex digits.
                val uniqueId = UUID.nameUUIDFromBytes(id.toByteArray()).toString()
                cuid = "2" + uniqueId.replace("-", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A new random value is produced on each failing call, so this fallback is not stable
            // across calls.
            cuid = UUID.randomUUID().toString().replace("-", "")
        }
        return cuid
    }
}
