package com.wellanix.Module;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.wellanix.MainApplication;

public class PhoneInfo {

    /**
     * @return the phone's device id, or "" when there is none
     */
    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei == null ? "" : imei;
    }
}
