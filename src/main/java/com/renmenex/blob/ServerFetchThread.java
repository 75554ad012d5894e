/*
 * Background thread that picks the game server for a region and the current game mode. It asks a
 * lobby endpoint first: the first reply line is the address, and an optional second line replaces
 * AppController.gameMode. If the request fails or the address is too long, it resolves the
 * region's domain and appends a port chosen for the mode. The result lands in
 * AppController.serverAddress (the unavailable text on failure), and the handler then receives
 * message 4.
 */
package com.renmenex.blob;

import android.os.Handler;

import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Other.ServerConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class ServerFetchThread extends Thread implements ServerConstants {
    /**
     * Read once when the class loads, so AppController.onCreate must have set the instance before
     * this class is first used.
     */
    public static String unavailableText = AppController.getAppContext().getResources().getString(R.string.unavailable);
    private final Region region;
    private final Handler handler;

    public ServerFetchThread(Region region, Handler handler) {
        this.region = region;
        this.handler = handler;
    }

    // Some game modes are spread over several consecutive ports; one is picked at random
    private int pickPort() {
        int port = 4301;
        switch (AppController.gameMode) {
            case TEAMS:
                port = 4401;
                break;
            case EXPERIMENTAL:
                port = 4501;
                break;
            case INSTANT_MERGE:
                port = 4601;
                break;
            case CRAZY:
                port = 4701 + (int) (Math.random() * 7.0);
                break;
            case SELF_FEED:
                port = 4801 + (int) (Math.random() * 3.0);
                break;
            case ULTRA:
                port = 4901 + (int) (Math.random() * 3.0);
                break;
            case DUAL:
                port = 5001 + (int) (Math.random() * 3.0);
                break;
            case MACRO:
                port = 6001 + (int) (Math.random() * 3.0);
                break;
        }
        return port;
    }

    private void resolveServerIp() {
        // The port follows AppController.gameMode at call time, which a lobby reply may already
        // have changed.
        int port = pickPort();
        try {
            String domain = region.getServerUrl();
            String ipAddress;
            ipAddress = InetAddress.getByName(domain).getHostAddress();
            AppController.serverAddress = ipAddress + ":" + port;
            System.out.println("getIPByRegionDomain: " + domain + " " + AppController.serverAddress);
        } catch (Exception ue) {
            System.err.println(ue.getMessage());
            ue.printStackTrace();
            // Any lookup failure leaves the unavailable text as the address.
            AppController.serverAddress = unavailableText;
        }
    }

    public void fetchServerInfo() {
        try {
            URL url = new URL("http://lobby.example/gp/" + AppController.gameMode.getName() + "?region=" + region.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            // The connect attempt gives up after one second and, through the IOException handler,
            // falls back to the DNS path.
            con.setConnectTimeout(1000);
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.flush();
            wr.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = in.readLine();
            String newGameMode = in.readLine();
            System.out.println(line + " - " + newGameMode);
            if (newGameMode != null) {
                AppController.gameMode = GameMode.fromName(newGameMode);
            }
            in.close();
            if (line == null) {
                AppController.serverAddress = unavailableText;
            } else {
                AppController.serverAddress = line.trim();

                // An overlong answer is not a usable address; fall back to DNS lookup
                if (AppController.serverAddress.length() > 35) {
                    AppController.serverAddress = "";
                    resolveServerIp();
                }
            }
        } catch (IOException ue) {
            System.err.println(ue.getMessage());
            ue.printStackTrace();
            resolveServerIp();
        }
    }

    public void run() {
        fetchServerInfo();
        System.out.println("new " + AppController.gameMode + " ip:" + AppController.serverAddress);
        // Sent once the address is settled, whichever path set it.
        handler.sendEmptyMessage(4);
    }
}
