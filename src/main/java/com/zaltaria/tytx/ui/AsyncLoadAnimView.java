/*
 * Draws a 270-degree arc that, while running, moves 10 degrees and redraws every 30 ms, so one
 * turn takes 36 frames.
 */
package com.zaltaria.tytx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Spinning arc shown while a footprint line is loading. */
public class AsyncLoadAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean running;
    private int angle;

    public AsyncLoadAnimView(Context context) {
        this(context, null);
    }

    public AsyncLoadAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 6 dp stroke converted to pixels.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is subtracted so the thick arc stays inside the view bounds.
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        rect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        canvas.drawArc(rect, angle, 270, false, paint);
        // stopAnim only stops the rescheduling; the arc stays drawn at its last angle.
        if (running) {
            angle = (angle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
