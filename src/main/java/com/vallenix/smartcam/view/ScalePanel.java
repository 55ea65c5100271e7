/*
 * Draws a one-day ruler centred on the held calendar time, with hour labels, ten-minute ticks and
 * shaded recording segments, and lets a horizontal drag move that time. setTimeData and
 * setCalendar feed the view, and the lock with postInvalidate lets them be called off the UI
 * thread. onDraw turns every time into an x position relative to the time at the left edge. A drag
 * rewrites calendar, clamped to its own day, and reports minutes while moving and a copy of the
 * calendar on release.
 */
package com.vallenix.smartcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.vallenix.smartcam.bean.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback timeline: a ruler of one day whose centre mark is the time shown. The recorded
 * segments given by setTimeData are shaded. Dragging moves the ruler within the day; on release
 * the time under the centre mark is reported through OnValueChangeListener.onValueChangeEnd.
 */
public class ScalePanel extends View {

    /**
     * onValueChange gets (t - dayStart) in minutes, so 13:30:30 is reported as 810.5.
     */
    public interface OnValueChangeListener {
        /**
         * While dragging: the time under the centre mark, in minutes of the day.
         */
        void onValueChange(float value);

        /**
         * On release after a drag: the time under the centre mark.
         */
        void onValueChangeEnd(Calendar c);
    }

    private static final long MINUTE = 60 * 1000L;

    private OnValueChangeListener listener;

    /**
     * A private copy of the caller's list, guarded by its own lock so onDraw never iterates while
     * setTimeData refills it.
     */
    private final List<TVideoFile> segments = new ArrayList<TVideoFile>();

    /**
     * The time under the centre mark; its date also picks the day that the ruler and the drag
     * clamps cover.
     */
    private Calendar calendar = Calendar.getInstance();

    /** ruler pixels per minute */
    private final float pxPerMinute;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint segmentPaint = new Paint();
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A drag only takes effect once the finger has moved this far from where it went down.
     */
    private final int touchSlop;
    private float downX;
    private float lastX;
    /**
     * True from DOWN until UP or CANCEL; while set, setCalendar without force is ignored.
     */
    private boolean dragging = false;
    /**
     * Set once the slop is crossed; only then does UP report onValueChangeEnd.
     */
    private boolean moved = false;

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With density 3 this gives 6 px per minute, so a 1080 px wide view shows 180 minutes, 90
        // on each side of the mark.
        pxPerMinute = 2f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        linePaint.setColor(Color.parseColor("#888888"));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        segmentPaint.setColor(Color.parseColor("#6633A1E5"));
        centrePaint.setColor(Color.parseColor("#F23C3C"));
        centrePaint.setStrokeWidth(2 * density);
        timePaint.setColor(Color.parseColor("#F23C3C"));
        timePaint.setTextSize(12 * density);
        timePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The segments of the shown day; null clears them.
     */
    public void setTimeData(List<TVideoFile> data) {
        synchronized (segments) {
            segments.clear();
            if (data != null) {
                segments.addAll(data);
            }
        }
        postInvalidate();
    }

    /**
     * Moves the centre mark to c (null is ignored). While the user drags, only a call with
     * force true (new segments were just set) moves it; progress reports wait for the release.
     */
    public void setCalendar(Calendar c, boolean force) {
        if (c == null) {
            return;
        }
        if (dragging && !force) {
            return;
        }
        // Cloned so later changes to the caller's object do not move the mark, and drags do not
        // write into it.
        calendar = (Calendar) c.clone();
        postInvalidate();
    }

    /**
     * Midnight of calendar's day in its own time zone, the origin for the ticks and the lower drag
     * limit.
     */
    private long dayStart() {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float centreX = w / 2f;
        long now = calendar.getTimeInMillis();
        long start = dayStart();
        // time at the left edge
        long leftTime = now - (long) (centreX / pxPerMinute * MINUTE);

        float rulerTop = h * 0.45f;

        synchronized (segments) {
            for (TVideoFile f : segments) {
                if (f == null || f.startTime == null || f.endTime == null) {
                    continue;
                }
                // Segments reaching past either edge, or into another day, are clipped to the view
                // below.
                float x1 = (f.startTime.getTimeInMillis() - leftTime) / (float) MINUTE * pxPerMinute;
                float x2 = (f.endTime.getTimeInMillis() - leftTime) / (float) MINUTE * pxPerMinute;
                if (x2 < 0 || x1 > w) {
                    continue;
                }
                canvas.drawRect(Math.max(0, x1), rulerTop, Math.min(w, x2), h, segmentPaint);
            }
        }

        canvas.drawLine(0, rulerTop, w, rulerTop, linePaint);
        // ticks every 10 minutes over the day, labels every hour
        for (int m = 0; m <= 24 * 60; m += 10) {
            // Ticks are counted from midnight, 145 of them, the last one being 24:00.
            long t = start + m * MINUTE;
            float x = (t - leftTime) / (float) MINUTE * pxPerMinute;
            // The 50 px margin keeps labels whose centre is just off screen partly drawn.
            if (x < -50 || x > w + 50) {
                continue;
            }
            boolean hour = m % 60 == 0;
            // Hour ticks reach half the space below the ruler, other ticks a quarter.
            float len = hour ? (h - rulerTop) * 0.5f : (h - rulerTop) * 0.25f;
            canvas.drawLine(x, rulerTop, x, rulerTop + len, linePaint);
            if (hour) {
                canvas.drawText(String.format(Locale.US, "%02d:00", m / 60), x,
                        h - textPaint.descent(), textPaint);
            }
        }

        canvas.drawLine(centreX, rulerTop - 4, centreX, h, centrePaint);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        canvas.drawText(format.format(calendar.getTime()), centreX, rulerTop - timePaint.descent() - 6, timePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                moved = false;
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Until the slop is crossed the time stays unchanged, so a tap does not move it.
                if (!moved && Math.abs(x - downX) < touchSlop) {
                    return true;
                }
                moved = true;
                // Measured from the previous move; dragging right moves the time earlier, 30 px at
                // 6 px per minute being 5 minutes.
                float dx = x - lastX;
                lastX = x;
                long t = calendar.getTimeInMillis() - (long) (dx / pxPerMinute * MINUTE);
                long start = dayStart();
                // The upper limit is 23:59:59 of the same day, so a drag never crosses into the
                // next day.
                long end = start + 24 * 60 * MINUTE - 1000;
                if (t < start) {
                    t = start;
                } else if (t > end) {
                    t = end;
                }
                calendar.setTimeInMillis(t);
                invalidate();
                if (listener != null) {
                    listener.onValueChange((t - start) / (float) MINUTE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // CANCEL, or a touch that never crossed the slop, reports nothing.
                if (moved && listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onValueChangeEnd((Calendar) calendar.clone());
                }
                moved = false;
                return true;
            default:
                return true;
        }
    }
}
