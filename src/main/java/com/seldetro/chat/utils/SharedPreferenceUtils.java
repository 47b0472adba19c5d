/*
 * Static helpers over one private preferences file named by FILENAME, opened lazily by getInstance
 * and reused by every getter and setter. Writes use apply(), which updates memory at once and
 * persists to disk asynchronously.
 */
package com.seldetro.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    /**
     * Cached for the life of the process once first opened.
     */
    private static SharedPreferences mSharedPreferences;
    private final static String FILENAME = "conf";

    /**
     * Removes every key in the file, including ones written outside this class.
     */
    public static void clear(Context context) {
        getInstance(context).edit()
                .clear()
                .apply();
    }

    public static boolean getBoolean(String key, boolean valueDefault, Context context) {
        return getInstance(context).getBoolean(key, valueDefault);
    }

    /**
     * Synchronized so that concurrent first calls open the file only once. The application context
     * is used, so the cached instance never holds on to an activity. After the first call,
     * context is ignored.
     */
    public static synchronized SharedPreferences getInstance(Context context) {
        if (mSharedPreferences == null)
            mSharedPreferences = context.getApplicationContext()
                    .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        return mSharedPreferences;
    }

    public static int getInt(String key, int valueDefault, Context context) {
        return getInstance(context).getInt(key, valueDefault);
    }

    /**
     * Returns valueDefault when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static String getString(String key, String valueDefault, Context context) {
        return getInstance(context).getString(key, valueDefault);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getInstance(context).edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void putInt(String key, int value, Context context) {
        getInstance(context).edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * A null value removes the key, the same as remove().
     */
    public static void putString(String key, String value, Context context) {
        getInstance(context).edit()
                .putString(key, value)
                .apply();
    }

    public static void remove(String key, Context context) {
        getInstance(context).edit()
                .remove(key)
                .apply();
    }
}
