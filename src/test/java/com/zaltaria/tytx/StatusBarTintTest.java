/*
 * Checks that the launcher screen asks for a translucent status bar and puts a coloured view in
 * the decor view. The test passes if any direct child of the decor has a ColorDrawable background
 * equal to color_status_bar; deeper views are not searched.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltaria.tytx.total.WorldVersionSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's screens tint their status bar (StatusBarTint, from the base activity). */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTintTest {

    @Test
    public void launcherScreenHasATranslucentStatusBarTintedInTheAppColour() {
        WorldVersionSplashActivity splash = Robolectric.buildActivity(WorldVersionSplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup decor = (ViewGroup) splash.getWindow().getDecorView();
        int tint = splash.getResources().getColor(R.color.color_status_bar);
        boolean tinted = false;
        // tinted is OR-ed over all children, so the order of the decor's children does not matter.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            tinted |= v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == tint;
        }
        assertTrue("a status bar view in color_status_bar", tinted);
    }
}
