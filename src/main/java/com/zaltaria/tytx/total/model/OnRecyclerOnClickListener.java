/*
 * Click callback taking an item position plus any number of extra values.
 */
package com.zaltaria.tytx.total.model;

public interface OnRecyclerOnClickListener {
    void onRecyclerOnClick(int position, Object... values);
}
