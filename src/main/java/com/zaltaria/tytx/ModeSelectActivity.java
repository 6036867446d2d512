package com.zaltaria.tytx;

import android.content.Intent;
import android.os.Bundle;

import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.WorldVersionSplashActivity;

/**
 * Start point after a restart: the app has one mode, so it goes straight on to the splash screen.
 */
public class ModeSelectActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, WorldVersionSplashActivity.class));
        // Finishing here keeps back from the splash screen returning to this empty screen.
        finish();
    }
}
