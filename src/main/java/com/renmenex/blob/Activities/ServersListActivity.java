/*
 * Lists game servers in an expandable list grouped by game mode, plus a user-kept group of saved
 * servers, and returns the address of a tapped server as the activity result. Opening the screen
 * or picking a region clears the shared server map. When online, it then asks ServerApi for that
 * region's servers before loading saved servers from ServerStorage. onServersLoaded rebuilds
 * savedGroup, and showServers builds the groups and a new adapter. Adding, editing and deleting
 * saved entries refresh the adapter and persist savedGroup through ServerStorage.
 */
package com.renmenex.blob.Activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.AnimatedExpandableListView;
import com.renmenex.blob.Drawing.SwitchMultiButton;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.ServersListAdapter;
import com.renmenex.blob.callbacks.Resettable;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ServerStorage;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServersListActivity extends BaseActivity implements Resettable {
    @BindView(R.id.listView)
    AnimatedExpandableListView listView;
    @BindView(R.id.region_switcher)
    SwitchMultiButton regionSwitcher;
    private ServersListAdapter adapter;
    private ServersListAdapter.ServerGroup savedGroup;
    @BindView(R.id.update_indicator)
    View updateIndicator;

    /**
     * Starts from the global region setting. onRegionSelected changes only this field, which
     * drives both the API query and the filter in showServers.
     */
    Region region = GameSettings.region;

    /**
     * Maps a region switcher tab index to a Region. idsByRegion below is its inverse and picks the
     * initial tab, so the two maps must change together.
     */
    HashMap<Integer, Region> regionsById = new HashMap<Integer, Region>() {{
        put(0, Region.UNKNOWN);
        put(1, Region.EU);
        put(2, Region.NA);
        put(3, Region.AS);
    }};

    HashMap<Region, Integer> idsByRegion = new HashMap<Region, Integer>() {{
        put(Region.UNKNOWN, 0);
        put(Region.EU, 1);
        put(Region.NA, 2);
        put(Region.AS, 3);
    }};

    /**
     * The adapter calls this with a child position. requestDelete always resolves that position
     * against savedGroup.
     */
    public interface DeleteListener{
        void onDeleteRequested(int position);
    }

    private void requestDelete(int position){
        showDeleteDialog(savedGroup, position);
    }

    /**
     * Receives the description and address entered in the add-server dialog. setListeners binds it
     * to addSavedServer.
     */
    public interface ServerAddListener{
        void onServerAdded(String desc, String ip);
    }

    /**
     * Removes the entry object and refreshes the list. It persists only when the group is
     * savedGroup, which is the group requestDelete always passes.
     */
    private void removeServer(ServersListAdapter.ServerGroup group, ServersListAdapter.ServerInfo child, SweetAlertDialog sDialog) {
        group.servers.remove(child);
        adapter.notifyDataSetChanged();
        sDialog.dismissWithAnimation();
        Toaster.showWarning(getString(R.string.deleted), 2);
        if(group == savedGroup)
            saveGroup(savedGroup);
        Analytics.logEvent("ServersList", "action", "showDeleteDialog");
    }

    /**
     * which is an index into the menu built in showServerMenu: resource array items come first,
     * and edit is appended only for saved servers.
     */
    private void onServerActionChosen(ServersListAdapter.ServerInfo child, DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("test", child.ip);
                clipboard.setPrimaryClip(clip);
                Toaster.showInfo(getString(R.string.copied) + " " + child.ip, 2);
                Analytics.logEvent("ServersList", "showPopUpDialog", "copy");
            }
            break;
            case 1: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, child.ip);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, AppController.getAppContext().getResources().getText(R.string.share)));
                Analytics.logEvent("ServersList", "showPopUpDialog", "share");
            }
            break;
            case 2:
                // The dialog edits child in place. onEditSaved then refreshes the list and saves
                // the whole saved group.
                DialogHelper.showEditServerDialog(this, child, (m)->onEditSaved(m));
                Analytics.logEvent("ServersList", "showPopUpDialog", "edit");

        }

    }

    /**
     * Loading completes through the callback; onServersLoaded does the rebuilding.
     */
    private void loadSavedServers() {
        ServerStorage.loadSaved((list) -> onServersLoaded(list));
    }

    private void saveGroup(ServersListAdapter.ServerGroup group)
    {
        System.out.println("savedGroup = " + group.servers.size());
        ServerStorage.save(group);
    }

    private void setListeners() {
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(parent, view, position, id));
        ServerAddListener listener = (desc, ip) -> addSavedServer(desc, ip);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClick(listener, parent, v, groupPosition, childPosition, id));

    }

    /**
     * A regionCode equal to UNKNOWN shows every server; any other code keeps only servers whose
     * state region matches. Each call installs a new adapter and listeners.
     */
    private void showServers(ArrayList<ServerInfo> servers, int regionCode) {
        ArrayList<ServersListAdapter.ServerGroup> groups = new ArrayList<>();
        ArrayList<ServerInfo> filteredServers = new ArrayList<>();
        if(regionCode != Region.UNKNOWN.getCode())
        {
            for (ServerInfo server :
                    servers) {
                if(server.state.region.getCode() == regionCode)
                {
                    filteredServers.add(server);
                }
            }
            servers = filteredServers;
        }
        groupServers(servers, groups);
        // Runs after groupServers, so the saved group always ends up as the last group.
        appendAddNewEntry(groups);
        adapter = new ServersListAdapter(this, (position -> requestDelete(position)));
        adapter.setGroups(groups);
        listView.setAdapter(adapter);
        setListeners();
    }



    /**
     * The description is shown as "desc - ip", or just the ip when the description is empty.
     */
    private void showDeleteDialog(ServersListAdapter.ServerGroup group, int position) {
        ServersListAdapter.ServerInfo child = group.servers.get(position);
        String displayedText = (child.description.isEmpty() ? "" : child.description + " - ") + child.ip;

        SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        dialog.setTitleText(getString(R.string.delete_server));
        dialog.setContentText(displayedText);
        // The confirm slot is labelled cancel and only closes the dialog. The cancel slot is
        // labelled delete and performs the removal.
        dialog.setConfirmButton(R.string.cancel, null);
        dialog.setCancelButton(R.string.delete, (sDialog) -> removeServer(group, child, sDialog));
        dialog.show();
    }

    private void showServerMenu(ServersListAdapter.ServerInfo child, boolean isSaved) {
        Analytics.logEvent("ServersList", "showPopUpDialog", "open");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Copied into an ArrayList because Arrays.asList is fixed-size and add would throw.
        List<String> actions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.servers_list_actions)));
        if (isSaved)
            actions.add(getString(R.string.edit));

        builder.setItems(actions.toArray(new CharSequence[0]), (dialog, which) -> {
            onServerActionChosen(child, dialog, which);
        });
        builder.show();
    }

    /**
     * Groups runs of consecutive equal game modes, so each mode must already be contiguous; modes
     * A,A,B,A give three groups. A group's count is the summed occupancy, not the number of
     * servers.
     */
    private void groupServers(ArrayList<ServerInfo> servers, List<ServersListAdapter.ServerGroup> groups) {
        if (servers.size() == 0) return;
        GameMode lastMode = servers.get(0).gameMode;
        ServersListAdapter.ServerGroup lastGroup = new ServersListAdapter.ServerGroup(lastMode.toString());
        int count = 0;
        for (ServerInfo server : servers) {
            if (server.gameMode != lastMode) {
                groups.add(lastGroup);
                lastGroup.count = count;
                lastMode = server.gameMode;
                lastGroup = new ServersListAdapter.ServerGroup(lastMode.toString());
                count = 0;
            }
            // For example, occupancy 12 and maxPlayers 50 display as "12/50".
            ServersListAdapter.ServerInfo child = new ServersListAdapter.ServerInfo(server.ip, server.getOccupancy() + "/" + server.maxPlayers, server.state.getName(), server.getDisplayName());
            count += server.getOccupancy();
            lastGroup.servers.add(child);
        }
        lastGroup.count = count;
        // Only the final group is checked, so an unofficial group moves to the front only when it
        // comes last in the list.
        if (lastGroup.name.equals(GameMode.UNOFFICIAL.toString())) {
            groups.add(0, lastGroup);
        } else
            groups.add(lastGroup);
    }

    /**
     * Needs a non-null savedGroup, which onServersLoaded sets before showServers. The add-new
     * entry is appended only when the last entry is not already one, so repeated refreshes don't
     * stack it.
     */
    private void appendAddNewEntry(List<ServersListAdapter.ServerGroup> groups)
    {
        String desc = getString(R.string.add_new);
        ServersListAdapter.ServerInfo addInfo = new ServersListAdapter.ServerInfo("", desc);
        addInfo.isAddNew = true;
        ArrayList<ServersListAdapter.ServerInfo> servers = savedGroup.servers;
        if(servers.size() == 0)
            servers.add(addInfo);
        else {
            if(servers.size() > 0)
            {
                if(!servers.get(servers.size() - 1).isAddNew)
                {
                    servers.add(addInfo);
                }
            }
        }
        groups.add(savedGroup);
    }

    private void addSavedServer(String desc, String ip) {
        ServersListAdapter.ServerInfo serverInfo = new ServersListAdapter.ServerInfo(desc, ip);
        ArrayList<ServersListAdapter.ServerInfo> savedServers = savedGroup.servers;

        // Insert before the trailing "add new" entry
        savedServers.add(savedServers.size() - 1, serverInfo);
        adapter.notifyDataSetChanged();
        Toaster.show(getString(R.string.added));
        saveGroup(savedGroup);
        Analytics.logEvent("ServersList", "action", "addSavedServer");
    }

    /**
     * HashMap order is arbitrary; the final order comes from ServerInfo's own compareTo.
     */
    private ArrayList<ServerInfo> toSortedList(HashMap<String, ServerInfo> map) {
        ArrayList<ServerInfo> result = new ArrayList<>();
        for (Map.Entry<String, ServerInfo> entry : map.entrySet()) {
            result.add(entry.getValue());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * The shared map is cleared first. Offline, it stays empty and only the saved group is shown.
     */
    private void refreshServers() {
        updateIndicator.setVisibility(View.VISIBLE);
        AppController.serversByAddress.clear();

        if(Analytics.isOnline())
            ServerApi.loadServersByRegion(region, (message)->onRefreshDone(message));
        else loadSavedServers();
    }

    /**
     * The message is not read. The listing uses whatever AppController.serversByAddress holds once
     * saved servers finish loading.
     */
    private boolean onRefreshDone(Message message)
    {
        loadSavedServers();
        return true;
    }


    /**
     * Rebuilds savedGroup from storage on every load, replacing the in-memory group before the
     * list is redrawn.
     */
    private void onServersLoaded(ArrayList<ServersListAdapter.ServerInfo> list) {
        savedGroup = new ServersListAdapter.ServerGroup(getString(R.string.saved));
        savedGroup.isSaved = true;
        savedGroup.servers.addAll(list);
        Analytics.logEvent("ServersList", "loadSavedGroup_count", String.valueOf(savedGroup.servers.size()));
        showServers(toSortedList(AppController.serversByAddress), region.getCode());
        // The switcher is disabled in onCreate and becomes usable only after a load completes
        // here.
        regionSwitcher.setEnabled(true);
        updateIndicator.setVisibility(View.GONE);
    }

    private boolean onEditSaved(Message m) {
        adapter.notifyDataSetChanged();
        saveGroup(savedGroup);
        return true;
    }

    /**
     * Shows a non-cancelable dialog with the centered screen description. List state is not
     * changed.
     */
    @Override
    public void reset() {
        String desc = getString(R.string.servers_list_desc);
        TextView textView = new TextView(this);
        textView.setText(desc);
        textView.setGravity(Gravity.CENTER);
        SweetAlertDialog info = new SweetAlertDialog(this);
        info.setCancelable(false);
        info.setTitleText("Servers List");
        info.setCustomView(textView);
        info.show();
    }

    /**
     * text is ignored; id is the tab index looked up in regionsById.
     */
    private void onRegionSelected(int id, String text) {
        region = regionsById.get(id);

        refreshServers();
    }



    /**
     * Returns true to consume the click, so the animated expand or collapse replaces the default
     * toggle.
     */
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroupAnimated(groupPosition);
        } else {
            listView.expandGroupAnimated(groupPosition);
        }
        return true;
    }

    private boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        long packedPosition;
        int itemType;
        int groupPosition;
        int childPosition;
        // position is a flat list index. It is decoded into group and child indexes through the
        // packed position.
        packedPosition = ((AnimatedExpandableListView) parent).getExpandableListPosition(position);
        itemType = ExpandableListView.getPackedPositionType(packedPosition);

        groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

//Only react upon CHILD long press
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            ServersListAdapter.ServerInfo child = adapter.getChild(groupPosition, childPosition);
            if (!child.isAddNew)
            {
                ServersListAdapter.ServerGroup group = adapter.getGroup(groupPosition);
                showServerMenu(child, group.isSaved);
            }

            // A long press on the add-new entry is consumed without opening a menu.
            return true;
        }
        // Group long presses return false and fall through to default handling.
        return false;
    }

    private boolean onChildClick(ServerAddListener listener, ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        ServersListAdapter.ServerInfo info = adapter.getChild(groupPosition, childPosition);
        if (info.isAddNew)
            DialogHelper.showAddServerDialog(this, listener);
        else {
            Intent intent = new Intent();
            // The address is read from the row's tv_ip text rather than from the model, then
            // handed back to the caller as the "ip" extra.
            intent.putExtra("ip", ((TextView)(v.findViewById(R.id.tv_ip))).getText());
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views use the dark theme.
        if (GameSettings.darkMode)
            setTheme(R.style.ThemeWithCornersDark);
        setContentView(R.layout.activity_servers_list);
        // Binding must precede refreshServers, which uses updateIndicator.
        ButterKnife.bind(this);
        refreshServers();
        regionSwitcher.setEnabled(false);
        regionSwitcher.setSelectedTab(idsByRegion.get(region));
        regionSwitcher.setOnSwitchListener((id, text)->onRegionSelected(id, text));
        Analytics.logEvent("ServersList", "action", "open");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(this);
    }
}
