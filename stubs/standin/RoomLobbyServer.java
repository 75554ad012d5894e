// Stand-in for the room-lobby WebSockets of the TS2v2 (port 7000) and BATTLE_ROYALE (port 7100) servers: players
// wait in a room chosen by their room_key and bet_id headers; other players join it until it is full, then each gets
// the address of the game server of that room (type 2) and the socket closes normally.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RoomLobbyServer {
    private RoomLobbyServer() {
    }

    public static synchronized void start() {
        Lobby.launch();
    }

    static final class Lobby extends WebSocketServer {
    /**
     * Lobby port, room size, game port of free rooms, game port of coin-bet rooms (BlobGameServer worlds), and 1 when
     * the lobby sends the combined "count/size" text (BATTLE_ROYALE has no team size for the client to show).
     */
    static final int[][] LOBBIES = {{7000, 4, 7002, 7001, 0}, {7100, 10, 7101, 7101, 1}};
    /** Another player comes into a waiting room this often. */
    static final long JOIN_MILLIS = 300;

    private static final List<Lobby> servers = new ArrayList<>();

    private final int size, freePort, betPort;
    private final boolean combined;
    private final Map<String, Room> rooms = new HashMap<>();

    static synchronized void launch() {
        if (!servers.isEmpty()) return;
        BlobGameServer.start();
        for (int[] l : LOBBIES) {
            Lobby s = new Lobby(l[0], l[1], l[2], l[3], l[4] == 1);
            s.setReuseAddr(true);
            s.setConnectionLostTimeout(0);
            Thread t = new Thread(s, "room-lobby-" + l[0]);
            t.setDaemon(true);
            t.start();
            Thread loop = new Thread(s::loop, "room-lobby-fill-" + l[0]);
            loop.setDaemon(true);
            loop.start();
            servers.add(s);
        }
    }

    private Lobby(int port, int size, int freePort, int betPort, boolean combined) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.size = size;
        this.combined = combined;
        this.freePort = freePort;
        this.betPort = betPort;
    }

    static final class Room {
        final String host;
        final boolean bet;
        final List<WebSocket> waiting = new ArrayList<>();
        int others;

        Room(String host, boolean bet) {
            this.host = host;
            this.bet = bet;
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String host = handshake.getFieldValue("Host").replaceAll(":\\d+$", "");
        String bet = handshake.getFieldValue("bet_id");
        String key = host + "|" + handshake.getFieldValue("room_key") + "|" + bet;
        synchronized (this) {
            Room room = rooms.computeIfAbsent(key, k -> new Room(host, !bet.isEmpty()));
            room.waiting.add(conn);
            update(room);
        }
    }

    /** Fills each waiting room by one more player per tick. */
    private void loop() {
        while (true) {
            try {
                Thread.sleep(JOIN_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
                    Room room = it.next();
                    if (room.waiting.isEmpty()) {
                        it.remove();
                        continue;
                    }
                    room.others++;
                    if (update(room)) it.remove();
                }
            }
        }
    }

    /** Sends the count (type 1) to everyone waiting; a full room gets its game server (type 2). Returns true when full. */
    private boolean update(Room room) {
        int count = room.waiting.size() + room.others;
        boolean full = count >= size;
        for (WebSocket c : new ArrayList<>(room.waiting)) {
            try {
                if (full) {
                    c.send(new JSONObject().put("type", 2).put("value", room.host + ":" + (room.bet ? betPort : freePort)).toString());
                    c.close(1000);
                } else {
                    c.send(new JSONObject().put("type", 1).put("value", String.valueOf(count)).put("valueCombined", combined ? count + "/" + size : "").toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (full) room.waiting.clear();
        return full;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            for (Room room : rooms.values()) room.waiting.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
}
