/*
 * Tests the footprint list screen against StandIns' seeded visits. The device ID is set through
 * Settings.Secure, and the activity is started for one map. The test then waits on the list's item
 * count as pages load: 30 visits a page, one header row per date and one load-more row. Refreshing
 * starts again from page 1. Switching to a device with no visits and refreshing leaves at most the
 * load-more row.
 */
package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.IpsMapTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.ralvovo.gulou.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I4 footprints: this device's visits, 30 a page, grouped under their dates; refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class IpsFootprintActivityTest {

    @Test
    public void visitsArePagedAndGroupedByDateAndRefreshStartsOver() throws Exception {
        StandIns.start();
        // the seeded visits belong to this device id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "ipsmap-demo-device");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpsFootprintActivity.class).putExtra("map_id", "ipsSample01");
        IpsFootprintActivity activity = Robolectric.buildActivity(IpsFootprintActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_layout);

        // page 1: 30 visits under 3 dates, and the load-more row; scrolled to it, it loads page 2 (5 visits)
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 30 + 3 + 1);
        list.scrollToPosition(33);
        // With 5 more visits the count is 35 + 3 + 1 = 39. Headers sit at 0, 13 and 26, with 12,
        // 12 and 11 visits under them, leaving the load-more row at 38.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 35 + 3 + 1);
        assertEquals("2026-12-01", text(list, 0));
        assertEquals("2026-12-02", text(list, 13));
        assertEquals("2026-12-03", text(list, 26));
        View end = list.findViewHolderForAdapterPosition(38).itemView.findViewById(R.id.text_loadMoreListItem_end);
        // The load-more row's end text is visible because page 2 ended the visits.
        assertEquals(View.VISIBLE, end.getVisibility());

        activity.onRefresh();
        assertTrue(refresh.isRefreshing());
        // The refresh must finish and rebuild exactly page 1 (34 items); scrolling again loads
        // page 2 back to 39.
        waitFor("page 1 again", () -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 34);
        list.scrollToPosition(33);
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == 39);

        // a device with no visits: the refresh empties the list
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-without-visits");
        activity.onRefresh();
        waitFor("no visits", () -> !refresh.isRefreshing() && list.getAdapter().getItemCount() <= 1);
    }

    /**
     * Laying the list out 20000 px tall binds every row, so the view holder at the position
     * exists; the row's item view is expected to be a TextView.
     */
    private static String text(RecyclerView list, int position) {
        list.layout(0, 0, 720, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }
}
