/*
 * Puts a cover image at the top of a list and stretches it while the user drags down at the list's
 * top, then snaps it back on release. The constructor sizes the image's frame from the screen
 * width and adds it as the first header, and loadUserAndTopLayout can add two more headers below
 * it. onTouchEvent keeps the last touch y between events and changes the frame's layout height by
 * half of each move. It consumes those moves so the list does not scroll at the same time.
 */
package com.zaltaria.tytx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltaria.tytx.R;

/** ListView under a cover image that grows while the list is pulled down at its top. */
public class PullToZoomListView extends ListView {
    public View userHeadLayout;
    public View topLayout;
    private final FrameLayout headerContainer;
    private final ImageView headerImage;
    private final int headerHeight;
    /**
     * -1 means no reference position yet; up and cancel reset it so the next gesture starts from
     * its own first point.
     */
    private float lastY = -1;

    public PullToZoomListView(Context context) {
        this(context, null);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rest height is 360/900 of the screen width: on a screen 1080 pixels wide, 1080 * 360 /
        // 900 = 432. Multiplying before dividing keeps the integer division from dropping the
        // fraction.
        headerHeight = getResources().getDisplayMetrics().widthPixels * 360 / 900;
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(headerImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added here in the constructor, so the image frame always sits above any headers that
        // loadUserAndTopLayout adds.
        addHeaderView(headerContainer);
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    /**
     * Inflates with this list as parent only for layout params, not attached, because
     * addHeaderView does the adding; each call adds another pair of headers.
     */
    public void loadUserAndTopLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        userHeadLayout = inflater.inflate(R.layout.pull_zoom_user_head, this, false);
        topLayout = inflater.inflate(R.layout.pull_zoom_top, this, false);
        addHeaderView(userHeadLayout);
        addHeaderView(topLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive without a down seen here, so the first move only sets the
                // reference and yields dy = 0.
                if (lastY < 0) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Zooms only with the list at its very top: a downward move grows the frame, and
                // an upward move shrinks it only while it is taller than the rest height.
                if (getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0
                        && (dy > 0 || lp.height > headerHeight)) {
                    // Half the finger's travel, clamped between one and two rest heights: with
                    // rest 432 and current 500, a 40-pixel drag gives 520, while from 850 the same
                    // drag stops at 864.
                    lp.height = Math.max(headerHeight, Math.min(headerHeight * 2, lp.height + (int) (dy / 2)));
                    headerContainer.setLayoutParams(lp);
                    // Consuming the move keeps ListView from scrolling while the image stretches.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Snaps back at once, with no animation, and still passes the event on to
                // ListView.
                if (lp.height > headerHeight) {
                    lp.height = headerHeight;
                    headerContainer.setLayoutParams(lp);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
