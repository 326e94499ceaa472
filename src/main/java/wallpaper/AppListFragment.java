/*
 * Lists promoted apps from a remote catalog and opens the store page or link of a tapped one.
 * onCreate attaches an adapter over an empty list and starts a LoadAppsTask with a progress
 * dialog, while each pull-to-refresh starts one without a dialog. A task fetches the catalog text
 * in the background, then on the main thread parses it and stops the refresh spinner; for a
 * non-empty result it builds a new adapter. Taps look items up through the adapter field, which
 * always names the adapter last set on the list.
 */
package wallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jacal.video.tropicalrain.R;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends ListFragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private List<AppLink> appLinks;
    AppLinkAdapter adapter;

    public AppListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the empty view inside it.
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container,  false);

        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    // Passes false so that no dialog covers the swipe spinner, which onPostExecute
                    // turns off.
                    new LoadAppsTask(false).execute();

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AppLink app = adapter.getItem(position);
        if (app != null) {
            String packageName = app.getPackageName();
            if (!packageName.startsWith("http")) {
                packageName = "market://details?id=" + packageName;
            }
            startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retrieve the ListView object.
        ListView lv = getListView();
        // Show the empty view while the list has no items.
        View emptyView = rootView.findViewById(android.R.id.empty);
        lv.setEmptyView(emptyView);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A successful load assigns a new list to appLinks and wraps it in a new adapter; this
        // first adapter keeps pointing at the empty list.
        appLinks = new ArrayList<AppLink>();
        adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, appLinks);

        setListAdapter(adapter);

        try {
            new LoadAppsTask(true).execute();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * The class is inner, not static, so its callbacks reach the fragment's fields, getContext and
     * getActivity.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, String> {

        private boolean showProgress;
        private ProgressDialog progressDialog;

        public LoadAppsTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both URLs are the same, so a failed first request is simply repeated once.
            return AppLinkLoader.fetchWithFallback("https://catalog.example/static/ext_new.json", "https://catalog.example/static/ext_new.json");
        }

        @Override
        protected void onPostExecute(String text) {
            super.onPostExecute(text);
            // close the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            try {
               // Any exception thrown while parsing is swallowed and leaves appLinks as it was. An
               // empty result still replaces appLinks, but not the adapter.
               appLinks = AppLinkLoader.parseApps(text, getContext());

            }
            catch (Exception e) {

            }

            // The adapter is replaced only for a non-empty result, so an empty or failed load
            // keeps the items already shown. A load that ends after the fragment left its
            // activity sets nothing.
            if (appLinks != null && appLinks.size() > 0 && isAdded()) {

                adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, appLinks);
                setListAdapter(adapter);

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog only when user open up the list
            if (showProgress)
            {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                // The user can cancel the dialog, so onPostExecute checks isShowing before
                // dismissing it.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }

}
