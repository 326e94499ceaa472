/*
 * Drives the more-apps page end to end: the fragment fetches the catalog from the server TestHost
 * starts, lists the entries, opens a store or web page on tap, shows an empty view when the fetch
 * fails and reloads on pull to refresh. Every wait goes through TestHost.idleUntil because the
 * fetch finishes off the main thread.
 */
package wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jacal.video.tropicalrain.MainActivity;
import com.jacal.video.tropicalrain.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.startApp();
    }

    private ListView openMoreApps() throws InterruptedException {
        // Paging to position 2 starts the load; a dialog that exists but no longer shows marks the
        // end of it.
        activity.viewPager.setCurrentItem(2);
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity.findViewById(android.R.id.list);
    }

    private SwipeRefreshLayout pullToRefresh() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout calls its listener only after a real drag, so the private listener is
        // read and called directly; setRefreshing first shows the spinner a drag would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    private Intent tapRow(ListView list, int position) {
        // The position is passed as both position and id, and the view as null, so the row handler
        // must not need the view.
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheCatalogLessThisAppAndOpensEachEntry() throws Exception {
        ListView list = openMoreApps();

        // The count depends on the served catalog file less this app's own entry.
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"Sunny Beach Wallpaper", "Moon Night Wallpaper", "More Wallpapers"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((AppLink) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        // Row 1 has a package id and opens a market details URI; row 2 opens a web page instead.
        Intent store = tapRow(list, 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.moonnight"), store.getData());
        assertEquals(Uri.parse("https://catalog.example/static/more.html"), tapRow(list, 2).getData());
    }

    @Test
    public void showsTheEmptyViewWhileTheCatalogIsUnreachableAndPullToRefreshLoadsAgain() throws Exception {
        // Stopped first so the initial fetch fails.
        CatalogServer.stop();
        ListView list = openMoreApps();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        CatalogServer.start();
        SwipeRefreshLayout swipe = pullToRefresh();
        // Waits up to the helper's five-second cap; the asserts after it fail plainly if the data
        // never came.
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 3);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        // The fragment must switch the spinner off when the reload ends.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aRefreshThatEndsAfterTheScreenIsRotatedIsDropped() throws Exception {
        // A controller of its own is needed, since only the controller can recreate the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openMoreApps();
        CatalogServer.stop();
        SwipeRefreshLayout swipe = pullToRefresh();

        // The refresh started on the old views ends after recreate; the test demands only that the
        // old spinner ends up off and nothing throws when the late result arrives.
        controller.recreate();
        TestHost.idleUntil(() -> !swipe.isRefreshing());

        assertFalse(swipe.isRefreshing());
    }
}
