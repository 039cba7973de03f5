/*
 * Draws a value within minTemp..maxTemp on a 270-degree dial and lets a touch on the dial set it.
 * The arc starts at 135 degrees, measured clockwise from the right as on an Android canvas, so the
 * 90-degree gap sits at the bottom. angleOf maps a value to a sweep for drawing, and tempAt maps a
 * touch angle back to a value. Touches go through setTemp, so the value stays clamped, and only
 * touches notify the listeners.
 */
package com.fenrevia.puleysmart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A temperature dial: a 270-degree scale from the minimum to the maximum with a pointer at the
 * current value, the value and a status text in the middle. Dragging along the scale changes the
 * value (OnTempChangeListener on each step, OnTempChangeCompleteListener on release). The setters
 * and addTemp/duceTemp only redraw and report nothing.
 */
public class TempControlView extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnTempChangeListener {
        void onTempChange(int temp);
    }

    public interface OnTempChangeCompleteListener {
        void onTempChangeComplete(int temp);
    }

    private int minTemp = 16;
    private int maxTemp = 30;
    private int temp = 16;
    // Scale ticks drawn per degree.
    private int angleRate = 1;
    private String statu = "";
    private OnTempChangeListener onTempChangeListener;
    private OnTempChangeCompleteListener onTempChangeCompleteListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public TempControlView(Context context) {
        super(context);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngleRate(int angleRate) {
        this.angleRate = Math.max(1, angleRate);
        invalidate();
    }

    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        // maxTemp is kept at least one above minTemp so the divisions in angleOf and onDraw never
        // divide by zero; e.g. setTemp(20, 18, 19) gives range 20..21 and value 20.
        this.maxTemp = Math.max(minTemp + 1, maxTemp);
        setTemp(temp);
    }

    /**
     * Kept inside the range.
     */
    public void setTemp(int temp) {
        this.temp = Math.max(minTemp, Math.min(maxTemp, temp));
        invalidate();
    }

    public int getTemp() {
        return temp;
    }

    public void setStatu(String statu) {
        this.statu = statu == null ? "" : statu;
        invalidate();
    }

    public void addTemp() {
        setTemp(temp + 1);
    }

    public void duceTemp() {
        setTemp(temp - 1);
    }

    public void setOnTempChangeListener(OnTempChangeListener onTempChangeListener) {
        this.onTempChangeListener = onTempChangeListener;
    }

    public void setOnTempChangeCompleteListener(OnTempChangeCompleteListener onTempChangeCompleteListener) {
        this.onTempChangeCompleteListener = onTempChangeCompleteListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 85% of the smaller half-size, so the stroke, half of which falls outside
        // the oval, stays inside the view.
        float r = Math.min(cx, cy) * 0.85f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float stroke = r * 0.08f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.parseColor("#FF9213"));
        // The orange arc runs from the start to the current value's angle over the grey full
        // track.
        canvas.drawArc(oval, START_ANGLE, angleOf(temp), false, paint);
        // Ticks inside the arc.
        paint.setStrokeWidth(stroke / 4);
        paint.setColor(Color.parseColor("#999999"));
        // With range 16..30 and angleRate 2 this gives 28 steps and 29 lines; the longer ones (2.5
        // strokes) fall on whole degrees, where i is a multiple of angleRate.
        int ticks = (maxTemp - minTemp) * angleRate;
        for (int i = 0; i <= ticks; i++) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / ticks);
            float inner = r - stroke * (i % angleRate == 0 ? 2.5f : 1.8f);
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * (r - stroke), cy + (float) Math.sin(a) * (r - stroke), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(r * 0.4f);
        canvas.drawText(temp + "\u2103", cx, cy + r * 0.1f, paint);
        paint.setTextSize(r * 0.15f);
        paint.setColor(Color.parseColor("#666666"));
        canvas.drawText(statu, cx, cy + r * 0.4f, paint);
    }

    private float angleOf(int t) {
        // Maps the value linearly to a sweep; e.g. range 16..30 and value 23 give 270 * 7 / 14 =
        // 135 degrees, half the dial.
        return SWEEP_ANGLE * (t - minTemp) / (maxTemp - minTemp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN and MOVE share this path, so a plain tap jumps the value too; disallowing
                // the parent's intercept keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                int t = tempAt(event.getX(), event.getY());
                // The step listener fires only when the value changes, so moves within one step
                // report nothing.
                if (t != temp) {
                    setTemp(t);
                    if (onTempChangeListener != null) {
                        onTempChangeListener.onTempChange(temp);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (onTempChangeCompleteListener != null) {
                    // The complete listener fires on every release, even when the value did not
                    // change; a cancel reports nothing.
                    onTempChangeCompleteListener.onTempChangeComplete(temp);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The value under a touch point; the gap at the bottom snaps to the nearer end.
     */
    private int tempAt(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 gives -180..180 with y pointing down, and adding 720 before the modulo keeps the
        // result in 0..360. E.g. a touch straight above the centre gives -90, so (-90 - 135 + 720)
        // % 360 = 135, which in range 16..30 rounds to 16 + 7 = 23.
        double fromStart = (deg - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // Angles past the sweep lie in the 90-degree bottom gap: the first 45 degrees of it go
            // to the maximum and the rest to the minimum, e.g. 300 is 30 past the end and gives
            // maxTemp.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // By now fromStart is within 0..270, so the result always lies between minTemp and
        // maxTemp.
        return minTemp + (int) Math.round(fromStart / SWEEP_ANGLE * (maxTemp - minTemp));
    }
}
