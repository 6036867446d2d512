/*
 * Adds nothing to RecyclerView. Both constructors only pass their arguments on; the one taking an
 * AttributeSet is the one used when the view is inflated from XML.
 */
package com.zaltaria.tytx.total.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The route list's RecyclerView (layout_route); plain RecyclerView behaviour.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
