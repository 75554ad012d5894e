/*
 * Looks up a server by address and fetches its room list over HTTP from one port below its stats
 * port, keeping public rooms in the shared rooms list. The list is sorted by player count, most
 * first, and shown in a dialog. Clicking a room makes its address current and opens GameActivity
 * after Analytics responds. The create button hands the current address to CustomServerDialog.
 */
package com.renmenex.blob.lobby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ApiClient;
import com.renmenex.blob.network.ModelParser;
import com.renmenex.blob.utils.Analytics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the public rooms of a server found in AppController.serversByAddress and joins one, or opens
 * CustomServerDialog to create one.
 */
public class PrivateServerListDialog
{
    /**
     * Filled once by parseRooms; after that the sort, the adapter and the click handlers all read
     * the same list by index.
     */
    private final ArrayList<ServerInfo> rooms = new ArrayList<>();
    private final Activity activity;
    protected LayoutInflater inflater;

    public PrivateServerListDialog(Activity activity, String serverName)
    {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        // When no server is stored under that address, nothing is fetched and no dialog appears.
        ServerInfo serverInfo = AppController.serversByAddress.get(serverName);
        if (serverInfo != null)
            fetchRooms(serverInfo, this::onRoomsLoaded);
        System.out.println();
    }

    private void fetchRooms(ServerInfo info, Handler.Callback callback)
    {
        // The API listens one port below the stats port. For example, "8081" gives
        // port 8080. A non-numeric stats port throws NumberFormatException here.
        int apiPort = Integer.parseInt(info.statsPort) - 1;
        String host = "http://" + info.host + ":" + apiPort + "/";
        // The JSON reply from the API root is handed to parseRooms together with the server it
        // came from.
        ApiClient.sendGet(host, (e) -> parseRooms(info, callback, e));
    }

    private void parseRooms(ServerInfo info, Handler.Callback callback, JSONObject e)
    {
        try
        {
            JSONArray rooms = e.getJSONArray("rooms");
            for (int i = 0; i < rooms.length(); ++i)
            {
                JSONObject jsonRoom = rooms.getJSONObject(i);
                // A null result from ModelParser is skipped like a private room.
                ServerInfo room = ModelParser.parseServer(jsonRoom);
                // Only public rooms are listed. Each room's address combines the listing host with
                // the room's own game port.
                if (room != null && room.isPublic)
                {
                    room.ip = info.host + ":" + room.gamePort;
                    this.rooms.add(room);
                }
            }

            // The callback ignores the message, so null is passed. On a JSON error the rooms read
            // so far are listed.
            callback.handleMessage(null);
        } catch (JSONException exception)
        {
            exception.printStackTrace();
            callback.handleMessage(null);
        }
    }

    private boolean onRoomsLoaded(Message message)
    {
        // Sorts in descending order, so rooms with 3 and 7 players list the 7-player room first.
        Collections.sort(rooms, ((item1, item2) -> item2.currentPlayers - item1.currentPlayers));
        showRoomList();
        return false;
    }

    private boolean onRoomPicked(int index, Message message)
    {
        // Stores the picked room under the current address, which onRoomClicked has set to that
        // room's ip, before GameActivity starts.
        AppController.serversByAddress.put(AppController.serverAddress, rooms.get(index));
        Intent intent = new Intent(activity, GameActivity.class);
        activity.startActivity(intent);
        return false;
    }

    private void onCreateClicked(SweetAlertDialog d)
    {
        // Uses the current address as the host of the new server.
        new CustomServerDialog(activity, AppController.serverAddress, AppController.gameMode);
        d.dismiss();
    }

    /**
     * The list position matches the index in rooms, because the adapter shows rooms in list order.
     */
    private void onRoomClicked(SweetAlertDialog dialog, AdapterView<?> parent, View v, int position, long id)
    {
        AppController.serverAddress = rooms.get(position).ip;
        Analytics.prepareJoin();
        Analytics.waitForResponse(activity, (e) -> onRoomPicked(position, e));
        dialog.dismiss();
    }

    private void showRoomList()
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.private_server_list, null);
        ListView listview = (ListView) root.findViewById(R.id.listView);
        listview.setAdapter(new RoomAdapter());
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setTitleText(activity.getString(R.string.private_servers_list));
        dialog.setCustomView(root);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(activity.getString(R.string.create), this::onCreateClicked);
        // If the activity is finishing, the dialog is never shown and no click listener is set.
        if (activity.isFinishing())
            return;
        dialog.show();
        listview.setOnItemClickListener((parent, v, position, id) -> onRoomClicked(dialog, parent, v, position, id));
    }

    /**
     * getView inflates a fresh row each time and shows the name and "occupancy/maxPlayers", for
     * example "3/10".
     */
    private class RoomAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return rooms.size();
        }

        @Override
        public Object getItem(int position)
        {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.listitem_private_servers_list, parent, false);
            ServerInfo info = (ServerInfo) getItem(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(info.name);
            ((TextView) view.findViewById(R.id.tv_online)).setText(info.getOccupancy() + "/" + info.maxPlayers);
            return view;
        }
    }
}
