/*
 * Each wallpaper instance gets its own engine, which builds a MediaPlayer when its surface
 * appears, plays or pauses it as visibility changes, and releases it when the surface goes. The
 * player field is the only state those callbacks share, and null there means no usable player.
 */
package com.jacal.video.tropicalrain;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The live wallpaper: plays the video saved as selectedVideoPath, or the bundled video when that
 * is empty, looped and muted, with pref_scaling_mode as the video scaling mode.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            // Read on every surface creation, so a newly chosen video or scaling mode applies the
            // next time a surface is made.
            String path = prefs.getString("selectedVideoPath", "");
            mediaPlayer = new MediaPlayer();
            try {
                if (path.isEmpty()) {
                    mediaPlayer.setDataSource(VideoWallpaperService.this,
                            Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tropical_rain));
                } else {
                    mediaPlayer.setDataSource(path);
                }
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // The calls keep MediaPlayer's required order: data source and options, then
                // prepare, then start.
                mediaPlayer.prepare();
                // 1 = fit, 2 = fit with cropping: the values of MediaPlayer.VIDEO_SCALING_MODE_*.
                mediaPlayer.setVideoScalingMode(Integer.parseInt(prefs.getString("pref_scaling_mode", "2")));
                // A surface can be created while the wallpaper is hidden; in that case
                // onVisibilityChanged starts playback later.
                if (isVisible()) {
                    mediaPlayer.start();
                }
            } catch (IOException e) {
                // A missing or unreadable video leaves the field null, so nothing plays until a
                // new surface is created.
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The next onSurfaceCreated builds a fresh player, so nothing is kept between
            // surfaces.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
