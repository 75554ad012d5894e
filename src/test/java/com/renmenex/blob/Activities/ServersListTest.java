/*
 * Checks the server picker screen against the list served by standin.ServerList. The adapter holds
 * one group per game mode and a last, saved group whose last child is the add-new row; listed
 * counts only the mode groups. One test adds a server through the add dialog and checks that a new
 * screen loads it. The other switches region tabs, each of which puts a new adapter on the list,
 * then taps a server and checks that it comes back as the screen's result. The region switcher is
 * disabled while loading, so both tests wait for it to be enabled.
 */
package com.renmenex.blob.Activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Drawing.AnimatedExpandableListView;
import com.renmenex.blob.Drawing.SwitchMultiButton;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.ServersListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ServerList;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.dialog;
import static com.renmenex.blob.Activities.ShopTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServersListTest {

    /** Servers listed in the mode groups (the last group is the saved one). */
    private static int listed(ServersListAdapter adapter) {
        // Leaves out the last group so saved servers do not affect comparisons between regions. It
        // is zero when only the saved group exists.
        int count = 0;
        for (int i = 0; i < adapter.getGroupCount() - 1; i++) count += adapter.getChildrenCount(i);
        return count;
    }

    /**
     * Collects EditTexts depth-first in layout order, so index 0 and 1 are the dialog's first and
     * second fields.
     */
    private static void editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void anAddedServerIsSavedForTheNextVisit() {
        ServerList.start();
        ServersListActivity servers = Robolectric.buildActivity(ServersListActivity.class).setup().get();
        SwitchMultiButton regions = servers.findViewById(R.id.region_switcher);
        await(regions::isEnabled);
        ServersListAdapter adapter = (ServersListAdapter) ((AnimatedExpandableListView) servers.findViewById(R.id.listView)).getExpandableListAdapter();
        // The saved group is always last, and its last child is the add-new row.
        int saved = adapter.getGroupCount() - 1;
        AnimatedExpandableListView list = servers.findViewById(R.id.listView);
        list.expandGroup(saved);
        int addNew = adapter.getChildrenCount(saved) - 1;
        // performItemClick needs the row's flat position, which is worked out from the packed
        // group and child position of the now expanded group.
        list.performItemClick(adapter.getChildView(saved, addNew, true, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(saved, addNew)), 0);
        List<EditText> fields = new ArrayList<>();
        editTexts(dialog().getWindow().getDecorView(), fields);
        // The first field takes the description and the second the address, matching the checks on
        // the reopened screen.
        fields.get(0).setText("My server");
        fields.get(1).setText("my.server.example:4301");
        press(SweetAlertDialog.BUTTON_CONFIRM);

        // A new screen must read the server back from storage. The added server is the first child
        // of the saved group.
        ServersListActivity again = Robolectric.buildActivity(ServersListActivity.class).setup().get();
        SwitchMultiButton againRegions = again.findViewById(R.id.region_switcher);
        await(againRegions::isEnabled);
        ServersListAdapter reopened = (ServersListAdapter) ((AnimatedExpandableListView) again.findViewById(R.id.listView)).getExpandableListAdapter();
        ServersListAdapter.ServerInfo server = reopened.getChild(reopened.getGroupCount() - 1, 0);
        assertEquals("My server", server.description);
        assertEquals("my.server.example:4301", server.ip);
    }

    @Test
    public void aRegionTabFiltersTheGroupsAndATappedServerIsReturned() {
        ServerList.start();
        // Fixing EU makes the first adapter a one-region baseline for the counts below.
        GameSettings.region = Region.EU;
        ServersListActivity servers = Robolectric.buildActivity(ServersListActivity.class).setup().get();
        AnimatedExpandableListView list = servers.findViewById(R.id.listView);
        SwitchMultiButton regions = servers.findViewById(R.id.region_switcher);
        await(regions::isEnabled);
        ServersListAdapter all = (ServersListAdapter) list.getExpandableListAdapter();
        // Filtering by region keeps the saved group last.
        assertEquals("Saved", all.getGroup(all.getGroupCount() - 1).name);

        regions.getChildAt(0).performClick(); // "All": every region's servers
        // Each tab puts a new adapter on the list, so waiting for a different instance shows the
        // reload has finished.
        await(() -> regions.isEnabled() && list.getExpandableListAdapter() != all);
        ServersListAdapter every = (ServersListAdapter) list.getExpandableListAdapter();
        assertTrue(listed(every) > listed(all));

        // The third tab must list some servers, but fewer than the EU baseline.
        regions.getChildAt(2).performClick();
        await(() -> regions.isEnabled() && list.getExpandableListAdapter() != every);
        ServersListAdapter na = (ServersListAdapter) list.getExpandableListAdapter();
        assertTrue(listed(na) > 0 && listed(na) < listed(all));

        list.expandGroupAnimated(0);
        View row = na.getChildView(0, 0, false, null, list);
        String ip = ((TextView) row.findViewById(R.id.tv_ip)).getText().toString();
        // Flat position 1 is the first child under expanded group 0, whose header sits at position
        // 0.
        list.performItemClick(row, 1, na.getChildId(0, 0));
        // The tapped server's ip is returned with RESULT_OK, and the screen finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());
        assertEquals(ip, shadowOf(servers).getResultIntent().getCharSequenceExtra("ip").toString());
        assertTrue(servers.isFinishing());
    }
}
