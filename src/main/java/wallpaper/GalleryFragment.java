/*
 * Shows wallpapers as a two-column grid and opens a full-screen preview for a tapped one. onCreate
 * obtains the WallpaperViewModel, which onCreateView needs before it builds the adapter. Taps
 * arrive through the adapter's touch listener, and openVideo passes the item's preview and video
 * URLs to a VideoPreviewFragment as arguments.
 */
package wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jacal.video.tropicalrain.R;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class GalleryFragment extends Fragment {

    private View rootView = null;

    private RecyclerView recyclerView;
    private WallpaperAdapter wallpaperAdapter;
    private WallpaperViewModel viewModel;

    public GalleryFragment() {
    }


    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }


    private void openVideo(int index) {
        // The position from the touch listener indexes the wallpaperAdapter list directly.
        Wallpaper wallpaper = wallpaperAdapter.getItem(index);
        Bundle args = new Bundle();
        // These keys must match the ones VideoPreviewFragment.onCreate reads.
        args.putString("preview_url", wallpaper.previewUrl);
        args.putString("video_url", wallpaper.videoUrl);
         FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        VideoPreviewFragment newFragment = VideoPreviewFragment.newInstance();
        newFragment.setArguments(args);
        // show adds the dialog under the tag "video" and commits the transaction itself.
        newFragment.show(ft, "video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView =  inflater.inflate(R.layout.tab_gallery_fragment,container,false);
        // getWallpapers reloads and reshuffles on each call, so every recreated view shows a new
        // order.
        wallpaperAdapter = new WallpaperAdapter(getContext(),  viewModel.getWallpapers());
        recyclerView = rootView.findViewById(R.id.rv_wallpapers);
        GridLayoutManager lm = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(lm);

        // Wrap the wallpaper adapter before attaching it to the list
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(wallpaperAdapter);
        // Each item fades in over 1000 ms.
        animationAdapter.setDuration(1000);
        recyclerView.setAdapter(animationAdapter);

        recyclerView.addOnItemTouchListener(new WallpaperAdapter.ItemTouchListener(getContext(), recyclerView,
                new WallpaperAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        openVideo(position);
                    }

                    // Long presses are ignored.
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment, so it survives configuration changes, though
        // onCreateView still asks it for a fresh list.
        viewModel = new ViewModelProvider(this).get(WallpaperViewModel.class);
    }



}
