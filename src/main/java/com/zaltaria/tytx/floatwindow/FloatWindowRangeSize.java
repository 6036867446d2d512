/*
 * Inflates the float-window size layout into this LinearLayout and publishes the inner layout's
 * declared width and height through static fields.
 */
package com.zaltaria.tytx.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltaria.tytx.R;

public class FloatWindowRangeSize extends LinearLayout {


    public static   int viewWidth;
    public static   int viewHeight;


    public FloatWindowRangeSize(Context context) {
        super(context);


        LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
         View view = findViewById(R.id.big_window_layout);
        // These are layout-param values, so match_parent or wrap_content give negative constants
        // rather than pixels, and each new instance overwrites them.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }



}
