package com.wellanix.Module;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.wellanix.MainApplication;

import java.util.UUID;

public class AndroidID {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * @return the device's ANDROID_ID, or "" when the device gives none
     */
    public static String DeviceUuidFactory() {
        String androidId = Settings.Secure.getString(MainApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * @return a random UUID, made once and kept so that it stays the same
     */
    public static synchronized UUID getDeviceUuid() {
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return UUID.fromString(id);
    }
}
