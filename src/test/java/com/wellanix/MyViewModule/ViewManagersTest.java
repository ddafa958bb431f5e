/*
 * Builds each view the package provides under Robolectric, drives it with synthetic touches or a
 * recording canvas, and checks the topChange events it sends to JS and the colors it draws.
 */
package com.wellanix.MyViewModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.wellanix.MyReactPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewManagersTest {

    private ReactApplicationContext context;
    private ThemedReactContext themedContext;
    private List<ViewManager> managers;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        themedContext = new ThemedReactContext(context, context);
        managers = new MyReactPackage().createViewManagers(context);
    }

    private static void touch(View view, int action, float y) {
        // A single event at the horizontal center, at time 0 with no modifier keys; only the
        // action and y vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void pickersEmitTheChosenHour() throws InterruptedException {
        // Per picker index, the expected first and last hours: 3 to 19, 2 to 24 and 3 to 24.
        int[] firstHours = {3, 2, 3};
        int[] lastHours = {19, 24, 24};
        for (int i = 0; i < 3; i++) {
            View picker = managers.get(i).createView(10 + i, themedContext);
            // A spec of 0 is UNSPECIFIED for both sides, so the picker takes its own preferred
            // size, which taps are measured against.
            picker.measure(0, 0);
            picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
            int rowHeight = picker.getHeight() / 4;

            // A tap two rows below the middle picks the item two after the first.
            touch(picker, MotionEvent.ACTION_DOWN, picker.getHeight() / 2f + 2 * rowHeight);
            touch(picker, MotionEvent.ACTION_UP, picker.getHeight() / 2f + 2 * rowHeight);
            assertEquals(Arrays.asList("receiveEvent", 10 + i, "topChange",
                    Map.of("message", "chosen", "content", firstHours[i] + 2)), context.nextJSCall(0));

            // A long drag upwards stops at the last item.
            touch(picker, MotionEvent.ACTION_DOWN, picker.getHeight());
            // The up y lies the full height plus 30 rows above the down y, far past the end, so
            // the wheel clamps to its last item, which it does only when it is not cyclic.
            touch(picker, MotionEvent.ACTION_MOVE, -30 * rowHeight);
            touch(picker, MotionEvent.ACTION_UP, -30 * rowHeight);
            assertEquals(Arrays.asList("receiveEvent", 10 + i, "topChange",
                    Map.of("message", "chosen", "content", lastHours[i])), context.nextJSCall(0));
        }
    }

    @Test
    public void dialRedrawsWithTheFirstTicksBlue() throws InterruptedException {
        MySchedules dial = (MySchedules) managers.get(3).createView(20, themedContext);
        // Clears earlier invalidations so the check below sees only the one caused by drawCircle.
        shadowOf(dial).clearWasInvalidated();

        MySchedules.drawCircle(15);
        // The redraw is asked for from another thread.
        for (int i = 0; i < 100 && !shadowOf(dial).wasInvalidated(); i++) {
            // Polls up to 100 times, 20 ms apart, about two seconds in all, running main-looper
            // work each time so the posted redraw can land.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(dial).wasInvalidated());

        List<Integer> tickColors = new ArrayList<>();
        // A canvas that only records the color of each drawLine call, one call per tick.
        dial.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                tickColors.add(paint.getColor());
            }
        });
        assertEquals(60, tickColors.size());
        for (int i = 0; i < 60; i++) {
            // drawCircle(15) is expected to turn the first 15 of the 60 ticks blue, rgb(31, 177,
            // 235), and leave the rest white.
            assertEquals(i < 15 ? Color.rgb(31, 177, 235) : Color.WHITE, (int) tickColors.get(i));
        }
    }
}
