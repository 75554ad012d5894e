package com.renmenex.blob.Activities;

import android.app.Activity;
import android.view.View;
import com.renmenex.blob.Drawing.AnimatedExpandableListView;
import android.widget.TextView;

import com.renmenex.blob.Drawing.SwitchMultiButton;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.ServersListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerList;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServersListTest {

    /** Servers listed in the mode groups (the last group is the saved one). */
    private static int listed(ServersListAdapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getGroupCount() - 1; i++) count += adapter.getChildrenCount(i);
        return count;
    }

    @Test
    public void aRegionTabFiltersTheGroupsAndATappedServerIsReturned() {
        ServerList.start();
        ServersListActivity servers = Robolectric.buildActivity(ServersListActivity.class).setup().get();
        AnimatedExpandableListView list = servers.findViewById(R.id.listView);
        SwitchMultiButton regions = servers.findViewById(R.id.region_switcher);
        await(regions::isEnabled);
        ServersListAdapter all = (ServersListAdapter) list.getExpandableListAdapter();
        assertEquals("Saved", all.getGroup(all.getGroupCount() - 1).name);

        regions.getChildAt(2).performClick();
        await(() -> regions.isEnabled() && list.getExpandableListAdapter() != all);
        ServersListAdapter na = (ServersListAdapter) list.getExpandableListAdapter();
        assertTrue(listed(na) > 0 && listed(na) < listed(all));

        list.expandGroupAnimated(0);
        View row = na.getChildView(0, 0, false, null, list);
        String ip = ((TextView) row.findViewById(R.id.tv_ip)).getText().toString();
        list.performItemClick(row, 1, na.getChildId(0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());
        assertEquals(ip, shadowOf(servers).getResultIntent().getCharSequenceExtra("ip").toString());
        assertTrue(servers.isFinishing());
    }
}
