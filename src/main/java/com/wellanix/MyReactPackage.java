/*
 * Hands React Native two native modules and four view managers, all created fresh on each call.
 */
package com.wellanix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.wellanix.Module.WlanManager;
import com.wellanix.Module.mWebSocket;
import com.wellanix.MyViewModule.RctPicker;
import com.wellanix.MyViewModule.RctPicker2_24;
import com.wellanix.MyViewModule.RctPicker3_24;
import com.wellanix.MyViewModule.SchedulesView;

import java.util.ArrayList;
import java.util.List;

public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // The tests fetch modules by position, index 0 as WlanManager and 1 as mWebSocket, so
        // reordering this list breaks their casts.
        modules.add(new WlanManager(reactContext));
        modules.add(new mWebSocket(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        // The tests likewise take managers 0 to 2 as the three wheel pickers and 3 as the schedule
        // dial.
        viewManagers.add(new RctPicker());
        viewManagers.add(new RctPicker2_24());
        viewManagers.add(new RctPicker3_24());
        viewManagers.add(new SchedulesView());
        return viewManagers;
    }
}
