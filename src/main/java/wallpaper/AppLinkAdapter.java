/*
 * Fills list rows with promoted apps. A row view is inflated from the item layout only when no
 * recycled view is given, and then receives the app's name and a picture that Glide loads from its
 * URL.
 */
package wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jacal.video.tropicalrain.R;

import java.util.List;

public class AppLinkAdapter extends ArrayAdapter<AppLink> {

    private List<AppLink> items;
    private Context context;
    /**
     * Overwritten on every getView call, so it holds only the last item bound.
     */
    private AppLink currentItem;
    private LayoutInflater inflater;

    public AppLinkAdapter(Context context, int textViewResourceId,   List<AppLink> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false keeps the new row detached, because the list view adds the returned
            // row itself.
            convertView = inflater.inflate(R.layout.lv_applink_item, parent, false);
        }
        currentItem = items.get(pos);
        // A null element leaves a recycled row showing whatever it showed before.
        if (currentItem != null) {
            TextView appName = convertView.findViewById(R.id.textAppName);
            ImageView promoImage= convertView.findViewById(R.id.imgPromo);

            Glide.with(context)
                    .load(currentItem.getPictureUrl())
                    .into(promoImage);
            appName.setText(currentItem.getName());

        }

        return convertView;
    }

}
