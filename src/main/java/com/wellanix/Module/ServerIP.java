package com.wellanix.Module;

import android.content.Context;
import android.content.pm.PackageManager;

import com.wellanix.MainApplication;

public class ServerIP {

    /**
     * Scheme and host of the app's WebSocket server; a run or a test may point it at another server.
     */
    public static String serverAddress = "wss://mobs.example";

    public static String getVersionName() {
        Context context = MainApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
