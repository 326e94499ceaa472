/*
 * Full-screen dialog that downloads one wallpaper video into app storage, previews it muted and
 * looping, and sets it as the live wallpaper. onCreate reads the preview and video URLs from the
 * arguments. onCreateView shows the preview image, loads an interstitial and starts
 * VideoDownloadTask, whose onPostExecute binds the saved file to the VideoView and reveals the set
 * button. A press shows the loaded interstitial, whose dismissal then applies the wallpaper, or
 * applies it at once when none is loaded. Applying saves the file path to shared preferences, then
 * tries a chain of wallpaper intents until one starts.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jacal.video.tropicalrain.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPreviewFragment extends DialogFragment {

    private View rootView;
    private VideoView videoView;

    private ProgressBar progressBar;
    private String previewUrl;
    private String videoUrl;
    private Button setButton;
    /**
     * Null until a load succeeds, and null again after dismissal or a failed load; onResume starts
     * a new load whenever it is null.
     */
    InterstitialAd interstitialAd;
    /**
     * Assigned only after a successful download, right before the set button is revealed;
     * setLiveWallpaper reads its path.
     */
    private Uri videoUri;
    private ImageView previewImage;

    private void loadInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Any exception while requesting the ad is swallowed, so presses fall back to applying
            // the wallpaper directly.
            InterstitialAd.load(getActivity(), getString(R.string.admob_int_id), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd newInterstitialAd) {
                            interstitialAd = newInterstitialAd;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    interstitialAd = null;
                                    // The field is cleared so that the dismissed ad is never shown
                                    // twice.
                                    applyWallpaper(VideoPreviewFragment.this);
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                            interstitialAd = null;

                        }
                    });
        } catch (Exception ex) {
        }
    }

    public VideoPreviewFragment() {
        // Required empty public constructor
    }


    static VideoPreviewFragment newInstance() {
        return new VideoPreviewFragment();
    }



    private void setLiveWallpaper() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );
        SharedPreferences.Editor editor    = prefs.edit();
        // Uri.parse received an absolute path with no scheme, so getPath returns the file path,
        // e.g. the files directory followed by /clip.mp4.
        editor.putString("selectedVideoPath", videoUri.getPath());
        editor.putString("pref_scaling_mode", "2");
        // commit writes synchronously, so both values are saved before any picker is launched.
        editor.commit();

        try {
            // First attempt: the system preview for the service named by this app's package name
            // plus ".VideoWallpaperService".
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(), getActivity().getPackageName() + ".VideoWallpaperService"));
                intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            // Fall back to the live wallpaper chooser
            try {
                // This step is reached on any exception from the first attempt. The next two steps
                // catch only ActivityNotFoundException, so other exceptions there propagate out of
                // this method.
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);


            } catch (ActivityNotFoundException e2) {
                // Then the Nook wallpaper picker
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e3) {
                    // Last try with the service under the data.services package
                    try {
                        // Last attempt: the same preview intent, with the service under
                        // ".data.services".
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getActivity(), getActivity().getPackageName() + ".data.services.VideoWallpaperService"));
                            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e4) {
                        // Shown only after all four intents failed to start.
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e4.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_video_dialog, container, false);
        previewImage = rootView.findViewById(R.id.placeholder);
        videoView= rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);
        // Each view creation starts a load, and onResume also starts one while the field is still
        // null.
        loadInterstitial();
        setButton = rootView.findViewById(R.id.btnSetWallpaper);
        // onPostExecute reveals this button only after assigning videoUri, which applying the
        // wallpaper needs.
        setButton.setOnClickListener(view -> {
                if (interstitialAd != null) {
                    interstitialAd.show(getActivity());

                } else {

                    applyWallpaper(VideoPreviewFragment.this);
                }

        });
        // The preview image is disk-cached so that it shows while the video downloads.
        Glide.with(getContext())
                .load(previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(previewImage);
        // The task runs off the main thread, and its callbacks touch this view's widgets.
        new VideoDownloadTask().execute(videoUrl);

        // Fires after onPostExecute hands the downloaded file to the VideoView.
        videoView.setOnPreparedListener(mediaPlayer -> {
            try {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.setLooping(true);
                // Playback is muted and looping, and scaled to fill the view with cropping.
                mediaPlayer.setVolume(0,0);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                // Hide the preview image once the video starts rendering
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Hides the still image once the first video frame renders; returning true
                        // marks the event as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ) {
                            previewImage.setVisibility(View.GONE);
                            return true;
                        }

                        return false;
                    }
                });


                // Any exception during setup is swallowed, leaving playback unstarted.
                mediaPlayer.start();



            } catch (Exception ex) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads a new ad whenever none is held, including after one was dismissed.
        if (interstitialAd == null)
            loadInterstitial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme without a title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Without arguments, both URLs stay null.
        if (getArguments() != null) {
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");
        }

    }


    /**
     * Saves to getFilesDir() under the URL's last path segment and returns that name, or null if
     * the download failed.
     */
    class VideoDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Names the local file after the URL's last path segment, e.g. a URL ending in
            // /videos/clip.mp4 gives clip.mp4. Two URLs ending in the same segment therefore share
            // one file.
            String fileName = Uri.parse(urls[0]).getLastPathSegment();
            File file = null;

            try {

                // Reuse a video that was already downloaded
                file = new File(getContext().getFilesDir(), fileName);
                // Any existing file of that name counts as a finished download and skips the
                // network entirely.
                if (file.exists()) {
                    return fileName;
                }

                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Copies in chunks of up to 1024 bytes from an 8192-byte buffered stream.
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                // Begin creating a new file in the private data directory
                FileOutputStream fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    while ((count = input.read(data)) != -1) {
                        // Progress is total*100/fileLength, e.g. 512000 of 1024000 bytes gives
                        // "50". A content length of zero makes that division throw, which the
                        // catch treats as a failed download.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress(""+(int)((total*100)/fileLength));

                        // writing data to file
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                } finally {
                    // Closes the file and the download stream even when a read or write throws.
                    fos.close();
                    input.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Drop a partial file, so that the next try downloads the whole video again.
                if (file != null) {
                    file.delete();
                }
                // Null tells onPostExecute that the download failed.
                return null;
            }

            return fileName;
        }


        /**
         * Progress values are ignored; the bar changes only in onPreExecute and onPostExecute.
         */
        protected void onProgressUpdate(String... progress) {

        }


        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String fileName) {

            // Any exception in this block is swallowed.
            try {
                // A failed download hides the bar and keeps the button hidden.
                if (fileName == null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An absolute path without a scheme; setVideoURI and setLiveWallpaper both use it.
                videoUri =  Uri.parse(getContext().getFilesDir().getAbsolutePath() + "/" + fileName);

                // Starts preparing the video; the prepared listener set in onCreateView then
                // starts playback.
                videoView.setVideoURI(videoUri);

                // The bar hides and the button appears once the video is saved.
                progressBar.setVisibility(View.GONE);
                setButton.setVisibility(View.VISIBLE);

            } catch (Exception ex) {

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar shows before the background work starts.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static helper used by the dismissal callback and the button, both passing
     * VideoPreviewFragment.this.
     */
    private static void applyWallpaper(VideoPreviewFragment fragment) {
        fragment.setLiveWallpaper();
    }
}
