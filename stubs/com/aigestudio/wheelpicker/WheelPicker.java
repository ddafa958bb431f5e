// Stand-in for the wheel picker library com.aigestudio.wheelpicker, which no registry here serves: a small
// working wheel picker with only the members that the app calls. It draws the items around the selected one;
// a person picks an item by dragging the wheel or tapping a row.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List data = new ArrayList();
    private int visibleItemCount = 7;
    private int selectedItemPosition;
    private boolean cyclic;
    private boolean indicator;
    private boolean atmospheric;
    private boolean curved;
    private OnItemSelectedListener onItemSelectedListener;
    private float downY;
    /** How far the wheel follows the finger during a drag, in pixels. */
    private float dragOffset;
    private boolean dragging;

    public WheelPicker(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Accepts null and leaves selectedItemPosition as it was, even past the new data's end,
     * whereas the library's setData throws a NullPointerException on null and pulls the selection
     * back within the data.
     */
    public void setData(List data) {
        this.data = data;
        requestLayout();
        invalidate();
    }

    public void setItemTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selectedItemPosition = position;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int itemHeight() {
        return Math.max(1, Math.round(textPaint.getTextSize() * 1.5f));
    }

    /** The item at a row of the wheel, or -1 past the ends of a wheel that is not cyclic. */
    private int positionOf(int row) {
        int size = data.size();
        if (size == 0 || (!cyclic && (row < 0 || row >= size))) {
            return -1;
        }
        return (row % size + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, textPaint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * visibleItemCount, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float reach = centerY + itemHeight;
        int rows = visibleItemCount / 2 + 1 + (int) Math.ceil(Math.abs(dragOffset) / itemHeight);
        for (int i = -rows; i <= rows; i++) {
            int position = positionOf(selectedItemPosition + i);
            float dy = i * itemHeight + dragOffset;
            if (position < 0 || Math.abs(dy) >= reach) {
                continue;
            }
            float fraction = Math.abs(dy) / reach;
            // Atmospheric: rows fade away from the middle. Curved: rows flatten as on a turning drum.
            textPaint.setAlpha(atmospheric ? Math.round(255 * (1 - fraction)) : 255);
            canvas.save();
            if (curved) {
                canvas.scale(1, (float) Math.cos(fraction * Math.PI / 2), centerX, centerY + dy);
            }
            canvas.drawText(String.valueOf(data.get(position)), centerX,
                    centerY + dy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            canvas.restore();
        }
        if (indicator) {
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, indicatorPaint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, indicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                dragging |= Math.abs(dragOffset) > touchSlop;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A drag turns the wheel by whole rows; a tap picks the row under the finger.
                float rows = dragging ? (downY - event.getY()) / itemHeight() : (event.getY() - getHeight() / 2f) / itemHeight();
                dragOffset = 0;
                // The item is chosen and reported at once on lift, with no fling or settling
                // scroll; the library's picker scrolls with a Scroller and reports the item only
                // once that scroll ends.
                select(selectedItemPosition + Math.round(rows));
                break;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    private void select(int row) {
        if (data.isEmpty()) {
            return;
        }
        selectedItemPosition = cyclic ? positionOf(row) : Math.max(0, Math.min(data.size() - 1, row));
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
        }
    }
}
