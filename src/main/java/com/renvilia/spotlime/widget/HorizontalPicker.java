/*
 * Custom-drawn picker. Value i sits at i × itemWidth in scroll space, so the selected index and
 * scrollX convert through computePosition and setSelectedItem. onSizeChanged sets the item width,
 * onDraw lays the values out, and onTouchEvent either drags the scroll or treats a short touch as
 * a tap, snapping to a whole index on release. Listeners are called only on a finished touch, not
 * from setSelectedItem or setValues.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A row of text values that scrolls sideways and snaps to the value nearest its centre. A tap
 * selects the tapped value and reports OnItemClicked; a drag reports OnItemSelected.
 */
public class HorizontalPicker extends View {

    public interface OnItemClickedListener {
        void onItemClicked(int index);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Sets how many item widths fit across the view, so the centre value has one neighbour visible
     * on each side.
     */
    private static final int VISIBLE_ITEMS = 3;

    protected TextPaint textPaint;

    private CharSequence[] values = new CharSequence[0];
    private int selectedItem = 0;
    /**
     * Starts at 1 and never drops below it, so computePosition does not divide by zero before the
     * first layout.
     */
    private int itemWidth = 1;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging = false;
    private OnItemClickedListener onItemClickedListener;
    private OnItemSelectedListener onItemSelectedListener;

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setValues(CharSequence[] values) {
        this.values = values != null ? values : new CharSequence[0];
        // Keeps the selection within the new values. With five values and selection 4, switching
        // to three values selects 2, and an empty array selects 0.
        setSelectedItem(Math.min(selectedItem, Math.max(0, this.values.length - 1)));
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Neither clamps the index nor notifies listeners. Callers pass a valid index, and the touch
     * paths report the change themselves.
     */
    public void setSelectedItem(int index) {
        selectedItem = index;
        scrollTo(index * itemWidth, 0);
        invalidate();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Index of the value under the scroll offset x (pixels), kept within the values.
     */
    protected int computePosition(int x) {
        // Rounds to the nearest value and clamps. With itemWidth 300, x 650 gives 2.17, which
        // rounds to 2. With no values, max(0, -1) returns 0.
        int index = Math.round((float) x / itemWidth);
        return Math.max(0, Math.min(values.length - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Twice the text's line height plus vertical padding, as the wanted height. Width takes
        // whatever the parent allows.
        int height = (int) (2 * (textPaint.descent() - textPaint.ascent())) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width of 900 gives itemWidth 300. The selection is reapplied so the scroll offset
        // matches the new width.
        itemWidth = Math.max(1, w / VISIBLE_ITEMS);
        setSelectedItem(selectedItem);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline that centres the text vertically, with ascent being negative. For height
        // 100, ascent -20 and descent 5, it gives (100 - 5 + 20) / 2 = 57.5.
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        int centerIndex = computePosition(getScrollX());
        for (int i = 0; i < values.length; i++) {
            // The selected value is drawn solid, the others faded.
            textPaint.setAlpha(i == centerIndex ? 255 : 100);
            // Value i is centred at half the width plus i item widths, so a scrollX of i ×
            // itemWidth brings it under the centre.
            canvas.drawText(values[i], 0, values[i].length(), getWidth() / 2f + i * itemWidth, y, textPaint);
        }
        // The paint is shared across frames, so the alpha is reset to keep later drawing opaque.
        textPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty picker pass touches to its parent.
        if (!isEnabled() || values.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                // Stops parents such as scroll views or pagers from taking over horizontal drags
                // for this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop still counts as a tap.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The finger delta since the last event is used, not since the down event, so
                    // the slop distance already moved is not jumped over. Moving left raises
                    // scrollX and brings later values to the centre.
                    int x = getScrollX() + (int) (lastX - event.getX());
                    // Clamped so the first and last values can reach the centre but no further.
                    scrollTo(Math.max(0, Math.min((values.length - 1) * itemWidth, x)), 0);
                    invalidate();
                }
                // Updated on every move, even before dragging starts, so the first drag step uses
                // only the latest delta.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag snaps to the value nearest the centre and reports it as a selection.
                    setSelectedItem(computePosition(getScrollX()));
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(selectedItem);
                    }
                } else {
                    // A tap is measured from the centre. With width 900, itemWidth 300, scroll 0
                    // and a tap at x 750, 750 - 450 = 300 selects index 1. The index goes to the
                    // click listener.
                    setSelectedItem(computePosition(getScrollX() + (int) event.getX() - getWidth() / 2));
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked(selectedItem);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearest value without calling either listener.
                setSelectedItem(computePosition(getScrollX()));
                break;
        }
        return true;
    }
}
