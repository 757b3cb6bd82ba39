/*
 * Launches the app under Robolectric against the local BackendServer and follows each started
 * activity until HomeActivity appears, printing and saving a picture of every screen on the way.
 * TestSupport.setUp runs first so the app's server settings point at the server before launch.
 * show renders the decor view at a fixed 480x800 and writes a numbered PNG, with the shared shot
 * counter keeping the files in the order shown.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import com.minedor.tvnet.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app (README: mvn -B test -Dtest=Start): the backend stand-in on 127.0.0.1, the app's
 * server setting pointed at it, the manifest's launcher under Robolectric, followed to the home
 * screen. Prints each activity shown and saves a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + TestSupport.setUp().baseUrl());
        Activity activity = TestSupport.launch();
        show(activity);
        // follow waits up to ten seconds for each screen to start the next, so a screen that never
        // leads on fails the run.
        while (!(activity instanceof HomeActivity)) {
            activity = TestSupport.follow(activity);
            show(activity);
        }
        // After home appears, the main looper keeps running for five seconds so background loads
        // can fill the screen before the last picture.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        show(activity);
    }

    private static int shot = 0;

    private static void show(Activity activity) throws IOException {
        System.out.println("shown: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out to an exact 480x800 by hand, since no real
        // window gives it a size.
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names such as 3-HomeActivity.png; mkdirs creates the folder on the first shot.
        File file = new File("target/screens/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
