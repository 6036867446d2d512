/*
 * Callback pair for presses on a local-route view and a foreign-route view.
 */
package com.zaltaria.tytx.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener {
    void onLocalRoutePress(View view);
    void onForeignRoutePress(View view);
}
