package com.zaltaria.tytx.total.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a title for the tab that shows it, and size helpers.
 */
public class MyFragment extends Fragment {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Needs an attached fragment, because getResources fails without a host. Rounds half up.
     */
    public int dp2Px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * In pixels, for the current orientation.
     */
    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
