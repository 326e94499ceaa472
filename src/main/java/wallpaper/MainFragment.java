/*
 * Home screen with a banner ad and buttons that set the bundled video live wallpaper, open
 * settings, share, rate, and move the host pager to its second page. onActivityCreated starts an
 * interstitial load and wires the buttons. When an interstitial is loaded, the set-wallpaper
 * button shows it and its dismissal callback then calls setLiveWallpaper; with no ad loaded, the
 * button calls setLiveWallpaper directly. The interstitialAd field is the state shared by the load
 * callbacks, the button and the dismissal callback.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jacal.video.tropicalrain.MainActivity;
import com.jacal.video.tropicalrain.R;
import com.jacal.video.tropicalrain.SettingsActivity;
import com.jacal.video.tropicalrain.VideoWallpaperService;

public class MainFragment extends Fragment {
    View rootView;
    Button setWallpaperButton;
    /**
     * Null until a load succeeds, and null again after dismissal or a failed load. No new load
     * starts here after dismissal, so later presses set the wallpaper at once.
     */
    InterstitialAd interstitialAd;

    private AdView adView;

    private final String type = "video";

    public MainFragment() {
        // Required empty public constructor
    }



    private void loadBanner(View  view) {
        //admob
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    // to load interstitial
    private void loadInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Any exception thrown while requesting the ad is swallowed, leaving the field null so
            // that the button applies the wallpaper directly.
            InterstitialAd.load(getActivity(), getString(R.string.admob_int_id), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd newInterstitialAd) {
                            interstitialAd = newInterstitialAd;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    interstitialAd = null;
                                    setWallpaperNow(MainFragment.this);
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

    private void setLiveWallpaper() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component names VideoWallpaperService by its Java package and its canonical class
        // name.
        String pkg = VideoWallpaperService.class.getPackage().getName();
        String cls = VideoWallpaperService.class.getCanonicalName();
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // Overwrites with an empty string the key under which VideoPreviewFragment stores a
        // downloaded video's path. commit writes synchronously, so the value is saved before the
        // picker starts.
        editor.putString("selectedVideoPath", "");
        editor.commit();

        startActivity(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The banner request starts as soon as the layout is inflated.
        loadBanner(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ad starts loading before the button is wired, so a quick press finds no ad and
        // applies the wallpaper at once.
        loadInterstitial();

        setWallpaperButton = rootView.findViewById(R.id.btnSetWallpaper);

        setWallpaperButton.setOnClickListener(v -> {

            if (interstitialAd != null) {
                // The wallpaper step now waits for onAdDismissedFullScreenContent.
                interstitialAd.show(getActivity());

            } else {

                setWallpaperNow(MainFragment.this);
            }

        });

        Button settingsButton = rootView.findViewById(R.id.btnSettings);

        settingsButton.setOnClickListener(v -> {

            Intent settings = new Intent(getActivity(), SettingsActivity.class);

            startActivity(settings);
        });



        Button shareButton = rootView.findViewById(R.id.btnShare);

        shareButton.setOnClickListener(v -> {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The share text comes from a format resource filled with the app name and this
            // package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_format,  getString(R.string.app_name), getActivity().getPackageName()));
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        });

        Button rateButton = rootView.findViewById(R.id.btnRate);

        rateButton.setOnClickListener(v -> {
            // Show a rating dialog linked to the app's store page

            try {

                // Any exception from building or showing the rating dialog is swallowed.
                new RatingDialog.Builder(getActivity())
                        .session(4)
                         .ratingBarColor(R.color.gray)
                        .playstoreUrl("market://details?id=" + getActivity().getPackageName())
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String url) {
                            }
                        })
                        .build()
                        .show();
            } catch (Exception ex) {

            }
        });

        Button gotoGalleryButton = rootView.findViewById(R.id.btnGoToGallery);
        gotoGalleryButton.setOnClickListener(view -> {
            // The host activity must be MainActivity, or the cast throws; index 1 is the pager's
            // second page.
            MainActivity act = (MainActivity)getActivity();
            act.viewPager.setCurrentItem(1);
        });

    }

    /**
     * Static helper; the ad callback and the button both reach setLiveWallpaper through it,
     * passing MainFragment.this.
     */
    private static void setWallpaperNow(MainFragment fragment) {
        fragment.setLiveWallpaper();
    }

}
