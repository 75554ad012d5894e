// Stand-in for the blob game servers (WebSocket): in-memory worlds on 127.0.0.1 with food, viruses, bots and the players who join.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One world per port: the server list's blob game ports (ServerList.MODES), the TS2v2 match rooms,
 * the Hexa server and the local game port 1111. Binary frames are little-endian, byte 0 the opcode.
 */
public final class BlobGameServer {
    /** Port and the game mode id sent in the border frame (GameMode ids: FFA 1 ... MACRO 11, HEXA 92). */
    public static final int[][] WORLDS = {{4301, 1}, {4401, 2}, {4501, 3}, {4601, 4}, {4701, 5}, {4801, 6}, {4901, 8},
            {5001, 10}, {6001, 11}, {7001, 7}, {7002, 7}, {7101, 9}, {9200, 92}, {1111, 1}};
    public static final int HEXA = 92;

    private static final Map<Integer, World> servers = new HashMap<>();
    private static boolean started;

    private BlobGameServer() {
    }

    /** Starts every world once (daemon threads). */
    public static synchronized void start() {
        if (started) return;
        started = true;
        for (int[] w : WORLDS) startWorld(w[0], w[1]);
    }

    /**
     * Starts one world on a port (e.g. a custom server made at run time) and waits until it listens; a port
     * already served is kept. The server is built on a daemon thread so its worker threads are daemons too.
     */
    public static synchronized World startWorld(int port, int modeId) {
        World known = servers.get(port);
        if (known != null) return known;
        World[] made = new World[1];
        CountDownLatch listening = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            World world = new World(port, modeId, listening);
            world.setReuseAddr(true);
            world.setConnectionLostTimeout(0);
            synchronized (made) {
                made[0] = world;
                made.notifyAll();
            }
            world.run();
        }, "blob-server-" + port);
        thread.setDaemon(true);
        thread.start();
        try {
            synchronized (made) {
                while (made[0] == null) made.wait();
            }
            listening.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        servers.put(port, made[0]);
        Thread loop = new Thread(made[0]::loop, "blob-world-" + port);
        loop.setDaemon(true);
        loop.start();
        return made[0];
    }

    public static synchronized World get(int port) {
        return servers.get(port);
    }

    public static final class World extends WebSocketServer {
        /** Protocol version sent in 101: i32 ids, op 32 registers own cells, challenge answered with the mode-7 formula. */
        static final int PROTOCOL_MODE = 7;
        static final int BORDER = 3000;
        static final int START_SIZE = 64, FOOD_SIZE = 10, EJECT_SIZE = 13, VIRUS_SIZE = 70, MIN_SPLIT_SIZE = 45;
        static final int FOOD_COUNT = 150, VIRUS_COUNT = 6, BOT_COUNT = 3, MAX_CELLS = 16;
        static final long TICK_MILLIS = 40, MERGE_MILLIS = 15000;
        static final int TILE_COLS = 40, TILE_ROWS = 40;

        final int modeId;
        private final CountDownLatch listening;
        private final Random random = new Random();
        private final Map<Integer, Cell> cells = new HashMap<>();
        private final List<Player> players = new ArrayList<>();
        private final List<int[]> eats = new ArrayList<>();
        private final byte[][] tiles = new byte[TILE_ROWS][TILE_COLS];
        private int nextId = 1;
        private long tick;

        private World(int port, int modeId, CountDownLatch listening) {
            super(new InetSocketAddress("127.0.0.1", port));
            this.modeId = modeId;
            this.listening = listening;
            synchronized (this) {
                for (int i = 0; i < VIRUS_COUNT; i++) addCell(null, 2, VIRUS_SIZE, randomPos(), randomPos(), 0x33ff33);
                for (int i = 0; i < BOT_COUNT; i++) {
                    Player bot = new Player(null);
                    bot.name = "Bot " + (i + 1);
                    bot.color = randomColor();
                    players.add(bot);
                    spawn(bot);
                }
            }
        }

        // ---- model

        static final class Cell {
            final int id;
            final int type; // 0 player, 1 food, 2 virus, 3 eject
            final Player owner;
            float x, y, size, vx, vy;
            int color;
            long born = System.currentTimeMillis();

            Cell(int id, int type, Player owner, float size, float x, float y, int color) {
                this.id = id;
                this.type = type;
                this.owner = owner;
                this.size = size;
                this.x = x;
                this.y = y;
                this.color = color;
            }

            float radius() {
                return size / 2f;
            }
        }

        /** A connection (or a bot when conn is null). */
        static final class Player {
            final WebSocket conn;
            final List<Cell> cells = new ArrayList<>();
            final Map<Integer, int[]> known = new HashMap<>();
            final Set<Integer> tilesSent = new HashSet<>();
            String name = "", skin = "";
            int color, mouseX, mouseY, kills;
            boolean ejecting, answered;
            int challengeB, challengeC;
            String killedBy;

            Player(WebSocket conn) {
                this.conn = conn;
            }

            int score() {
                int s = 0;
                for (Cell c : cells) s += (int) (c.size * c.size / 100);
                return s;
            }
        }

        /** The skins the connected players named in their name packets ("<skin>name"). */
        public synchronized List<String> skins() {
            List<String> skins = new ArrayList<>();
            for (Player p : players) if (p.conn != null) skins.add(p.skin);
            return skins;
        }

        public synchronized int playerCount() {
            int n = 0;
            for (Player p : players) if (p.conn != null) n++;
            return n;
        }

        private float randomPos() {
            return random.nextInt(2 * BORDER - 200) - BORDER + 100;
        }

        private int randomColor() {
            float[] hues = {0f, 0.1f, 0.2f, 0.35f, 0.5f, 0.6f, 0.75f, 0.9f};
            java.awt.Color c = java.awt.Color.getHSBColor(hues[random.nextInt(hues.length)], 0.8f, 0.95f);
            return c.getRGB() & 0xffffff;
        }

        private Cell addCell(Player owner, int type, float size, float x, float y, int color) {
            Cell c = new Cell(nextId++, type, owner, size, x, y, color);
            cells.put(c.id, c);
            if (owner != null) owner.cells.add(c);
            return c;
        }

        private void removeCell(Cell c) {
            cells.remove(c.id);
            if (c.owner != null) c.owner.cells.remove(c);
        }

        private void spawn(Player p) {
            if (!p.cells.isEmpty()) return;
            Cell c = addCell(p, 0, START_SIZE, randomPos(), randomPos(), p.color);
            p.mouseX = (int) c.x;
            p.mouseY = (int) c.y;
            p.killedBy = null;
            p.known.clear(); // the client cleared its world for the restart: it gets the whole world again
            sendOwnId(p, c);
        }

        private void sendOwnId(Player p, Cell c) {
            if (p.conn == null) return;
            send(p, frame(5).put((byte) 32).putInt(c.id));
        }

        // ---- connections

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (this) {
                Player p = new Player(conn);
                p.color = randomColor();
                conn.setAttachment(p);
                players.add(p);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (this) {
                Player p = conn.getAttachment();
                if (p == null) return;
                for (Cell c : new ArrayList<>(p.cells)) removeCell(c);
                players.remove(p);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer data) {
            data.order(ByteOrder.LITTLE_ENDIAN);
            if (!data.hasRemaining()) return;
            synchronized (this) {
                Player p = conn.getAttachment();
                if (p == null) return;
                handle(p, data);
            }
        }

        void handle(Player p, ByteBuffer d) {
            int op = d.get(0) & 0xff;
            switch (op) {
                case 0xFE:
                case 0xFF:
                    break;
                case 5: // handshake: mode and flags, border, then the challenge (a later handshake only updates boosters)
                    if (p.challengeB != 0) break;
                    send(p, frame(9).put((byte) 101).putInt(PROTOCOL_MODE).putInt(0));
                    sendBorder(p);
                    p.challengeB = random.nextInt(1 << 20) + 1;
                    p.challengeC = random.nextInt(16);
                    send(p, frame(9).put((byte) 253).putInt(p.challengeB).putInt(p.challengeC));
                    break;
                case 0xFD: {
                    int b = p.challengeB, c = p.challengeC;
                    int expected = ((b >> c) ^ (b & c)) | b;
                    if (d.limit() < 5 || d.getInt(1) != expected) {
                        p.conn.close(4003, "Client check failed");
                    } else {
                        p.answered = true;
                    }
                    break;
                }
                case 0: { // name: spawns the player's cell
                    String text = utf16(d, 1, d.limit());
                    p.name = text.replaceFirst("^<[^>]*>", "");
                    p.skin = text.substring(0, text.length() - p.name.length()).replaceAll("[<>]", "");
                    spawn(p);
                    break;
                }
                case 16: // mouse
                    if (d.limit() >= 9) {
                        p.mouseX = d.getInt(1);
                        p.mouseY = d.getInt(5);
                    }
                    break;
                case 15: // compact mouse
                    if (d.limit() >= 5) {
                        p.mouseX = d.getShort(1);
                        p.mouseY = d.getShort(3);
                    }
                    break;
                case 17: { // split, [17, n] splits n times
                    int times = d.limit() > 1 ? Math.max(1, d.get(1)) : 1;
                    for (int i = 0; i < times; i++) split(p);
                    break;
                }
                case 21:
                    eject(p);
                    break;
                case 32:
                    p.ejecting = true;
                    break;
                case 33:
                    p.ejecting = false;
                    break;
                case 99: // chat: u8 0, then UTF-16 chars
                    chat(p, utf16(d, 2, d.limit()));
                    break;
                default: // 18 fly, 19 multi split, 22-24 minion keys, 75 trails: nothing to do in this world
                    break;
            }
        }

        private void chat(Player p, String text) {
            if (text.isEmpty()) return;
            if (text.startsWith("/")) {
                String[] words = text.split(" ");
                switch (words[0]) {
                    case "/kill":
                        for (Cell c : new ArrayList<>(p.cells)) removeCell(c);
                        return;
                    case "/info":
                        serverLine(p, "Mode " + modeId + ", players " + playerCount() + ", cells " + cells.size());
                        return;
                    case "/help":
                        serverLine(p, "Commands: /kill /info /pl /help");
                        return;
                    case "/pl":
                        sendPlayerList(p);
                        return;
                    default:
                        serverLine(p, "Unknown command: " + words[0]);
                        return;
                }
            }
            String name = p.name.isEmpty() ? "Blober" : p.name;
            int id = p.cells.isEmpty() ? 0 : p.cells.get(0).id;
            for (Player to : players) {
                if (to.conn != null) sendChat(to, 0x84, p.color, id, name, text);
            }
        }

        private void serverLine(Player to, String text) {
            sendChat(to, 0x80, 0xff4444, 0, "SERVER", text);
        }

        private void sendChat(Player to, int flags, int rgb, int id, String name, String text) {
            ByteBuffer b = frame(1 + 4 + ((flags & 0x04) != 0 ? 4 : 0) + 2 * name.length() + 2 + 2 * text.length() + 2);
            b.put((byte) 99).put((byte) flags).put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb);
            if ((flags & 0x04) != 0) b.putInt(id);
            putUtf16(b, name);
            putUtf16(b, text);
            send(to, b);
        }

        private void sendPlayerList(Player to) {
            List<Player> list = new ArrayList<>();
            int size = 3;
            for (Player q : players) {
                list.add(q);
                size += 4 + 4 + 2 * q.name.length() + 2 + 4;
            }
            ByteBuffer b = frame(size).put((byte) 122).putShort((short) list.size());
            for (Player q : list) {
                b.putInt(q.cells.isEmpty() ? 0 : q.cells.get(0).id).putInt(0);
                putUtf16(b, q.name);
                b.putInt(q.score());
            }
            send(to, b);
        }

        private void sendBorder(Player p) {
            boolean hexa = modeId == HEXA;
            ByteBuffer b = frame(hexa ? 41 : 38).put((byte) 64).putDouble(-BORDER).putDouble(-BORDER).putDouble(BORDER).putDouble(BORDER).putInt(modeId);
            if (hexa) b.putShort((short) TILE_COLS).putShort((short) TILE_ROWS);
            send(p, b);
        }

        // ---- rules

        private void split(Player p) {
            for (Cell c : new ArrayList<>(p.cells)) {
                if (p.cells.size() >= MAX_CELLS || c.size < MIN_SPLIT_SIZE) continue;
                c.size = (float) (c.size / Math.sqrt(2));
                Cell n = addCell(p, 0, c.size, c.x, c.y, c.color);
                float[] dir = direction(c, p.mouseX, p.mouseY);
                n.vx = dir[0] * 60;
                n.vy = dir[1] * 60;
                c.born = n.born;
                sendOwnId(p, n);
            }
        }

        private void eject(Player p) {
            for (Cell c : new ArrayList<>(p.cells)) {
                if (c.size < MIN_SPLIT_SIZE) continue;
                c.size = (float) Math.sqrt(c.size * c.size - EJECT_SIZE * EJECT_SIZE);
                float[] dir = direction(c, p.mouseX, p.mouseY);
                Cell e = addCell(null, 3, EJECT_SIZE, c.x + dir[0] * c.radius(), c.y + dir[1] * c.radius(), c.color);
                e.vx = dir[0] * 45;
                e.vy = dir[1] * 45;
            }
        }

        private static float[] direction(Cell c, float tx, float ty) {
            float dx = tx - c.x, dy = ty - c.y;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            return len < 1 ? new float[]{1, 0} : new float[]{dx / len, dy / len};
        }

        private void loop() {
            while (true) {
                try {
                    Thread.sleep(TICK_MILLIS);
                    synchronized (this) {
                        step();
                        for (Player p : new ArrayList<>(players)) {
                            if (p.conn != null && p.conn.isOpen()) update(p);
                        }
                        eats.clear();
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        /** One tick: bots aim, cells move, eat and merge, food and the dead come back. */
        void step() {
            tick++;
            long now = System.currentTimeMillis();
            for (Player p : players) {
                if (p.conn == null) {
                    if (p.cells.isEmpty()) spawn(p);
                    if (tick % 75 == 0 || (p.mouseX == 0 && p.mouseY == 0)) {
                        p.mouseX = (int) randomPos();
                        p.mouseY = (int) randomPos();
                    }
                }
                if (p.ejecting) eject(p);
                for (Cell c : p.cells) {
                    float[] dir = direction(c, p.mouseX, p.mouseY);
                    float dist = (float) Math.hypot(p.mouseX - c.x, p.mouseY - c.y);
                    float speed = Math.min(dist, 30f * (float) Math.pow(START_SIZE / c.size, 0.44));
                    c.x += dir[0] * speed;
                    c.y += dir[1] * speed;
                }
            }
            for (Cell c : cells.values()) {
                c.x += c.vx;
                c.y += c.vy;
                c.vx *= 0.85f;
                c.vy *= 0.85f;
                c.x = Math.max(-BORDER, Math.min(BORDER, c.x));
                c.y = Math.max(-BORDER, Math.min(BORDER, c.y));
            }
            // own cells push apart until they may merge, then merge
            for (Player p : players) {
                for (int i = 0; i < p.cells.size(); i++) {
                    for (int j = i + 1; j < p.cells.size(); j++) {
                        Cell a = p.cells.get(i), b = p.cells.get(j);
                        float dist = (float) Math.hypot(a.x - b.x, a.y - b.y);
                        float overlap = a.radius() + b.radius() - dist;
                        if (overlap <= 0) continue;
                        if (now - a.born > MERGE_MILLIS && now - b.born > MERGE_MILLIS && dist < Math.max(a.radius(), b.radius())) {
                            Cell big = a.size >= b.size ? a : b, small = big == a ? b : a;
                            big.size = (float) Math.sqrt(big.size * big.size + small.size * small.size);
                            eats.add(new int[]{big.id, small.id});
                            removeCell(small);
                            j = p.cells.size();
                        } else if (now - a.born <= MERGE_MILLIS || now - b.born <= MERGE_MILLIS) {
                            float[] dir = direction(a, b.x, b.y);
                            a.x -= dir[0] * overlap / 2;
                            a.y -= dir[1] * overlap / 2;
                            b.x += dir[0] * overlap / 2;
                            b.y += dir[1] * overlap / 2;
                        }
                    }
                }
            }
            // eating: a cell eats another when clearly bigger and over most of it
            List<Cell> eaters = new ArrayList<>();
            for (Cell c : cells.values()) if (c.type == 0 || c.type == 2) eaters.add(c);
            for (Cell a : eaters) {
                if (!cells.containsKey(a.id)) continue;
                for (Iterator<Cell> it = new ArrayList<>(cells.values()).iterator(); it.hasNext(); ) {
                    Cell b = it.next();
                    if (b == a || !cells.containsKey(b.id) || (a.owner != null && a.owner == b.owner)) continue;
                    if (a.type == 2 && b.type != 3) continue; // viruses only take ejected mass
                    if (a.size < b.size * 1.15f) continue;
                    float dist = (float) Math.hypot(a.x - b.x, a.y - b.y);
                    if (dist > a.radius() - b.radius() * 0.4f) continue;
                    eat(a, b);
                }
            }
            int food = 0;
            for (Cell c : cells.values()) if (c.type == 1) food++;
            for (; food < FOOD_COUNT; food++) addCell(null, 1, FOOD_SIZE, randomPos(), randomPos(), randomColor());
            if (modeId == HEXA) claimTiles();
        }

        private void eat(Cell a, Cell b) {
            eats.add(new int[]{a.id, b.id});
            removeCell(b);
            if (a.type == 2) {
                a.size = Math.min(a.size + 2, VIRUS_SIZE * 1.4f);
                return;
            }
            a.size = (float) Math.sqrt(a.size * a.size + b.size * b.size);
            if (b.type == 2) { // a virus pops the eater into pieces
                Player p = a.owner;
                while (p != null && p.cells.size() < MAX_CELLS && a.size >= MIN_SPLIT_SIZE) {
                    a.size = (float) (a.size / Math.sqrt(2));
                    Cell n = addCell(p, 0, a.size, a.x, a.y, a.color);
                    double angle = random.nextDouble() * Math.PI * 2;
                    n.vx = (float) Math.cos(angle) * 50;
                    n.vy = (float) Math.sin(angle) * 50;
                    a.born = n.born;
                    sendOwnId(p, n);
                }
            }
            if (b.owner != null && b.owner.cells.isEmpty()) {
                b.owner.killedBy = a.owner != null ? a.owner.name : "";
                if (a.owner != null) a.owner.kills++;
                if (b.owner.conn != null) { // notification 73 kind 0: who killed you
                    String killer = b.owner.killedBy.isEmpty() ? "Blober" : b.owner.killedBy;
                    ByteBuffer f = frame(2 + 2 * killer.length() + 2).put((byte) 73).put((byte) 0);
                    putUtf16(f, killer);
                    send(b.owner, f);
                }
            }
        }

        /** Hexa: the tile under each player cell takes its owner's colour (odd palette indices 1..49). */
        private void claimTiles() {
            for (Player p : players) {
                int colorIndex = 1 + 2 * (players.indexOf(p) % 25);
                for (Cell c : p.cells) {
                    int[] t = tileAt(c.x, c.y);
                    if (t != null && tiles[t[1]][t[0]] != colorIndex) {
                        tiles[t[1]][t[0]] = (byte) colorIndex;
                        for (Player q : players) q.tilesSent.remove(t[1] * TILE_COLS + t[0]);
                    }
                }
            }
        }

        /** The client's BoardTile.screenToCell: hexagons of edge 85, rows every 127.5, odd rows shifted half a column. */
        static int[] tileAt(float x, float y) {
            double edge = 85, offset = Math.sin(Math.PI / 6) * edge, half = Math.cos(Math.PI / 6) * edge;
            int row = (int) Math.floor(y / (offset + edge));
            double rowAdjust = row % 2 * half;
            int col = (int) (TILE_COLS / 2f + (int) Math.floor((x - rowAdjust) / (half * 2)));
            row = (int) (TILE_ROWS / 2f + row);
            return col < 0 || row < 0 || col >= TILE_COLS || row >= TILE_ROWS ? null : new int[]{col, row};
        }

        // ---- frames to one player

        /** Long-form world update (op 16): eat records, changed cells, removed cells; then leaderboard, hats and Hexa state. */
        private void update(Player p) {
            List<Cell> changed = new ArrayList<>();
            for (Cell c : cells.values()) {
                int[] last = p.known.get(c.id);
                int[] now = {(int) c.x, (int) c.y, (int) c.size};
                if (last == null || last[0] != now[0] || last[1] != now[1] || last[2] != now[2]) {
                    changed.add(c);
                    p.known.put(c.id, now);
                }
            }
            List<Integer> removed = new ArrayList<>();
            for (Iterator<Integer> it = p.known.keySet().iterator(); it.hasNext(); ) {
                int id = it.next();
                if (!cells.containsKey(id)) {
                    removed.add(id);
                    it.remove();
                }
            }
            int size = 1 + 2 + eats.size() * 8 + 4 + 4 + removed.size() * 4;
            for (Cell c : changed) size += 4 + 4 + 4 + 2 + 3 + 1 + nameOf(c).length() * 2 + 2 + 4 + 1;
            ByteBuffer b = frame(size).put((byte) 16).putShort((short) eats.size());
            for (int[] e : eats) b.putInt(e[0]).putInt(e[1]);
            for (Cell c : changed) {
                boolean own = c.owner == p;
                b.putInt(c.id).putInt((int) c.x).putInt((int) c.y).putShort((short) c.size);
                b.put((byte) (c.color >> 16)).put((byte) (c.color >> 8)).put((byte) c.color);
                b.put((byte) (0x80 | 0x08 | (c.type == 2 || own ? 0x01 : 0)));
                putUtf16(b, nameOf(c));
                b.putInt(c.owner == null ? 0 : players.indexOf(c.owner) + 1);
                b.put((byte) c.type);
            }
            b.putInt(0).putInt(removed.size());
            for (int id : removed) b.putInt(id);
            send(p, b);
            if (tick % 25 == 0) {
                sendLeaderboard(p);
                sendHats(p);
            }
            if (modeId == HEXA) sendHexa(p);
        }

        private static String nameOf(Cell c) {
            return c.owner == null ? "" : c.owner.name;
        }

        /** Op 49: the top 10 by score; each entry's id is the player's first cell, then the reader's rank. */
        private void sendLeaderboard(Player p) {
            List<Player> top = new ArrayList<>();
            for (Player q : players) if (!q.cells.isEmpty()) top.add(q);
            top.sort((x, y) -> y.score() - x.score());
            int rank = top.indexOf(p) + 1;
            List<Player> shown = top.subList(0, Math.min(10, top.size()));
            int size = 5 + 1;
            for (Player q : shown) size += 4 + 2 * q.name.length() + 2 + 4;
            ByteBuffer b = frame(size).put((byte) 49).put((byte) shown.size()).put((byte) 0).putShort((short) 0);
            for (Player q : shown) {
                b.putInt(q.cells.get(0).id);
                putUtf16(b, q.name);
                b.putInt(0);
            }
            b.put((byte) rank);
            send(p, b);
        }

        /** Op 72: a cell of each of the three best players (0 when fewer). */
        private void sendHats(Player p) {
            List<Player> top = new ArrayList<>();
            for (Player q : players) if (!q.cells.isEmpty()) top.add(q);
            top.sort((x, y) -> y.score() - x.score());
            ByteBuffer b = frame(7).put((byte) 72);
            for (int i = 0; i < 3; i++) b.putShort((short) (i < top.size() ? top.get(i).cells.get(0).id : 0));
            send(p, b);
        }

        /** Hexa: op 70 kind 0 with the tiles this player has not seen, op 71 with its share of the board. */
        private void sendHexa(Player p) {
            List<int[]> fresh = new ArrayList<>();
            int owned = 0, colorIndex = 1 + 2 * (players.indexOf(p) % 25);
            for (int row = 0; row < TILE_ROWS; row++) {
                for (int col = 0; col < TILE_COLS; col++) {
                    if (tiles[row][col] == colorIndex) owned++;
                    if (tiles[row][col] != 0 && p.tilesSent.add(row * TILE_COLS + col)) fresh.add(new int[]{tiles[row][col], col, row});
                }
            }
            if (!fresh.isEmpty()) {
                ByteBuffer b = frame(6 + fresh.size() * 3).put((byte) 70).put((byte) 0).putInt(0);
                for (int[] t : fresh) b.put((byte) t[0]).put((byte) t[1]).put((byte) t[2]);
                send(p, b);
            }
            if (tick % 25 == 0) {
                send(p, frame(4).put((byte) 71).put((byte) (owned * 100 / (TILE_ROWS * TILE_COLS))).putShort((short) p.kills));
            }
        }

        // ---- encoding

        static ByteBuffer frame(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        static void putUtf16(ByteBuffer b, String s) {
            for (int i = 0; i < s.length(); i++) b.putChar(s.charAt(i));
            b.putChar((char) 0);
        }

        /** UTF-16LE chars from start up to end or a zero char. */
        static String utf16(ByteBuffer d, int start, int end) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i + 1 < end; i += 2) {
                char c = d.getChar(i);
                if (c == 0) break;
                sb.append(c);
            }
            return sb.toString();
        }

        private static void send(Player p, ByteBuffer b) {
            if (p.conn == null || !p.conn.isOpen()) return;
            b.flip();
            p.conn.send(b);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) listening.countDown(); // the port could not be bound
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            listening.countDown();
        }
    }
}
