/*
 * Connects the activity's three view fields to views looked up by id inside the given root view.
 * Each lookup is required, and the list and switcher lookups are also checked against their
 * expected type.
 */
package com.renmenex.blob.Activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.Drawing.AnimatedExpandableListView;
import com.renmenex.blob.Drawing.SwitchMultiButton;
import com.renmenex.blob.R;

public class ServersListActivity_ViewBinding implements Unbinder {
    public ServersListActivity_ViewBinding(ServersListActivity activity, View view) {
        activity.updateIndicator = Utils.findRequiredView(view, R.id.update_indicator, "field 'updateIndicator'");
        activity.listView = Utils.findRequiredViewAsType(view, R.id.listView, "field 'listView'", AnimatedExpandableListView.class);
        activity.regionSwitcher = Utils.findRequiredViewAsType(view, R.id.region_switcher, "field 'regionSwitcher'", SwitchMultiButton.class);
    }

    @Override
    public void unbind() {
    }
}
