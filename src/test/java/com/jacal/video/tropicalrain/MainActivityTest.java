/*
 * Presses the home page's buttons on a started MainActivity and checks each through the Intent it
 * starts, the preference it writes or the dialog it shows. Every test gets a fresh activity from
 * TestHost, which also makes sure the catalog server runs.
 */
package com.jacal.video.tropicalrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wallpaper.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.startApp();
    }

    /**
     * Clicks, runs queued main-thread work so posted handlers finish, then takes the next started
     * activity from Robolectric's record; null when nothing was started.
     */
    private Intent tap(int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsMainActivityWithThreePages() {
        // Resolves the launch intent from the manifest, so this proves MainActivity is the
        // declared entry point.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        // The third title, read through the adapter from the page_titles array.
        assertEquals("More apps", activity.viewPager.getAdapter().getPageTitle(2));
    }

    @Test
    public void setWallpaperClearsThePathAndOpensTheLiveWallpaperPreview() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A stale path is stored first so the test can see the button clear it; commit writes
        // synchronously.
        prefs.edit().putString("selectedVideoPath", "/data/old.mp4").commit();

        Intent started = tap(R.id.btnSetWallpaper);

        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName("com.jacal.video.tropicalrain", "com.jacal.video.tropicalrain.VideoWallpaperService"),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // An empty path makes the wallpaper engine fall back to its bundled video.
        assertEquals("", prefs.getString("selectedVideoPath", null));
    }

    @Test
    public void settingsOpensSettingsActivity() {
        assertEquals(SettingsActivity.class.getName(), tap(R.id.btnSettings).getComponent().getClassName());
    }

    @Test
    public void shareSendsAppNameAndPackageId() {
        Intent started = tap(R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, started.getAction());
        String text = started.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains("com.jacal.video.tropicalrain"));
    }

    @Test
    public void rateShowsTheRatingDialogOnTheFourthTap() {
        // The first three taps must show no dialog; the latest-dialog record stays null until one
        // is made, so each check sees only dialogs from this test.
        for (int i = 0; i < 3; i++) {
            tap(R.id.btnRate);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fourth tap is the first that shows the rating dialog.
        tap(R.id.btnRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void galleryPagesToTheGallery() {
        // Guards against the pager starting on the gallery, which would let the later check pass
        // without the button doing anything.
        assertFalse(activity.viewPager.getCurrentItem() == 1);
        tap(R.id.btnGoToGallery);
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
