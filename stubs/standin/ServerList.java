// Stand-in for the game's load balancer: the server list (lb.game.example:81, ?region=), the client version file
// (lb.game.example:80 /cl_ver), the lobby address service (lobby.example:80 /gp/<MODE>?region=) and the room lists
// (http://<host>:<statsPort-1>/), all on 127.0.0.1, answering from one in-memory list of game servers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServerList {
    public static final int LIST_PORT = 81;
    public static final int WEB_PORT = 80;
    /** A server's room list answers on statsPort - 1 = gamePort + STATS_OFFSET. */
    public static final int STATS_OFFSET = 10000;

    /** Region code ("cont"), the name "?region=" sends, and the host of its servers. */
    static final String[][] REGIONS = {{"1", "EU", "eu.game.example"}, {"2", "NA", "na.game.example"}, {"3", "AS", "as.game.example"}};
    /** Mode api id, mode name, game port (the blob game servers), max players. */
    static final Object[][] MODES = {
            {1, "FFA", 4301, 50}, {2, "TEAMS", 4401, 50}, {3, "EXPERIMENTAL", 4501, 50}, {4, "INSTANTMERGE", 4601, 50},
            {5, "CRAZY", 4701, 50}, {6, "SELFFEED", 4801, 50}, {8, "ULTRA", 4901, 50}, {10, "DUAL", 5001, 50},
            {11, "MACRO", 6001, 50}, {7, "TS2v2", 7000, 4}, {9, "BATTLE_ROYALE", 7100, 20}, {97, "PRIVATE", 7200, 0}};
    /** Match rooms the TS2v2 and battle royale room lobbies hand out; a TS2v2 lobby's first room is a coins battle. */
    static final int[] TS_ROOMS = {7001, 7002};
    static final int[] BR_ROOMS = {7101};

    private static final List<JSONObject> servers = new ArrayList<>();
    /** Rooms by the stats port of the server that lists them (custom rooms added while running). */
    private static final Map<Integer, List<JSONObject>> extraRooms = new LinkedHashMap<>();
    private static int versionCode = 277;
    private static String versionLink = "";
    private static boolean started;

    private ServerList() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (String[] region : REGIONS) {
                for (Object[] mode : MODES) {
                    // The room lobbies (TS2v2, battle royale, private rooms) run in one region only.
                    if ((Integer) mode[2] < 7000 || region == REGIONS[0]) {
                        servers.add(server(region[2], (Integer) mode[2], mode, region, false));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Map<String, HttpHandler> list = new LinkedHashMap<>();
        list.put("/", ServerList::serveList);
        Http.serve(LIST_PORT, list);
        Map<String, HttpHandler> web = new LinkedHashMap<>();
        web.put("/cl_ver", ServerList::serveVersion);
        web.put("/gp/", ServerList::serveLobby);
        Http.serve(WEB_PORT, web);
        List<Integer> statsPorts = new ArrayList<>();
        for (Object[] mode : MODES) {
            int port = (Integer) mode[2] + STATS_OFFSET;
            if (!statsPorts.contains(port)) {
                statsPorts.add(port);
                Map<String, HttpHandler> rooms = new LinkedHashMap<>();
                rooms.put("/", ex -> serveRooms(ex, port + 1));
                Http.serve(port, rooms);
            }
        }
    }

    private static JSONObject server(String host, int gamePort, Object[] mode, String[] region, boolean coinsBattle) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("name", region[1] + " " + mode[1] + (gamePort == (Integer) mode[2] ? "" : " room " + gamePort));
        s.put("host", host);
        s.put("gamePort", gamePort);
        s.put("statsPort", (Integer) mode[2] + STATS_OFFSET + 1);
        s.put("public", true);
        s.put("gamemode_api_id", mode[0]);
        s.put("gamemode", mode[1]);
        s.put("coins_battle", coinsBattle);
        s.put("game_phase", -1);
        s.put("bet_value", coinsBattle ? 50 : 0);
        s.put("current_players", 0);
        s.put("spectators", 0);
        s.put("max_players", mode[3]);
        s.put("cont", Integer.parseInt(region[0]));
        s.put("cntry", region[1].toLowerCase(Locale.ROOT));
        return s;
    }

    /** Publishes a client version: a newer versionCode than the installed one makes the app offer the update. */
    public static synchronized void publishVersion(int code, String link) {
        versionCode = code;
        versionLink = link;
    }

    /** Lists a room (e.g. a custom server just made) in the room list of the servers with this stats port. */
    public static synchronized void addRoom(int statsPort, JSONObject room) {
        extraRooms.computeIfAbsent(statsPort, k -> new ArrayList<>()).add(room);
    }

    private static String[] region(String name) {
        for (String[] region : REGIONS) {
            if (region[1].equalsIgnoreCase(name)) {
                return region;
            }
        }
        return null;
    }

    // GET / [?region=R]: {"0":{"total_players":n}, "<mode id>":[server, ...]}; a region it does not know (the "All"
    // tab sends UNKNOWN) gets every region's servers
    private static void serveList(HttpExchange ex) throws IOException {
        String wanted = Http.query(ex).get("region");
        String[] region = wanted == null ? null : region(wanted);
        JSONObject result = new JSONObject();
        try {
            int total = 0;
            synchronized (ServerList.class) {
                for (JSONObject s : servers) {
                    if (region != null && s.getInt("cont") != Integer.parseInt(region[0])) {
                        continue;
                    }
                    String group = String.valueOf(s.getInt("gamemode_api_id"));
                    if (!result.has(group)) {
                        result.put(group, new JSONArray());
                    }
                    result.getJSONArray(group).put(s);
                    total += s.getInt("current_players");
                }
            }
            result.put("0", new JSONObject().put("total_players", total));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Http.sendText(ex, 200, "application/json", result.toString());
    }

    // GET /cl_ver: the published client version for both channels
    private static void serveVersion(HttpExchange ex) throws IOException {
        try {
            JSONObject pack;
            synchronized (ServerList.class) {
                pack = new JSONObject().put("versionCode", versionCode).put("link", versionLink)
                        .put("config", new JSONObject().put("adsFreeTime", 120));
            }
            JSONObject json = new JSONObject().put("versions", new JSONObject().put("gp", pack).put("testVersion", pack));
            Http.sendText(ex, 200, "application/json", json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // /gp/<MODE>?region=R (GET or an empty POST): plain text "host:port" of a server of that mode, in that region if
    // it has one
    private static void serveLobby(HttpExchange ex) throws IOException {
        Http.body(ex);
        String mode = ex.getRequestURI().getPath().substring("/gp/".length());
        String[] region = region(Http.query(ex).getOrDefault("region", "EU"));
        if (region == null) {
            region = REGIONS[0];
        }
        synchronized (ServerList.class) {
            JSONObject found = null;
            for (JSONObject s : servers) {
                if (s.optString("gamemode").equalsIgnoreCase(mode) && (found == null || s.optInt("cont") == Integer.parseInt(region[0]))) {
                    found = s;
                }
            }
            if (found != null) {
                Http.sendText(ex, 200, "text/plain", found.optString("host") + ":" + found.optInt("gamePort") + "\n");
                return;
            }
        }
        Http.sendText(ex, 404, "text/plain", "no server for " + mode);
    }

    // GET http://<host>:<statsPort-1>/: {"rooms":[server, ...]} of the servers on that host with that stats port
    private static void serveRooms(HttpExchange ex, int statsPort) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        JSONArray rooms = new JSONArray();
        try {
            synchronized (ServerList.class) {
                for (JSONObject s : servers) {
                    if (s.getInt("statsPort") == statsPort && s.getString("host").equals(host)) {
                        int mode = s.getInt("gamemode_api_id");
                        if (mode == 7 || mode == 9) {
                            String[] region = REGIONS[s.getInt("cont") - 1];
                            for (int port : mode == 7 ? TS_ROOMS : BR_ROOMS) {
                                rooms.put(server(host, port, MODES[mode == 7 ? 9 : 10], region, port == TS_ROOMS[0]));
                            }
                        } else if (s.getInt("gamemode_api_id") != 97) {
                            rooms.put(s);
                        }
                    }
                }
                for (JSONObject room : extraRooms.getOrDefault(statsPort, new ArrayList<>())) {
                    rooms.put(room);
                }
            }
            Http.sendText(ex, 200, "application/json", new JSONObject().put("rooms", rooms).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
