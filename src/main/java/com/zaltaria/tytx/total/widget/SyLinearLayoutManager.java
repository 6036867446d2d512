package com.zaltaria.tytx.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list that measures all its items (wrap_content), so it can sit inside a ScrollView.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
        // Auto-measure lays out every item when the parent gives an unbounded height.
        setAutoMeasureEnabled(true);
    }

    /**
     * Returning false leaves vertical drags to the enclosing scroll view.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
