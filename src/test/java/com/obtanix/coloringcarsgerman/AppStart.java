/*
 * Opens the app the way the launcher would and writes a PNG of the resulting screen for
 * inspection; it asserts nothing. It starts the promo server and resolves the launcher activity
 * class from the package manager's launch intent. It then runs that activity through setup and
 * lets the main looper run for about three seconds. Finally it draws the decor view into a bitmap,
 * compresses it to target/screen.png and stops the server in finally, even when a step throws.
 */
package com.obtanix.coloringcarsgerman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would, MyApplication and then the launcher
 * activity from the manifest, with the promo server up, and saves the screen to target/screen.png.
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        PromoServer promoServer = new PromoServer("stubs/promo");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // This runs thirty rounds of a 100 ms sleep followed by an idle of the main looper.
            // The sleep gives other threads time to post, and the idle runs what they posted.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Showing: " + activity.getClass().getName());
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a width or height of zero, so setup must have laid out the
            // decor view before this line.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getAbsolutePath());
        } finally {
            promoServer.stop();
        }
    }
}
