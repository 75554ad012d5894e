/*
 * Shows live ping times for a list of regions in a row of labels. The constructor asks ServerApi
 * to load servers. Its callback picks one host per region and starts a Timer that pings every
 * region every 1.5 seconds on the Timer's own thread. Each round's results are posted to the
 * list's UI thread, where label i shows region i's time, colored by range. stop() prevents a later
 * start and cancels any running timer.
 */
package com.renmenex.blob.Models;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.network.PingRequest;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PingMonitor {

    private Timer pingTimer;
    private boolean stopped;

    public PingMonitor(final LinearLayout list, final Region[] servers) {
        ServerApi.loadServers(message -> startPinging(servers, list, message));
    }

    private static HashMap<Region, String> buildAddressMap(Region[] regions) {
        HashMap<Region, String> addresses = new HashMap<>();
        // Every requested region starts with no host, then the first server seen for a region
        // claims it; regions outside the array can be added too, but only the array's regions are
        // read later.
        for (Region r : regions) {
            addresses.put(r, null);
        }
        for(Map.Entry<String, ServerInfo> entry : AppController.serversByAddress.entrySet()){
            ServerInfo info = entry.getValue();
            // The null check keeps each region's first host in the iteration order of
            // serversByAddress.
            if(addresses.get(info.state.region) ==null){
                addresses.put(info.state.region, info.host);
            }
        }
        return addresses;
    }

    private boolean startPinging(final Region[] regions, final LinearLayout list,  Message m){

        // stop() may already have run while the servers were loading.
        if (stopped)
            return false;

        final HashMap<Region, String> addresses = buildAddressMap(regions);
        pingTimer = new Timer();
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int[] pings = pingAll(regions, addresses);
                postPings(pings, list);
            }
        }, 0, 1500);
        return false;
    }

    private void applyPings(int[] pings, LinearLayout list){
        for (int i = 0; i < pings.length; i++) {
            // Child i must be a TextView for regions[i], and the list needs at least as many
            // children as there are regions.
            TextView pingLabel = (TextView) list.getChildAt(i);
            showPing(pingLabel, pings[i]);
        }
    }
    public static int[] pingAll(Region[] regions, HashMap<Region, String> addresses) {
        int[] pings = new int[regions.length];
        try {
            for (int i = 0; i < regions.length; i++) {
                String host = addresses.get(regions[i]);
                // A region with no host keeps 0 and is shown in gray.
                if (host != null) {
                    PingRequest r = PingRequest.forHost(host);
                    r.setTimeoutMillis( 1000);
                    r.setCount( 2);
                    pings[i] = (int) r.ping().timeMillis;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return pings;
    }

    private void postPings(final int[] pings, final LinearLayout list) {
        // The Timer thread must not touch views, so post runs applyPings on the UI thread.
        list.post(() -> applyPings(pings, list));
    }


    @SuppressLint("SetTextI18n")
    private void showPing(TextView pingLabel, int ping) {
        int color;
        // 0 means no result and shows "0ms" in gray; otherwise 80 is green, 150 yellow and 250
        // red.
        if (ping == 0) {
            color = Color.GRAY;
        } else {
            if (ping < 100) {
                color = Color.GREEN;
            } else if (ping < 200) {
                color = Color.YELLOW;
            } else {
                color = Color.RED;
            }
        }
        pingLabel.setText(ping + "ms");
        pingLabel.setTextColor(color);
    }


    /**
     * Before the server list has loaded, this keeps pinging from starting once it loads. A round
     * already posted may still update the labels.
     */
    public void stop() {
        stopped = true;
        if(pingTimer !=null){
            pingTimer.cancel();
        }

    }
}
