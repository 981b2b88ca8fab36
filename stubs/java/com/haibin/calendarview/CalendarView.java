// Stand-in for the CalendarView library's CalendarView (library not served): a month grid drawn in code.
// Days with a scheme (setSchemeDate) get a filled mark, the selected day a ring; a tap selects a day,
// scrollToNext/scrollToPre change the month and select its first day (today in the current month).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnCalendarSelectListener {
        /** a day outside the allowed range was tapped (this grid has no range, so never) */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /**
     * The week header is fixed to these labels with Sunday first, rather than coming from a
     * configurable week bar.
     */
    private static final String WEEK = "日一二三四五六";
    /** mark colour of schemes that bring none */
    private static final int SCHEME_COLOR = 0xFF3F8CF4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private OnYearChangeListener yearChangeListener;
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only View; the library's CalendarView is a FrameLayout that reads its
     * colours, week start and month view from XML, and none of these apply here.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The listener hears the day selected now at once (not a click), then each change. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Marks: each value's day is drawn with its scheme colour and text; replaces earlier marks. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes != null ? schemes : new HashMap<String, Calendar>();
        invalidate();
    }

    public void scrollToNext() {
        showMonth(selected.year, selected.month + 1);
    }

    public void scrollToPre() {
        showMonth(selected.year, selected.month - 1);
    }

    private void showMonth(int year, int month) {
        int oldYear = selected.year;
        java.util.Calendar c = java.util.Calendar.getInstance();
        boolean current = c.get(java.util.Calendar.YEAR) * 12 + c.get(java.util.Calendar.MONTH) + 1 == year * 12 + month;
        c.clear();
        c.set(year, month - 1, 1);
        select(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                current ? java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) : 1), false);
        if (selected.year != oldYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(selected.year);
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        requestLayout();
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** weekday (0 = Sunday) of the month's first day, and its number of days */
    private int[] monthShape() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(selected.year, selected.month - 1, 1);
        return new int[]{c.get(java.util.Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)};
    }

    private float rowHeight() {
        return 44 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] shape = monthShape();
        int rows = 1 + (shape[0] + shape[1] + 6) / 7;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rows * rowHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] shape = monthShape();
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        paint.setTextSize(14 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK.substring(i, i + 1), (i + 0.5f) * cellWidth, rowHeight * 0.6f, paint);
        }
        float radius = Math.min(cellWidth, rowHeight) * 0.42f;
        for (int d = 1; d <= shape[1]; d++) {
            int cell = shape[0] + d - 1;
            float x = (cell % 7 + 0.5f) * cellWidth;
            float y = (cell / 7 + 1.5f) * rowHeight;
            Calendar scheme = schemes.get(day(selected.year, selected.month, d).toString());
            if (scheme != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(scheme.schemeColor != 0 ? scheme.schemeColor : SCHEME_COLOR);
                canvas.drawCircle(x, y, radius, paint);
            }
            if (d == selected.day) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(SCHEME_COLOR);
                canvas.drawCircle(x, y, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(scheme != null ? Color.WHITE : Color.DKGRAY);
            paint.setTextSize(14 * density);
            canvas.drawText(String.valueOf(d), x, y + 5 * density, paint);
            if (scheme != null && scheme.scheme != null) {
                paint.setTextSize(9 * density);
                canvas.drawText(scheme.scheme, x, y + radius - 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a tap selects a day. There is no horizontal swipe between months as in
        // the library's paged month view, so the month changes only through scrollToNext and
        // scrollToPre.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int[] shape = monthShape();
            int row = (int) (event.getY() / rowHeight()) - 1;
            int column = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
            int d = row * 7 + column - shape[0] + 1;
            if (row >= 0 && d >= 1 && d <= shape[1]) {
                select(day(selected.year, selected.month, d), true);
            }
        }
        return true;
    }
}
