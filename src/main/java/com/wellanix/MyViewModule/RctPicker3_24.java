/*
 * React Native view manager named "RctPicker3_24" that builds a non-cyclic wheel picker of 22 hour
 * labels, from 3 to 24 hours, with 4 items visible. Each selection sends a "topChange" event to
 * JavaScript, addressed by the view's id, carrying the chosen hour.
 */
package com.wellanix.MyViewModule;

import android.graphics.Color;

import com.aigestudio.wheelpicker.WheelPicker;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Arrays;
import java.util.List;

public class RctPicker3_24 extends SimpleViewManager<WheelPicker> {

    @Override
    public String getName() {
        return "RctPicker3_24";
    }

    @Override
    protected WheelPicker createViewInstance(final ThemedReactContext reactContext) {
        final WheelPicker wheelPicker = new WheelPicker(reactContext);
        List<String> data = Arrays.asList("3小时后","4小时后","5小时后","6小时后","7小时后", "8小时后","9小时后","10小时后", "11小时后","12小时后","13小时后","14小时后","15小时后","16小时后","17小时后", "18小时后","19小时后","20小时后","21小时后","22小时后","23小时后","24小时后");
        // 3 × 20 = 60.
        wheelPicker.setItemTextSize(3*20);
        wheelPicker.setData(data);
        wheelPicker.setVisibleItemCount(4);
        // Starts on the first label, which is the 3-hour option.
        wheelPicker.setSelectedItemPosition(0);
        //是否开启循环
        wheelPicker.setCyclic(false);
        //是否设置选中项的指针
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorSize(2);
        wheelPicker.setIndicatorColor(Color.rgb(205,205,205));
        //是否开启大气效果
        wheelPicker.setAtmospheric(true);
        //是否开启卷曲效果
        wheelPicker.setCurved(true);

        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                WritableMap event = Arguments.createMap();
                event.putString("message","chosen"); //设置参数值 key,value 的形式
                // The offset of 3 matches the first label. For example, position 0 gives 3 and
                // position 21 gives 24.
                event.putInt("content",3+position); //设置参数值
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(wheelPicker.getId(), "topChange", event);
            }
        });
        return wheelPicker;
    }
}
