/*
 * Records touch state in dispatchTouchEvent and then passes every event on unchanged, so other
 * code can poll whether a finger is down and when it last went down or up, for example to pause an
 * automatic page advance. Only down, up and cancel events change the two fields; moves leave them
 * as they are.
 */
package com.zaltaria.tytx.total.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that remembers whether a finger is on it and when it was last touched (banner auto-advance).
 */
public class CustomViewPager extends ViewPager {
    private boolean fingerInViewPager = false;
    private long lastTouchTimeMill = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index, so a second finger's POINTER_DOWN or
        // POINTER_UP matches none of the cases below and leaves the state alone.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            fingerInViewPager = true;
            lastTouchTimeMill = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fingerInViewPager = false;
            lastTouchTimeMill = System.currentTimeMillis();
        }
        // The result of the superclass is returned as is, so paging and scrolling behave like a
        // plain ViewPager.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isFingerInViewPager() {
        return fingerInViewPager;
    }

    public long getLastTouchTimeMill() {
        return lastTouchTimeMill;
    }
}
