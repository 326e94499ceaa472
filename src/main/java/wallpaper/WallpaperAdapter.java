/*
 * Binds a list of Wallpaper entries to grid cells: each cell is inflated from item_wallpaper and
 * its ImageView gets the entry's preview URL through Glide. The list is kept by reference, not
 * copied. Clicks are not handled in the adapter; a RecyclerView adds ItemTouchListener, which maps
 * touches to the child under them and its adapter position and calls an ItemClickListener.
 */
package wallpaper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jacal.video.tropicalrain.R;

import java.util.ArrayList;

/**
 * Grid cells of wallpaper previews, each loaded by Glide.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Wallpaper> wallpapers;

    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    /**
     * Throws for a position outside 0 to size minus 1; callers pass positions the RecyclerView
     * gave.
     */
    public Wallpaper getItem(int position) {
        return wallpapers.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still lets the XML layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide ties the request to the target view, so a recycled cell drops its earlier load
        // before this one starts.
        Glide.with(context)
                .load(getItem(position).previewUrl)
                .into(holder.previewImage);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;

        ViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.imgPreview);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns a tap on a cell into onItemClick and a long press into onItemLongClick, each with the
     * cell and its adapter position.
     */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public ItemTouchListener(Context context, RecyclerView recyclerView, ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a single tap as
                    // handled, which is what onInterceptTouchEvent treats as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own timer, not from a touch event
                    // passed here, so the child is found again from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // getChildAdapterPosition gives RecyclerView.NO_POSITION, -1, for a child
                        // being removed; the listener receives it unchanged.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Only events over a cell reach the detector; it returns true just for the up of a
            // tap, so downs and moves pass on and the grid still scrolls.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                // Intercepting the up means the cell itself gets a cancel instead.
                return true;
            }
            return false;
        }

        /**
         * Empty because interception only happens on the last event of a tap, so no later events
         * of that gesture arrive to handle.
         */
        @Override
        public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
