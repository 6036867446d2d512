/*
 * Every screen extending this class gets its status bar tinted in onCreate and shares pixel
 * helpers and object storage with the others. Reads go through GlobalParam, while saves and
 * deletes go through MyApp.
 */
package com.zaltaria.tytx.total;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.ui.StatusBarTint;

/**
 * Base of the app's screens: a tinted status bar, size helpers and the object cache that the screens share with MyApp.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarTint.tintActivity(this);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5
     * = 18.
     */
    public int dp2Px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public Object getObject(String filePath, String fileName) {
        return GlobalParam.getInstance().getObject(filePath, fileName);
    }

    /**
     * Static, so it can be called without an activity; the object comes first here but last in the
     * MyApp call.
     */
    public static void saveObject(Object o, String filePath, String fileName) {
        MyApp.getInstance().saveObject(filePath, fileName, o);
    }

    public void deleteFile(String filePath, String fileName) {
        MyApp.getInstance().deleteFile(filePath, fileName);
    }
}
