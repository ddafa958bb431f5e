/*
 * Exposes Wi-Fi control to React Native JavaScript: it reports whether Wi-Fi is on, starts scans,
 * returns scanned SSIDs through a callback, and switches the phone to a named network. wlanSkip
 * drives the switch: it calls connectWifi once, then starts a Timer that polls connection state
 * and emits "connect" plus the caller's mark with true or false. connectWifi reuses a saved
 * network or adds an open one, then tries WifiManager's connect(int, listener) by reflection and
 * falls back to enableNetwork. The timer and testConnectTimes are shared between wlanSkip and its
 * timer thread.
 */
package com.wellanix.Module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WlanManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;
    /**
     * Field initializers run after super(reactContext), so this already returns the bridge
     * context; the constructor relies on it to get the Wi-Fi service.
     */
    private Context context = this.getReactApplicationContext();
    private WifiManager wifiManager;
    private ConnectivityManager conMan;
    private Timer timer;
    /**
     * Poll counter for the current wlanSkip request; it is reset to 0 on start, on success and on
     * timeout.
     */
    private int testConnectTimes = 0;


    public WlanManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public String getName() {
        return "WlanManager";
    }

    /**
     * Returns the first scanned SSID in which the pattern is found anywhere (find, not a full
     * match), or null when no scan result matches.
     */
    private String getAp() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        String regEx = "minij";//正则
        Pattern p = Pattern.compile(regEx);

        for (ScanResult result : scanResults) {
            //过滤数据
            String ssid = result.SSID;
            Matcher matcher = p.matcher(ssid);
            if (matcher.find()) {
                return ssid;
            }

        }
        return null;
    }

    @ReactMethod
    public void wifiTest(Callback callbackContext) {
        // The callback gets "success" when Wi-Fi is enabled, otherwise "wificlose".
        if (wifiManager.isWifiEnabled()) {
            callbackContext.invoke("success");
        } else {
            callbackContext.invoke("wificlose");
        }
    }

    @ReactMethod
    public void wlanSkip(final String WlanSSID, final String mark) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // An earlier request's timer is stopped above, and the counter restarts, so a new request
        // gets the full 20 polls.
        testConnectTimes = 0;
        // Tick n runs at 1000 + (n - 1) * 3000 ms, so tick 20 fires at 58 s and only reports the
        // timeout; the last real check is tick 19, at 55 s.
        timer.schedule(new TimerTask() {
            public void run() {
                testConnectTimes = testConnectTimes + 1;
                if (testConnectTimes >= 20) {//超时
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connect" + mark, false);
                    testConnectTimes = 0;
                    timer.cancel();
                    return;
                }

                NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                // The poll acts only while the Wi-Fi network reports CONNECTED; in any other state
                // this tick does nothing.
                if (wifi.toString().equals("CONNECTED")) {

                    WifiInfo info = wifiManager.getConnectionInfo();
                    // Success needs both the target SSID, which WifiInfo returns in quotes, and a
                    // non-zero address; an address of 0 formats as "0.0.0", which means DHCP has
                    // not finished.
                    if (info.getSSID().equals("\"" + WlanSSID + "\"") && !formatIpAddress(info.getIpAddress()).equals("0.0.0")) {

                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connect" + mark, true);
                        testConnectTimes = 0;
                        timer.cancel();
                    } else if (!info.getSSID().equals("\"" + WlanSSID + "\"")) {

                        connectWifi(WlanSSID);
                    }
                }
            }
        }, 1000, 3000);

        // The first connect attempt is made at once; the timer only re-issues it when the phone
        // lands on a different network.
        connectWifi(WlanSSID);
    }

    /**
     * Builds the first three dotted parts from the little-endian int that WifiInfo returns, e.g.
     * 0x0501A8C0 gives 192, 168 and 1, so "192.168.1". Here it is used only to spot an address of
     * 0.
     */
    private String formatIpAddress(int ipAdress) {
        return (ipAdress & 0xFF) + "." + ((ipAdress >> 8) & 0xFF) + "." + ((ipAdress >> 16) & 0xFF);
    }

    public void connectWifi(String netSSID) {
        // Disconnecting first stops the current network from holding the link while the target is
        // selected.
        wifiManager.disconnect();
        WifiConfiguration tempConfig = configIsExsits(netSSID);
        int netID;
        if (tempConfig != null) {
            netID = tempConfig.networkId;
        } else {
            // An unknown SSID is added as an open network; if saved, its existing networkId is
            // used.
            tempConfig = createWifiInfo(netSSID);
            netID = wifiManager.addNetwork(tempConfig);
        }
        // 使用反射方法进行连接
        Method connectMethod = connectWifiByReflectMethod(netID);
        if (connectMethod == null) {
            // Reached when reflection found no usable connect method or the call threw;
            // enableNetwork with true also disables the other networks.
            wifiManager.enableNetwork(netID, true);
        }
    }

    @ReactMethod
    public void refreshWifiList() {
        // Only starts a scan; getPhoneEssids later reads whatever results the system holds at that
        // point.
        wifiManager.startScan();

    }

    @ReactMethod
    public void getPhoneEssids(Callback callback) {

        // Each ScanResult gives one entry, so an SSID seen from several access points appears more
        // than once.
        List<ScanResult> existingConfigs = wifiManager.getScanResults();
        WritableArray eSSIDs = Arguments.createArray();
        for (ScanResult wifi : existingConfigs) {
            eSSIDs.pushString(wifi.SSID);
        }
        callback.invoke(eSSIDs);
    }

    private WifiConfiguration createWifiInfo(String SSID) {
        WifiConfiguration tempConfig = new WifiConfiguration();
        // The framework expects a plain-text SSID in double quotes; the same quoted form is
        // matched in configIsExsits and wlanSkip.
        tempConfig.SSID = "\"" + SSID + "\"";

        tempConfig.allowedAuthAlgorithms.clear();
        tempConfig.allowedGroupCiphers.clear();
        tempConfig.allowedKeyManagement.clear();
        tempConfig.allowedPairwiseCiphers.clear();
        tempConfig.allowedProtocols.clear();
        // With all bitsets cleared, KeyMgmt.NONE alone marks the network as open, with no key.
        tempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return tempConfig;

    }

    /**
     * Builds a WPA-PSK configuration that accepts both TKIP and CCMP ciphers and quotes the
     * passphrase. hiddenSSID makes the phone probe for the network even when it is not broadcast.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.preSharedKey = "\"" + Password + "\"";
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); // 设置加密方式
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }

    /**
     * Returns the first saved network whose quoted SSID equals the argument, or null when none
     * matches.
     */
    private WifiConfiguration configIsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Returns the connect method only if it was found and invoked without throwing. It returns
     * null below API 17, when no method matches, or when invoke fails, and the caller then falls
     * back to enableNetwork.
     */
    private Method connectWifiByReflectMethod(int netId) {
        Method connectMethod = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 反射方法： connect(int, listener) , 4.2 <= phone's android version
            for (Method methodSub : wifiManager.getClass().getDeclaredMethods()) {
                // Of all declared "connect" methods whose first parameter is int, the last one
                // found is kept.
                if ("connect".equalsIgnoreCase(methodSub.getName())) {
                    Class<?>[] types = methodSub.getParameterTypes();
                    if (types != null && types.length > 0) {
                        if ("int".equalsIgnoreCase(types[0].getName())) {
                            connectMethod = methodSub;
                        }
                    }
                }
            }
            if (connectMethod != null) {
                try {
                    // Invoked with exactly two arguments, netId and a null listener; a matched
                    // method with another arity makes invoke throw, and that is caught below.
                    connectMethod.invoke(wifiManager, netId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return connectMethod;
    }
}
