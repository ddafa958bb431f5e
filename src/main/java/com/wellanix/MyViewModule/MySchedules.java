/*
 * Custom view that draws a ring of 60 radial ticks, painting the first mWid ticks blue and the
 * rest white. The static drawCircle sets that count and, while a view's handler exists, starts a
 * thread that sends one message so invalidate runs on the handler's thread. All state is static
 * and shared across instances: the most recently constructed view owns the handler, and detaching
 * it makes later drawCircle calls do nothing.
 */
package com.wellanix.MyViewModule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

public class MySchedules extends View {

    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    static int mWidth;
    static int mHeight;
    /**
     * Number of ticks coloured blue. For example, 15 colours ticks 0 to 14, which is a quarter of
     * the ring.
     */
    static long mWid = 0;
    static private Handler handler = null;
    static boolean threadControl = true;
    public MySchedules(Context context) {
        super(context);

        paint.setColor(Color.WHITE);
        // A 2 dp stroke, scaled by screen density.
        paint.setStrokeWidth(2*(displayMetrics.density));
        paint.setAntiAlias(true);

        // Created on the constructing thread, so the redraw request runs there.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate(); // 调用 onDraw 重绘

            }
        };
    }

    public static void  drawCircle(long wid){
        mWid = wid;
        if (handler != null){
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The thread sends only while this flag is true.
                    if (threadControl) {

                        if(handler != null){
                            handler.sendEmptyMessage(1);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            thread.start();//调用线程方法
        }

    }

    Paint paint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();
        canvas.translate(mWidth / 2, mHeight / 2);//画布位移到正中间

        // Each tick runs 12 dp inward from radius r, which is half the canvas height.
        int r = mHeight / 2;//半径

        // 60 ticks at 6 degrees each make 360 degrees, so the canvas ends where it started.
        for (int i = 0; i < 60; i++) {
            if (i >= mWid){
                paint.setColor(Color.WHITE);
            }else{
                paint.setColor(Color.rgb(31,177,235));
            }


            canvas.drawLine(0, 0 - r, 0, 12*displayMetrics.density - r, paint);
            canvas.rotate(6, 0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 释放 Handler
        handler = null;
    }

}
