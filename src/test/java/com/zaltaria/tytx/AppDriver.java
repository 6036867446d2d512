package com.zaltaria.tytx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.zaltaria.tytx.total.MainActivity;
import com.zaltaria.tytx.total.WorldVersionSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a person would: lets its looper and its worker threads run, follows its starts. */
public final class AppDriver {

    /** Runs the main looper for about ms of app time, giving worker threads real time too. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app until the activity starts another of the given class, and returns that intent (null on time-out). */
    public static Intent waitForStart(Activity from, Class<?> target, long ms) {
        for (long t = 0; t < ms; t += 100) {
            run(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        return null;
    }

    /** For each receiver of the action now registered, the permission a sender must hold (null: any app). */
    public static List<String> senderPermissions(String action) {
        List<String> permissions = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                permissions.add(w.broadcastPermission);
            }
        }
        return permissions;
    }

    /** The launcher's path: the splash screen until it opens MainActivity, which is then shown. */
    public static MainActivity startToMain() {
        return startMain().get();
    }

    /** startToMain's path, returning MainActivity's controller so that a test can also leave the screen. */
    public static ActivityController<MainActivity> startMain() {
        WorldVersionSplashActivity splash = Robolectric.buildActivity(WorldVersionSplashActivity.class).setup().get();
        Intent main = waitForStart(splash, MainActivity.class, 30000);
        if (main == null) {
            throw new AssertionError("the splash screen did not open MainActivity");
        }
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        run(3000);
        return activity;
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first shown view under view that is a TextView with this text, or of this class when text is null. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text under view: clicks the nearest view from it upwards, or a tap overlay beside it, that listens for clicks. */
    public static void tap(View view, String text) {
        View v = find(view, TextView.class, text);
        if (v == null) {
            throw new AssertionError("no shown text \"" + text + "\" in " + texts(view));
        }
        for (; v != null; v = (View) v.getParent()) {
            for (int i = 0; !v.hasOnClickListeners() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                if (((ViewGroup) v).getChildAt(i).hasOnClickListeners()) {
                    v = ((ViewGroup) v).getChildAt(i);
                }
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" takes no taps");
    }

    /** Draws the activity's window at 1080x1920 into a PNG. */
    public static File screenshot(Activity activity, File png) throws Exception {
        View v = activity.getWindow().getDecorView();
        // The window insets a device gives, so fitsSystemWindows keeps content below the status bar.
        int statusBar = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        v.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png;
    }
}
