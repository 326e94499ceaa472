/*
 * Follows the gallery path from a tap in the wallpaper grid through VideoPreviewFragment, which
 * downloads the video into the app's files folder and offers a button that saves the path and
 * opens the live wallpaper chooser. The preview works from its preview_url and video_url
 * arguments, and the set button turns visible only once the video file is ready. The last test
 * runs a raw socket server to show that a broken download leaves nothing behind.
 */
package wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jacal.video.tropicalrain.MainActivity;
import com.jacal.video.tropicalrain.R;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Same base as WallpaperRepository, so a name maps to files the catalog server holds.
     */
    private static final String BASE = "https://catalog.example/static/wallpapers/";

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.startApp();
    }

    /**
     * Shown with the tag video, the tag the grid test also looks up.
     */
    private VideoPreviewFragment showPreview(String previewUrl, String videoUrl) {
        Bundle args = new Bundle();
        args.putString("preview_url", previewUrl);
        args.putString("video_url", videoUrl);
        VideoPreviewFragment preview = VideoPreviewFragment.newInstance();
        preview.setArguments(args);
        preview.show(activity.getSupportFragmentManager(), "video");
        return preview;
    }

    /**
     * For name x the URLs are BASE plus x.png and x.mp4, and the preview saves the video as x.mp4
     * in the files folder.
     */
    private VideoPreviewFragment openPreview(String name) throws InterruptedException {
        VideoPreviewFragment preview = showPreview(BASE + name + ".png", BASE + name + ".mp4");
        View button = waitForSetButton(preview);
        // Fails if the wait ran out before the button turned visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        return preview;
    }

    private View waitForSetButton(VideoPreviewFragment preview) throws InterruptedException {
        // getView is null until the dialog's view exists, hence the check before findViewById.
        TestHost.idleUntil(() -> preview.getView() != null
                && preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility() == View.VISIBLE);
        return preview.getView().findViewById(R.id.btnSetWallpaper);
    }

    @Test
    public void tapOnACellOpensThePreviewWithThatCellsUrls() throws Exception {
        // Page 1 is the gallery; its grid fills and lays out cells asynchronously.
        activity.viewPager.setCurrentItem(1);
        RecyclerView grid = activity.findViewById(R.id.rv_wallpapers);
        // Three cells make index 1 safe to use; its adapter position is read back, not assumed
        // from the child index.
        TestHost.idleUntil(() -> grid.getChildCount() >= 3);
        View cell = grid.getChildAt(1);
        int position = grid.getChildAdapterPosition(cell);
        // The cell's centre in the grid's coordinates, since getLeft and getTop are relative to
        // the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot form a single tap, well short of the long-press
        // timeout, so ItemTouchListener reports a click.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video") != null);

        Bundle args = activity.getSupportFragmentManager().findFragmentByTag("video").getArguments();
        // The grid's adapter is an animation wrapper; the WallpaperAdapter inside holds the
        // entries.
        RecyclerView.Adapter<?> cells = ((AnimationAdapter) grid.getAdapter()).getWrappedAdapter();
        Wallpaper wallpaper = ((WallpaperAdapter) cells).getItem(position);
        assertEquals(wallpaper.previewUrl, args.getString("preview_url"));
        assertEquals(wallpaper.videoUrl, args.getString("video_url"));
    }

    @Test
    public void previewDownloadsTheVideoAndSetsItAsWallpaper() throws Exception {
        // The saved file must equal the served file byte for byte.
        VideoPreviewFragment preview = openPreview("rain_2");
        File video = new File(activity.getFilesDir(), "rain_2.mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalog/static/wallpapers/rain_2.mp4").toPath()),
                Files.readAllBytes(video.toPath()));

        // performClick runs the handler at once, so the checks below need no idling.
        preview.getView().findViewById(R.id.btnSetWallpaper).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(video.getAbsolutePath(), prefs.getString("selectedVideoPath", null));
        // Setting a wallpaper also stores scaling mode 2, fit with cropping.
        assertEquals("2", prefs.getString("pref_scaling_mode", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName(activity, "com.jacal.video.tropicalrain.VideoWallpaperService"),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void previewReusesAVideoAlreadyInTheFilesDir() throws Exception {
        // A file under the video's name is planted before the preview opens, with bytes no
        // download would give.
        File video = new File(activity.getFilesDir(), "rain_3.mp4");
        Files.write(video.toPath(), "kept".getBytes());

        openPreview("rain_3");

        // Still the planted bytes, so the preview used the existing file instead of downloading;
        // the visible button shows it counted as ready.
        assertEquals("kept", new String(Files.readAllBytes(video.toPath())));
    }

    @Test
    public void aDownloadCutOffMidwayKeepsNoFileAndShowsNoSetButton() throws Exception {
        // A server that sends part of the promised body, then resets the connection.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        // Reads the request once, up to 8 KB, to drain it; its content is not
                        // checked.
                        socket.getInputStream().read(new byte[8192]);
                        OutputStream out = socket.getOutputStream();
                        // Promises 100000 bytes, then sends only 1000.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                        out.write(new byte[1000]);
                        out.flush();
                        // The pause gives the client time to read the partial body first.
                        Thread.sleep(300);
                        // Linger on with a timeout of 0 makes the close send a reset, so the
                        // client sees an error instead of a plain early end.
                        socket.setSoLinger(true, 0);
                    } catch (Exception closed) {
                        // Any error, including accept failing once the server socket is closed,
                        // ends the thread.
                        return;
                    }
                }
            }).start();
            // Plain HTTP to this server, with the file name cut.mp4.
            VideoPreviewFragment preview = showPreview(BASE + "rain_1.png", "http://"
                    + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/cut.mp4");
            // The progress bar going away marks the end of the download, failed or not.
            TestHost.idleUntil(() -> preview.getView() != null
                    && preview.getView().findViewById(R.id.pBar).getVisibility() == View.GONE);

            // assertNotEquals accepts the button being either hidden or gone.
            assertNotEquals(View.VISIBLE, preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
            // The partial file must not be kept under the final name.
            assertFalse(new File(activity.getFilesDir(), "cut.mp4").exists());
        }
    }
}
