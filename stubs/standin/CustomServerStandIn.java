// Stand-in for the custom-server WebSocket of the PRIVATE server (port 7200): "configs" asks for the FFA tunables
// (type 4); otherwise the headers create a server: a new blob world is started, listed in the PRIVATE server's room
// list (public rooms under their sname), and its address is sent back (type 2).
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class CustomServerStandIn {
    private CustomServerStandIn() {
    }

    public static synchronized void start() {
        Creator.launch();
    }

    static final class Creator extends WebSocketServer {
    public static final int PORT = 7200, FIRST_ROOM_PORT = 7210;
    /** The PRIVATE server's stats port: its room list answers on this - 1. */
    static final int STATS_PORT = PORT + ServerList.STATS_OFFSET + 1;
    /** FFA tunables: name, min, max, default, float or not, description. */
    static final Object[][] CONFIGS = {{"Speed", 0.5, 2.0, 1.0, true, "Movement speed factor"},
            {"StartMass", 10, 100, 32, false, "Mass of a new cell"}, {"FoodCount", 50, 500, 150, false, "Food on the map"}};

    private static Creator server;

    private final List<Object[]> made = new ArrayList<>(); // {room json, port, bots}
    private int nextPort = FIRST_ROOM_PORT;

    static synchronized void launch() {
        if (server != null) return;
        ServerList.start();
        BlobGameServer.start();
        server = new Creator();
        server.setReuseAddr(true);
        server.setConnectionLostTimeout(0);
        Thread t = new Thread(server, "custom-server");
        t.setDaemon(true);
        t.start();
        Thread counts = new Thread(server::countPlayers, "custom-server-counts");
        counts.setDaemon(true);
        counts.start();
    }

    private Creator() {
        super(new InetSocketAddress("127.0.0.1", PORT));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake h) {
        try {
            if (h.hasFieldValue("configs")) {
                JSONArray list = new JSONArray();
                for (Object[] c : CONFIGS) {
                    list.put(new JSONObject().put("name", c[0]).put("min", c[1]).put("max", c[2]).put("defVal", c[3])
                            .put("isFloat", c[4]).put("desc", c[5]).put("locname", ""));
                }
                conn.send(new JSONObject().put("type", 4).put("value", list).toString());
                conn.close(1000);
                return;
            }
            int mode, bots;
            try {
                mode = Integer.parseInt(h.getFieldValue("gm_id"));
                bots = Integer.parseInt(h.getFieldValue("bots"));
                Integer.parseInt(h.getFieldValue("minions"));
                Integer.parseInt(h.getFieldValue("ts_cap"));
            } catch (NumberFormatException e) {
                conn.send(new JSONObject().put("type", 3).put("value", "Bad server parameters").toString());
                conn.close(1000);
                return;
            }
            if (h.getFieldValue("admin_aid").isEmpty()) {
                conn.send(new JSONObject().put("type", 3).put("value", "No admin").toString());
                conn.close(1000);
                return;
            }
            conn.send(new JSONObject().put("type", 1).put("value", "creating").toString());
            String host = h.getFieldValue("Host").replaceAll(":\\d+$", "");
            String name = h.getFieldValue("sname");
            int port;
            synchronized (this) {
                port = nextPort++;
            }
            BlobGameServer.startWorld(port, mode);
            JSONObject room = new JSONObject().put("name", name.isEmpty() ? "Custom " + port : name).put("host", host)
                    .put("gamePort", port).put("statsPort", STATS_PORT).put("public", !name.isEmpty())
                    .put("gamemode_api_id", mode).put("current_players", bots).put("spectators", 0).put("max_players", 50);
            synchronized (this) {
                made.add(new Object[]{room, port, bots});
            }
            ServerList.addRoom(STATS_PORT, room);
            conn.send(new JSONObject().put("type", 2).put("value", host + ":" + port).toString());
            conn.close(1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps each made room's current_players at its bots plus the players connected to its world. */
    private void countPlayers() {
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            List<Object[]> rooms;
            synchronized (this) {
                rooms = new ArrayList<>(made);
            }
            for (Object[] r : rooms) {
                BlobGameServer.World world = BlobGameServer.get((Integer) r[1]);
                int players = (Integer) r[2] + (world == null ? 0 : world.getConnections().size());
                synchronized (ServerList.class) {
                    try {
                        ((JSONObject) r[0]).put("current_players", players);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
}
