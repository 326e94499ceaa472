/*
 * startApp makes sure the catalog server runs, leaving one that already runs alone, then takes
 * MainActivity through create, start and resume. idleUntil drains the main looper and retries
 * every 25 ms up to 200 times, about five seconds; it returns without failing when time runs out,
 * so callers assert afterwards.
 */
package wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jacal.video.tropicalrain.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

/**
 * Starts the app as the launcher does, with the catalog stand-in serving, and waits a bounded
 * time for work that AsyncTask and Glide do on background threads.
 */
public class TestHost {

    public static MainActivity startApp() throws Exception {
        CatalogServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
