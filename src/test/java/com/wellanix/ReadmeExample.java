/*
 * Walks the README's example end to end with no assertions: it plays the React Native host by
 * building the package's modules and views, and prints each answer that comes back through
 * callbacks, JS events or toasts. A JS event that does not arrive within the wait prints as null.
 */
package com.wellanix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.wellanix.Module.AppUpdateModule.ApkUpdateUtils;
import com.wellanix.Module.ServerIP;
import com.wellanix.Module.WlanManager;
import com.wellanix.Module.mWebSocket;
import com.wellanix.MyViewModule.MySchedules;

import appserver.AppServer;
import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The README's example, run under Robolectric: it does React Native's and the JS side's part, and prints
 * what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        MyReactPackage reactPackage = new MyReactPackage();
        List<NativeModule> modules = reactPackage.createNativeModules(context);
        WlanManager wlan = (WlanManager) modules.get(0);
        mWebSocket webSocket = (mWebSocket) modules.get(1);

        // One open network, so getPhoneEssids has a single SSID to print.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("minij-01", "00:11:22:33:44:55", "", -40, 2412)));
        wlan.wifiTest(args -> System.out.println("WlanManager.wifiTest -> " + args[0]));
        wlan.refreshWifiList();
        wlan.getPhoneEssids(args -> System.out.println("WlanManager.getPhoneEssids -> " + args[0]));

        AppServer server = new AppServer();
        // Points the module at the local server before connecting.
        ServerIP.serverAddress = server.startAndWait();
        webSocket.createWebsocket();
        // Prints the first two events after connecting, which the WebSocket test expects to be
        // wsopen and then wsonping.
        System.out.println("JavaWebSocket.createWebsocket -> " + context.nextJSCall(10000) + " " + context.nextJSCall(10000));
        webSocket.send("hello");
        // The server echoes text back, so this prints a wsonmessage event carrying hello.
        System.out.println("JavaWebSocket.send(hello) -> " + context.nextJSCall(10000));
        webSocket.readyState(args -> System.out.println("JavaWebSocket.readyState -> " + args[0]));
        server.stop(1000);
        // Stopping the server ends the connection, so the next event printed should report the
        // close.
        System.out.println("server stopped -> " + context.nextJSCall(10000));

        ThemedReactContext themedContext = new ThemedReactContext(context, context);
        // Tags start at 1 and rise by one per view, as the ids React Native would hand out.
        int tag = 1;
        for (ViewManager manager : reactPackage.createViewManagers(context)) {
            View view = manager.createView(tag++, themedContext);
            System.out.println(manager.getName() + " creates " + view.getClass().getSimpleName() + " #" + view.getId());
            if (view instanceof WheelPicker) {
                view.measure(0, 0);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // A quarter of the height below the middle; the picker rounds that distance to a
                // count of rows and selects that many rows below the current one.
                float y = view.getHeight() * 3 / 4f;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
                // The pick is reported during the up touch, so a zero wait suffices.
                System.out.println("  a tap on the row below the middle -> " + context.nextJSCall(0));
            }
        }
        MySchedules.drawCircle(20);

        // Starts the update download with the React context; the toast it shows is printed next.
        ApkUpdateUtils.download_no_store(context, "https://updates.example/app.apk", "update");
        System.out.println("ApkUpdateUtils.download_no_store -> toast " + ShadowToast.getTextOfLatestToast());
    }
}
