package com.zaltaria.tytx;

import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn test -Dtest=StartApp): runs MyApp and the launcher under Robolectric against the server
 * stand-in until MainActivity shows, prints the home screen's texts, saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.startToMain();
        // The path is relative to the working directory, the module root under mvn. Real pixels
        // come from the class's NATIVE graphics mode.
        File png = AppDriver.screenshot(main, new File("target/start-screen.png"));
        System.out.println("== home screen ==");
        // This lists the texts of the whole decor view, not just the activity's content.
        for (String text : AppDriver.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
