/*
 * Steps through pages 0 to 2, lets each run background loads and images for about three seconds,
 * then draws the window's decor view into a bitmap and saves it as a PNG.
 */
package com.jacal.video.tropicalrain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import wallpaper.TestHost;

/**
 * The start command (README): runs the app in Robolectric, its host here, with the catalog
 * stand-in serving, and writes a screenshot of each page to target/page-N.png. The plain test
 * command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestHost.startApp();
        for (int page = 0; page < 3; page++) {
            // The deadline is set before paging, and idleUntil gives up only after about five
            // seconds, so the full three seconds always run.
            long end = System.currentTimeMillis() + 3000;
            // false skips the scroll animation so the page is in place when drawn.
            activity.viewPager.setCurrentItem(page, false);
            TestHost.idleUntil(() -> System.currentTimeMillis() > end);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Native graphics mode makes this draw real pixels; an unlaid-out decor view would
            // have zero size and createBitmap would throw.
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory; the target folder must already exist or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/page-" + page + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
