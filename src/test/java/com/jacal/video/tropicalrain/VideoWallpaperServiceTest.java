/*
 * Runs VideoWallpaperService's engine under Robolectric's MediaPlayer shadow and checks the player
 * it builds: source, started state, looping, zero volume and scaling mode. The custom shadow is
 * registered on the class, so every MediaPlayer here records its scaling mode for reading back.
 * The last test goes through SettingsActivity's list preference to show that a choice there
 * reaches the engine through shared preferences.
 */
package com.jacal.video.tropicalrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoWallpaperServiceTest.ShadowScalingMediaPlayer.class)
public class VideoWallpaperServiceTest {

    /** ShadowMediaPlayer does not keep the scaling mode; this one does. */
    @Implements(MediaPlayer.class)
    public static class ShadowScalingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Zero until the engine calls setVideoScalingMode.
         */
        int videoScalingMode;

        @Implementation
        protected void setVideoScalingMode(int mode) {
            videoScalingMode = mode;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private DataSource bundledVideo() {
        // Built from the raw resource id the same way the engine builds its fallback URI, so the
        // two sources compare equal.
        return DataSource.toDataSource(context, Uri.parse("android.resource://com.jacal.video.tropicalrain/" + R.raw.tropical_rain));
    }

    /** Makes the engine through the service as the system does, and shows it. */
    private ShadowScalingMediaPlayer showWallpaper(DataSource expected) {
        // ShadowMediaPlayer needs media info for a source before it loads it; this one has a
        // duration of 1000 ms and no preparation delay, so the engine's synchronous prepare
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(expected, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setupService creates the service and runs onCreate before the engine is made from it.
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        // Surface before visibility, the order the system uses; STARTED holds whether start came
        // from onSurfaceCreated or from onVisibilityChanged.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // Read by field name, so renaming the engine's mediaPlayer breaks this helper; null there
        // means setup hit an IOException.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(engine, "mediaPlayer");
        ShadowScalingMediaPlayer player = Shadow.extract(mediaPlayer);
        assertEquals(expected, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(mediaPlayer.isLooping());
        // A delta of 0 demands an exact match with the volume of 0 the engine sets.
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);
        return player;
    }

    @Test
    public void playsTheSavedVideoWithTheSavedScalingMode() {
        // commit writes synchronously, before the engine reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("selectedVideoPath", "/data/rain_1.mp4").putString("pref_scaling_mode", "2").commit();

        // The stored string 2 is parsed by the engine into the int 2 passed to
        // setVideoScalingMode.
        assertEquals(2, showWallpaper(DataSource.toDataSource("/data/rain_1.mp4")).videoScalingMode);
    }

    @Test
    public void playsTheBundledVideoWhenThePathIsEmpty() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selectedVideoPath", "").commit();

        showWallpaper(bundledVideo());
    }

    @Test
    public void choosingFitInSettingsMakesTheWallpaperFit() {
        // setup takes the activity to resumed, so the preference list is built and shown.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference scaling = (ListPreference) settings.findPreference("pref_scaling_mode");
        // Clicking row 0 opens the ListPreference chooser; this relies on the scaling preference
        // being the first row.
        settings.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the chooser dialog appear before it is read.
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Fit", chooser.getItems()[0]);
        // Item 0 is stored as its entry value, which the asserts below expect to be 1.
        chooser.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", scaling.getValue());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("pref_scaling_mode", null));
        // The engine reads the stored 1 and passes it on unchanged.
        assertEquals(1, showWallpaper(bundledVideo()).videoScalingMode);
    }
}
