// Stand-in for the snake game server (ws://ovh1.eu|na.game.example:8050): one arena of snakes that follow their
// players' mouse frames, boost, eat food and grow, die on the border or another snake's body.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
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

public final class SnakeServer {
    private SnakeServer() {
    }

    public static synchronized void start() {
        Arena.launch();
    }

    static final class Arena extends WebSocketServer {
    public static final int PORT = 8050;
    /** Mode sent in 0x65 (the client needs mode >= 8 and mask bit 16 before it reads 0x10). */
    static final int MODE = 8, MASK = 16;
    static final int BORDER = 3000, SEG_SIZE = 10, FOOD_SIZE = 5, FOOD_COUNT = 300, START_LENGTH = 8, BOTS = 2;
    static final long TICK_MILLIS = 40;
    static final float SPEED = 8, BOOST_SPEED = 16, TURN = 0.25f, GAP = 18, EAT_RANGE = 45, HIT_RANGE = 50;

    private static Arena server;

    private final Random random = new Random();
    private final Map<WebSocket, Player> players = new HashMap<>();
    private final List<Snake> snakes = new ArrayList<>();
    private final Map<Integer, float[]> food = new HashMap<>();
    private final List<int[]> eats = new ArrayList<>();
    private int nextId = 1, nextOwner = 1;
    private long tick;

    static synchronized void launch() {
        if (server != null) return;
        server = new Arena();
        server.setReuseAddr(true);
        server.setConnectionLostTimeout(0);
        Thread t = new Thread(server, "snake-server");
        t.setDaemon(true);
        t.start();
        Thread loop = new Thread(server::loop, "snake-world");
        loop.setDaemon(true);
        loop.start();
    }

    private Arena() {
        // Binds to the loopback address only, so only clients on this machine can connect, unlike
        // the remote game hosts this imitates; the port is the same one they use.
        super(new InetSocketAddress("127.0.0.1", PORT));
        synchronized (this) {
            for (int i = 0; i < BOTS; i++) snakes.add(spawn(null, "Bot " + (i + 1)));
            addFood();
        }
    }

    static final class Seg {
        final int id;
        float x, y;

        Seg(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }
    }

    static final class Snake {
        final Player player; // null for a bot
        final String name;
        final int owner;
        final List<Seg> segs = new ArrayList<>();
        float angle, tx, ty;
        boolean boost;
        int boostTicks;

        Snake(Player player, String name, int owner) {
            this.player = player;
            this.name = name;
            this.owner = owner;
        }

        Seg head() {
            return segs.get(0);
        }
    }

    static final class Player {
        final WebSocket conn;
        final Set<Integer> known = new HashSet<>();
        boolean ready;
        String name = "";
        Snake snake;

        Player(WebSocket conn) {
            this.conn = conn;
        }
    }

    // ---- world

    private Snake spawn(Player player, String name) {
        Snake s = new Snake(player, name, nextOwner++);
        // the freest of a few random places, so that no snake is born on or beside another
        float x = 0, y = 0, room = -1;
        for (int tries = 0; tries < 20; tries++) {
            float cx = (random.nextFloat() - 0.5f) * BORDER, cy = (random.nextFloat() - 0.5f) * BORDER, near = Float.MAX_VALUE;
            for (Snake other : snakes) {
                for (Seg seg : other.segs) near = Math.min(near, dist(cx, cy, seg.x, seg.y));
            }
            if (near > room) {
                room = near;
                x = cx;
                y = cy;
            }
        }
        s.angle = (float) (random.nextFloat() * Math.PI * 2);
        for (int i = 0; i < START_LENGTH; i++) {
            s.segs.add(new Seg(nextId++, x - (float) Math.cos(s.angle) * GAP * i, y - (float) Math.sin(s.angle) * GAP * i));
        }
        s.tx = x + (float) Math.cos(s.angle) * 1000;
        s.ty = y + (float) Math.sin(s.angle) * 1000;
        return s;
    }

    private void addFood() {
        while (food.size() < FOOD_COUNT) {
            food.put(nextId++, new float[]{(random.nextFloat() * 2 - 1) * (BORDER - 50), (random.nextFloat() * 2 - 1) * (BORDER - 50)});
        }
    }

    private void loop() {
        while (true) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                step();
                for (Player p : players.values()) {
                    try {
                        if (p.ready && p.conn.isOpen()) send(p);
                    } catch (WebsocketNotConnectedException closed) {
                        // closed between isOpen() and send(): onClose drops the player
                    }
                }
                eats.clear();
            }
        }
    }

    private void step() {
        tick++;
        List<Snake> dead = new ArrayList<>();
        for (Snake s : snakes) {
            if (s.player == null && tick % 50 == 0) {
                s.tx = (random.nextFloat() * 2 - 1) * (BORDER - 1000);
                s.ty = (random.nextFloat() * 2 - 1) * (BORDER - 1000);
            }
            Seg head = s.head();
            float want = (float) Math.atan2(s.ty - head.y, s.tx - head.x);
            float turn = (float) Math.atan2(Math.sin(want - s.angle), Math.cos(want - s.angle));
            s.angle += Math.max(-TURN, Math.min(TURN, turn));
            boolean boosting = s.boost && s.segs.size() > START_LENGTH / 2;
            float speed = boosting ? BOOST_SPEED : SPEED;
            head.x += Math.cos(s.angle) * speed;
            head.y += Math.sin(s.angle) * speed;
            for (int i = 1; i < s.segs.size(); i++) {
                Seg prev = s.segs.get(i - 1), seg = s.segs.get(i);
                float dx = seg.x - prev.x, dy = seg.y - prev.y, d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d > GAP) {
                    seg.x = prev.x + dx * GAP / d;
                    seg.y = prev.y + dy * GAP / d;
                }
            }
            // boosting costs the tail: one segment every 10 ticks, dropped as food
            if (boosting && ++s.boostTicks % 10 == 0) {
                Seg tail = s.segs.remove(s.segs.size() - 1);
                food.put(nextId++, new float[]{tail.x, tail.y});
            }
            if (Math.abs(head.x) > BORDER || Math.abs(head.y) > BORDER) dead.add(s);
            for (Iterator<Map.Entry<Integer, float[]>> it = food.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, float[]> f = it.next();
                if (dist(head.x, head.y, f.getValue()[0], f.getValue()[1]) < EAT_RANGE) {
                    eats.add(new int[]{head.id, f.getKey()});
                    it.remove();
                    Seg tail = s.segs.get(s.segs.size() - 1);
                    s.segs.add(new Seg(nextId++, tail.x, tail.y));
                }
            }
        }
        for (Snake s : snakes) {
            for (Snake other : snakes) {
                if (other == s || dead.contains(s)) continue;
                for (Seg seg : other.segs) {
                    if (dist(s.head().x, s.head().y, seg.x, seg.y) < HIT_RANGE) {
                        dead.add(s);
                        break;
                    }
                }
            }
        }
        for (Snake s : dead) kill(s);
        addFood();
    }

    private void kill(Snake s) {
        if (!snakes.remove(s)) return;
        for (int i = 0; i < s.segs.size(); i += 2) {
            food.put(nextId++, new float[]{s.segs.get(i).x, s.segs.get(i).y});
        }
        if (s.player == null) {
            snakes.add(spawn(null, s.name));
            return;
        }
        s.player.snake = null;
    }

    private static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private static int angleByte(float radians) {
        double deg = Math.toDegrees(radians);
        deg = ((deg % 360) + 360) % 360;
        return (int) (deg / 1.4117647) & 0xFF;
    }

    // ---- frames (little-endian, opcode at byte 0)

    private static ByteBuffer frame(int size, int op) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) op);
        return b;
    }

    private static void putText(ByteBuffer b, String s) {
        for (int i = 0; i < s.length(); i++) b.putChar(s.charAt(i));
        b.putChar((char) 0);
    }

    /** 0x10 world update (eats, records, removals), then the score 0x51 and each second the leaderboard 0x31. */
    private void send(Player p) {
        ByteBuffer b = ByteBuffer.allocate(64 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x10);
        int eatCount = 0;
        for (int[] e : eats) if (p.known.contains(e[1])) eatCount++;
        b.putShort((short) eatCount);
        for (int[] e : eats) {
            if (p.known.contains(e[1])) b.putInt(e[0]).putInt(e[1]);
        }
        Set<Integer> present = new HashSet<>();
        for (Snake s : snakes) {
            for (int i = 0; i < s.segs.size(); i++) {
                Seg seg = s.segs.get(i);
                present.add(seg.id);
                boolean full = p.known.add(seg.id);
                Seg ahead = i == 0 ? null : s.segs.get(i - 1);
                float angle = ahead == null ? s.angle : (float) Math.atan2(ahead.y - seg.y, ahead.x - seg.x);
                int flags = (s == p.snake ? 2 : 0) | (i == 0 ? 0x40 : 0);
                b.putInt(seg.id).putShort((short) seg.x).putShort((short) seg.y).put((byte) SEG_SIZE);
                b.put((byte) (full ? 0 : 0x80)).put((byte) flags).put((byte) angleByte(angle));
                if (full) {
                    putText(b, s.name);
                    b.putShort((short) s.owner).put((byte) i);
                }
            }
        }
        for (Map.Entry<Integer, float[]> f : food.entrySet()) {
            present.add(f.getKey());
            if (p.known.add(f.getKey())) {
                b.putInt(f.getKey()).putShort((short) f.getValue()[0]).putShort((short) f.getValue()[1]).put((byte) FOOD_SIZE).put((byte) 1);
            }
        }
        b.putInt(0);
        List<Integer> gone = new ArrayList<>();
        for (Integer id : p.known) if (!present.contains(id)) gone.add(id);
        b.putShort((short) gone.size());
        for (Integer id : gone) {
            b.putInt(id);
            p.known.remove(id);
        }
        p.conn.send(java.util.Arrays.copyOf(b.array(), b.position()));
        if (p.snake != null) {
            ByteBuffer score = frame(5, 0x51);
            score.putInt(1, p.snake.segs.size() * 10);
            p.conn.send(score.array());
        }
        if (tick % 25 == 0) p.conn.send(leaderboard(p));
    }

    /** 0x31: top ten by length {id, name, account id}, then the player's own rank and name when it is playing. */
    private byte[] leaderboard(Player p) {
        List<Snake> ranked = new ArrayList<>(snakes);
        ranked.sort((a, c) -> c.segs.size() - a.segs.size());
        int n = Math.min(10, ranked.size());
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x31).put((byte) n).putShort((short) 0).put((byte) 0);
        for (int i = 0; i < n; i++) {
            Snake s = ranked.get(i);
            b.putInt(s.head().id);
            putText(b, s.name);
            b.putInt(0);
        }
        if (p.snake != null) {
            b.put((byte) (ranked.indexOf(p.snake) + 1));
            putText(b, p.snake.name);
        }
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    // ---- connections

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (this) {
            players.put(conn, new Player(conn));
        }
        ByteBuffer mode = frame(9, 0x65);
        mode.putInt(1, MODE).putInt(5, MASK);
        conn.send(mode.array());
        ByteBuffer bounds = frame(33, 0x40);
        bounds.putDouble(1, -BORDER).putDouble(9, -BORDER).putDouble(17, BORDER).putDouble(25, BORDER);
        conn.send(bounds.array());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        ByteBuffer b = message.order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() == 0) return;
        synchronized (this) {
            Player p = players.get(conn);
            if (p == null) return;
            int op = b.get(0) & 0xFF;
            switch (op) {
                case 0x05:
                    p.ready = true;
                    break;
                case 0x00: {
                    StringBuilder name = new StringBuilder();
                    for (int i = 1; i + 1 < b.limit(); i += 2) name.append(b.getChar(i));
                    p.name = name.toString().replaceFirst("^<\\w*>", "");
                    // the client cleared its world: everything is new to it again
                    p.known.clear();
                    if (p.snake == null) {
                        p.snake = spawn(p, p.name);
                        snakes.add(p.snake);
                    }
                    break;
                }
                case 0x01:
                    if (p.snake == null) {
                        ByteBuffer view = frame(13, 0x11);
                        view.putFloat(1, 0).putFloat(5, 0).putFloat(9, 0.5f);
                        conn.send(view.array());
                    }
                    break;
                case 0x10:
                    if (p.snake != null && b.limit() >= 9) {
                        p.snake.tx = b.getInt(1);
                        p.snake.ty = b.getInt(5);
                    }
                    break;
                case 0x29:
                case 0x2A:
                    if (p.snake != null) p.snake.boost = op == 0x29;
                    break;
                case 0x63: {
                    StringBuilder text = new StringBuilder();
                    for (int i = 2; i + 1 < b.limit(); i += 2) text.append(b.getChar(i));
                    chat(p, text.toString());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** "/kill" ends the sender's snake; any other text goes to every player as 0x63. */
    private void chat(Player from, String text) {
        if (text.startsWith("/kill")) {
            if (from.snake != null) kill(from.snake);
            return;
        }
        ByteBuffer b = ByteBuffer.allocate(8 + 2 * (from.name.length() + text.length()) + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x63).put((byte) 0).put((byte) 255).put((byte) 255).put((byte) 255);
        putText(b, from.name);
        putText(b, text);
        byte[] data = java.util.Arrays.copyOf(b.array(), b.position());
        for (Player p : players.values()) {
            if (p.ready && p.conn.isOpen()) p.conn.send(data);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            Player p = players.remove(conn);
            if (p != null && p.snake != null) {
                snakes.remove(p.snake);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
}
