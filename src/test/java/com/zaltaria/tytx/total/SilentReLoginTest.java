package com.zaltaria.tytx.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.model.UserObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SilentReLoginTest {

    @Test
    public void reLoginKeepsTheServersUserOnSuccessAndLeavesTheSavedOneOtherwise() throws Exception {
        MyApp app = MyApp.getInstance();
        assertFalse(app.isLogin());
        UserObject saved = new UserObject();
        saved.u_type = 1;
        saved.user_phone = "13800138000";
        saved.pw = "tour123";
        app.saveUserObject(saved);
        assertTrue(app.isLogin());

        // Accepted: the server's user object replaces the saved one.
        assertFalse(reLogin().getBooleanExtra("isNeedReLogin", true));
        assertEquals("Lin Traveller", app.getUserObject().getUser_name());
        assertEquals("lin@example.com", app.getUserObject().getUser_email());

        // Refused: the saved user stays as it was and the main screen is told to ask again.
        saved.pw = "changed";
        app.saveUserObject(saved);
        // Here the default is false, so only an explicit request passes.
        assertTrue(reLogin().getBooleanExtra("isNeedReLogin", false));
        assertEquals("changed", app.getUserObject().getPw());
        // No name shows the server's user was not taken over.
        assertNull(app.getUserObject().getUser_name());

        // No server: the saved user stays and no failure is reported.
        String base = ContentServer.getBaseUrl();
        ContentServer.stop();
        try {
            assertFalse(reLogin().getBooleanExtra("isNeedReLogin", true));
        } finally {
            // Restarts on the same port taken from the base URL. A base ending in ":8080/" gives
            // 8080.
            ContentServer.start(Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1")));
        }
        assertEquals("changed", app.getUserObject().getPw());
    }

    /** The splash's silent re-login with the saved user; returns the MainActivity intent it ends with. */
    private static Intent reLogin() throws Exception {
        // Built but not set up, so only the reflected tryToLogin runs.
        WorldVersionSplashActivity splash = Robolectric.buildActivity(WorldVersionSplashActivity.class).get();
        Method tryToLogin = WorldVersionSplashActivity.class.getDeclaredMethod("tryToLogin");
        tryToLogin.setAccessible(true);
        tryToLogin.invoke(splash);
        Intent main = AppDriver.waitForStart(splash, MainActivity.class, 10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }
}
