package com.zaltaria.tytx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zaltaria.tytx.stub.ContentServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;

/**
 * The app as a test starts it: the server stand-in runs on a loopback port (the same one for the
 * whole run, as ConnectServerObject keeps the address it first reads), and the app's own setting,
 * config.txt's "address=" line, points the app at it before MyApp starts. External storage too is the
 * same for the whole run, as DefinitionAdv keeps the paths under it that it first reads.
 */
public class TestApp extends MyApp {
    private static int port;
    private static File storage;

    @Override
    public void onCreate() {
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        try {
            ContentServer.start(port);
            port = Integer.parseInt(ContentServer.getBaseUrl().replaceAll(".*:(\\d+)/$", "$1"));
            FileWriter config = new FileWriter(new File(getFilesDir(), "config.txt"));
            config.write("address=" + ContentServer.getBaseUrl() + "\n");
            config.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Native graphics must first be used on the main thread; the app's image threads decode too.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        BitmapFactory.decodeByteArray(new byte[0], 0, 0);
        super.onCreate();
    }
}
