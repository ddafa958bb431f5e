/*
 * Lazily builds one shared wrapper over the private app_update preferences file, opened from the
 * application context so the caller's context is not held; putLong stores with apply, which writes
 * to disk asynchronously.
 */
package com.wellanix.Module.AppUpdateModule;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static final String PREFS_FILE = "app_update";
    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils(context);
        }
        return instance;
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
