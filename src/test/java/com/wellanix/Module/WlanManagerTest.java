/*
 * Exercises the WlanManager module through Robolectric's shadow WifiManager and
 * ConnectivityManager: scan results are planted in setUp, calls go in through the module's
 * methods, and answers come back either to a callback collected in results or as JS events read
 * with nextJSCall.
 */
package com.wellanix.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.wellanix.MyReactPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WlanManagerTest {

    private ReactApplicationContext context;
    private WlanManager module;
    private WifiManager wifiManager;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = (WlanManager) new MyReactPackage().createNativeModules(context).get(0);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Two scanned networks: minij-01 is open, since its capabilities string is empty, and home
        // uses WPA2.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("minij-01", "00:11:22:33:44:55", "", -40, 2412),
                ShadowScanResult.newInstance("home", "00:11:22:33:44:66", "[WPA2-PSK]", -60, 2437)));
    }

    @Test
    public void wifiTestTellsWhetherWifiIsOn() {
        wifiManager.setWifiEnabled(true);
        module.wifiTest(args -> results.add(args[0]));
        wifiManager.setWifiEnabled(false);
        module.wifiTest(args -> results.add(args[0]));
        // wifiTest answers success while Wi-Fi is on and wificlose while it is off.
        assertEquals(Arrays.asList("success", "wificlose"), results);
    }

    @Test
    public void refreshWifiListStartsAScan() {
        module.refreshWifiList();
        // Runs queued main-thread work so the scan's broadcast is delivered before the broadcasts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void getPhoneEssidsGivesTheScannedSsids() {
        module.getPhoneEssids(args -> results.add(args[0]));
        // One callback carrying a single list of the SSIDs, in scan order.
        assertEquals(Arrays.asList(Arrays.asList("minij-01", "home")), results);
    }

    @Test
    public void wlanSkipJoinsANewOpenNetworkAndTellsWhenConnected() throws Exception {
        // A second call replaces the first request, whose timer must stop.
        module.wlanSkip("minij-01", "6");
        module.wlanSkip("minij-01", "7");
        // Only one configuration exists after both calls, so the same SSID is not added twice.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        assertEquals(1, configs.size());
        // WifiConfiguration keeps SSIDs in double quotes, so the plain name comes back quoted.
        assertEquals("\"minij-01\"", configs.get(0).SSID);
        // KeyMgmt.NONE marks it as an open network with no password.
        assertTrue(configs.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("minij-01");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 4, 2}));
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the SSID matching and Wi-Fi reported connected, the module should emit connect
        // followed by the second request's id, 7, with true.
        assertEquals(Arrays.asList("emit", "connect7", true), context.nextJSCall(5000));
        // Nothing more within four seconds: the replaced request 6 must not emit connect6 later.
        assertNull(context.nextJSCall(4000));
    }

    @Test
    public void wlanSkipReusesASavedConfiguration() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"home\"";
        // addNetwork returns the id that the module is expected to reuse for the already saved
        // home network.
        int savedId = wifiManager.addNetwork(saved);

        module.wlanSkip("home", "8");
        // Still one configuration, with the saved id, so no duplicate was added.
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        assertEquals(savedId, wifiManager.getConfiguredNetworks().get(0).networkId);
    }
}
