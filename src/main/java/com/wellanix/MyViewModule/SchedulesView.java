/*
 * Exposes MySchedules to React Native as "SchedulesView", creating a new ring view for each
 * component mounted.
 */
package com.wellanix.MyViewModule;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class SchedulesView extends SimpleViewManager<MySchedules> {
    @Override
    public String getName() {
        return "SchedulesView";
    }

    @Override
    protected MySchedules createViewInstance(ThemedReactContext reactContext) {
        return new MySchedules(reactContext);
    }

}
