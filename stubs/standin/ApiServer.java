// Stand-in for the game's HTTP API (http://api.game.example:888/api/...): in-memory users, items, relations, quests,
// tops and coins on 127.0.0.1, answering from what it receives; errors come back as HTTP 200 {"error":{code,message}}.
package standin;

import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.ErrorCode;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public final class ApiServer {
    public static final int PORT = 888;
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+03:00");
    private static final long DAY = 24L * 3600 * 1000;
    /** Quest catalogue: id -> {target, reward}; names in QUEST_NAMES. */
    private static final int[][] QUESTS = {{1, 100, 50}, {2, 10, 100}, {3, 5, 50}, {4, 1000, 80}, {5, 3, 150}, {6, 20, 60}};
    private static final String[][] QUEST_NAMES = {{"Eat 100 food", "Eat 100 food pellets"}, {"Eat 10 players", "Eat 10 other players"},
            {"Play 5 games", "Play 5 games in any mode"}, {"Reach 1000 mass", "Reach a mass of 1000 in one life"},
            {"Win 3 battles", "Win 3 TS2v2 matches"}, {"Collect 20 coins", "Collect 20 coins in snake mode"}};
    /** Coin packs (SKU -> coins) and the VIP subscription that /api/purchase/consume honours. */
    private static final Map<String, Integer> COIN_PACKS = new HashMap<>();
    static final String VIP_SKU = "vip_acc_sub_monthly";

    static final class Quest {
        int id, cur, max, reward;
        boolean collected, replaced;
    }

    static final class User {
        int id, loginType, coins = 500, lvl = 1, exp, role, weekMask, lvlCoinReward, weekExp, prevWeekExp, week;
        boolean lvlCoinShown = true;
        String sid = "", token, name, pushToken = "", weekDay = "";
        boolean vip;
        long regTime = System.currentTimeMillis(), lastSeen = regTime, questReset;
        JSONObject presence;
        final Map<Integer, Long> items = new LinkedHashMap<>();      // item id -> end time (ms)
        final Map<Integer, Integer> sent = new HashMap<>();          // target id -> 0 request, 1 friend, 2 declined
        final Map<Integer, Integer> records = new HashMap<>();       // mode id -> best score
        final List<Quest> quests = new ArrayList<>();
        final List<JSONObject> invitations = new ArrayList<>();
    }

    static final class Item {
        final int id, type, price, dur;
        final String name, desc;

        Item(int id, int type, String name, String desc, int price, int dur) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.price = price;
            this.dur = dur;
        }
    }

    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, User> byToken = new HashMap<>();
    private static final Map<String, User> byLogin = new HashMap<>();
    private static final Map<Integer, Item> catalogue = new LinkedHashMap<>();
    private static final Map<String, Long> guestTokens = new HashMap<>();
    private static final Set<String> processedPurchases = new HashSet<>();
    private static final Random random = new Random();
    private static int nextId = 1;
    private static boolean started;

    private ApiServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        COIN_PACKS.put("coins_1000", 1000);
        COIN_PACKS.put("coins_2500", 2500);
        COIN_PACKS.put("coins_5000", 5000);
        COIN_PACKS.put("coins_10000", 10000);
        COIN_PACKS.put("coins_30000", 30000);
        // Premium skins under their ids in the app's skin registry (SkinConfig.skinRegistry).
        catalogue.put(209, new Item(209, 1, "frenchfries", "Premium skin", 150, 0));
        catalogue.put(212, new Item(212, 1, "monster", "Premium skin", 500, 0));
        catalogue.put(215, new Item(215, 1, "mummy", "Premium skin", 900, 0));
        for (BoosterType b : BoosterType.values()) {
            if (b == BoosterType.FREECOINS) {
                catalogue.put(b.getValue(), new Item(b.getValue(), 3, "Free coins", "Get 10-100", 0, 1));
            } else if (b != BoosterType.UNKNOWN) {
                boolean x2 = b.name().endsWith("X2");
                String kind = BoosterType.getCategoryByValue(b.getValue()) == BoosterType.Category.MASS ? "Mass" : "Experience";
                String factor = x2 ? " x2" : " x1.5";
                catalogue.put(b.getValue(), new Item(b.getValue(), 2, kind + " boost" + factor, kind + factor + " for a day",
                        x2 ? 200 : 100, 1));
            }
        }
        // Players already on the server, so tops, relations and user info have someone to show.
        String[] names = {"Alpha", "Bravo", "Charlie"};
        for (int i = 0; i < names.length; i++) {
            User u = newUser(1, "10000" + i);
            u.name = names[i];
            u.lvl = 30 - i * 10;
            u.records.put(1, 5000 - i * 1500);
            u.records.put(7, 12 - i * 4);
            u.weekExp = 800 - i * 300;
            u.prevWeekExp = 1500 - i * 600;
        }
        Map<String, com.sun.net.httpserver.HttpHandler> contexts = new LinkedHashMap<>();
        contexts.put("/", ApiServer::handle);
        Http.serve(PORT, contexts);
    }

    static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f;
    }

    private static String day(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date(time));
    }

    private static long nextMidnight() {
        Calendar c = Calendar.getInstance(ZONE);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + DAY;
    }

    private static User newUser(int loginType, String authToken) {
        User u = new User();
        u.id = nextId++;
        u.loginType = loginType;
        u.sid = loginType == 1 ? authToken : "";
        u.name = "Player" + u.id;
        users.put(u.id, u);
        byLogin.put(loginType + ":" + authToken, u);
        return u;
    }

    /** Rolls the quest list and the daily-reward week forward when a new day (GMT+03:00) has begun. */
    private static void refreshDay(User u) {
        long now = System.currentTimeMillis();
        if (now >= u.questReset) {
            u.quests.clear();
            for (int i = 0; i < 3; i++) {
                u.quests.add(quest(QUESTS[i]));
            }
            u.questReset = nextMidnight();
        }
        int week = Calendar.getInstance(ZONE).get(Calendar.WEEK_OF_YEAR);
        if (u.week != week) {
            u.prevWeekExp = u.week == 0 ? u.prevWeekExp : u.weekExp;
            u.weekExp = u.week == 0 ? u.weekExp : 0;
            u.week = week;
        }
        String today = day(now);
        if (!today.equals(u.weekDay)) {
            int days = Integer.bitCount(u.weekMask & 0x7F);
            u.weekMask = days >= 7 ? 1 : (u.weekMask & 0x7F) | (1 << days);
            u.weekMask |= 0x80;
            u.weekDay = today;
        }
    }

    private static Quest quest(int[] def) {
        Quest q = new Quest();
        q.id = def[0];
        q.max = def[1];
        q.reward = def[2];
        return q;
    }

    /** Adds progress to a player's quest (the game servers report it; tests may too). */
    public static synchronized void addQuestProgress(String token, int questId, int amount) {
        User u = byToken.get(token);
        if (u == null) {
            return;
        }
        refreshDay(u);
        for (Quest q : u.quests) {
            if (q.id == questId) {
                q.cur = Math.min(q.max, q.cur + amount);
            }
        }
    }

    /** One player asks another for friendship, as the app's setRelation does (tests play the other player). */
    public static synchronized void askFriendship(int fromId, int toId) throws Exception {
        setRelation(users.get(fromId), users.get(toId), 0);
    }

    /** Experience a game server reports for a player: levels rise at 1000 x level, each paying 50 x level coins. */
    public static synchronized void addExp(String token, int amount) {
        User u = byToken.get(token);
        if (u == null) {
            return;
        }
        refreshDay(u);
        u.exp += amount;
        u.weekExp += amount;
        while (u.exp >= 1000 * u.lvl) {
            u.exp -= 1000 * u.lvl;
            u.lvl++;
            u.lvlCoinReward = 50 * u.lvl;
            u.coins += u.lvlCoinReward;
            u.lvlCoinShown = false;
        }
    }

    /** The player's coins as the server holds them, or -1 for an unknown token. */
    public static synchronized int coinsOf(String token) {
        User u = byToken.get(token);
        return u == null ? -1 : u.coins;
    }

    // ---------------------------------------------------------------------------------------------------- transport

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            Http.send(ex, 200, "image/png", png(path));
            return;
        }
        try {
            Map<String, String> params = new HashMap<>(Http.query(ex));
            String body = Http.body(ex);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(postParams(body));
            }
            synchronized (ApiServer.class) {
                answer = route(path.replaceAll("/+$", ""), params);
            }
        } catch (ApiError e) {
            answer = error(e.code, e.getMessage());
        } catch (JSONException e) {
            answer = error(-1, "Bad request: " + e.getMessage());
        }
        Http.sendText(ex, 200, "application/json", answer.toString());
    }

    /** The pictures the API names (skins, backgrounds, pointers): a small PNG in a colour of its own. */
    static byte[] png(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A POST body is a JSON object of strings with api_ver, pl, token and crc (the hash of the rest, keys sorted). */
    private static Map<String, String> postParams(String body) throws JSONException, ApiError {
        JSONObject json = new JSONObject(body.isEmpty() ? "{}" : body);
        TreeMap<String, String> params = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        if (!params.containsKey("api_ver") || !params.containsKey("pl")) {
            throw new ApiError(-1, "api_ver and pl are required");
        }
        String crc = params.remove("crc");
        String expected = com.renmenex.blob.utils.Analytics.hash(new JSONObject(params).toString().replace("\\/", "/"));
        if (crc == null || !crc.equals(expected)) {
            throw new ApiError(-1, "Bad request checksum");
        }
        return params;
    }

    private static User user(Map<String, String> params) throws ApiError {
        User u = byToken.get(params.getOrDefault("token", ""));
        if (u == null) {
            throw new ApiError(ErrorCode.TOKEN_EXPIRED_ERROR.getCode(), "Session expired, please log in again");
        }
        u.lastSeen = System.currentTimeMillis();
        refreshDay(u);
        return u;
    }

    private static User target(Map<String, String> params) throws ApiError {
        User t = users.get(intParam(params, "target_id"));
        if (t == null) {
            throw new ApiError(ErrorCode.USER_NOT_FOUND.getCode(), "User not found");
        }
        return t;
    }

    private static int intParam(Map<String, String> params, String name) throws ApiError {
        try {
            return Integer.parseInt(params.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            throw new ApiError(-1, "Parameter " + name + " is required");
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("message", "OK");
    }

    private static JSONObject route(String path, Map<String, String> p) throws ApiError, JSONException {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        switch (path) {
            case "/api/auth":
                return auth(p);
            case "/api/users/myInfo":
                return userUpdate(user(p));
            case "/api/users/myItems":
                return myItems(user(p));
            case "/api/users/buyItem":
                return buyItem(user(p), intParam(p, "item_id"));
            case "/api/purchase/prepare":
                user(p);
                return ok();
            case "/api/purchase/consume":
                return consume(user(p), p);
            case "/api/users/inviteToServer": {
                User u = user(p);
                target(p).invitations.add(new JSONObject().put("from", u.id).put("ip", p.getOrDefault("ip", "")));
                return ok();
            }
            case "/api/users/IgotNotif":
                user(p).pushToken = p.getOrDefault("push_token", "");
                return ok();
            case "/api/users/IamHere":
                return presence(user(p), p);
            case "/api/users/setRelation":
                return setRelation(user(p), target(p), intParam(p, "status"));
            case "/api/users/getRelations":
                return relations(user(p), intParam(p, "status"));
            case "/api/quests/list":
                return new JSONObject().put("result", quests(user(p)));
            case "/api/quests/changeOne":
                return changeQuest(user(p), intParam(p, "qid"));
            case "/api/quests/getReward":
                return questReward(user(p), intParam(p, "qid"));
            case "/api/users/getWeekQuestReward":
                return weekReward(user(p));
            case "/api/users/getCoinsReward":
                return coinsReward(user(p), p.getOrDefault("reward_type", ""));
            case "/api/users/checkcaptcha":
                return captcha(p.getOrDefault("captcha", ""));
            case "/api/custom/backgrounds":
                return new JSONObject().put("result", new JSONArray().put(image("bg_grid")).put(image("bg_space")));
            case "/api/custom/pointers":
                return new JSONObject().put("result", new JSONArray().put(image("pointer_arrow")).put(image("pointer_ring")));
            case "/api/tops/lvl":
                return levelTops();
            default:
                break;
        }
        if (path.startsWith("/api/items/")) {
            return items(last);
        }
        if (path.startsWith("/api/quests/getNames/")) {
            JSONObject names = new JSONObject();
            for (int i = 0; i < QUESTS.length; i++) {
                names.put(String.valueOf(QUESTS[i][0]), new JSONArray().put(QUEST_NAMES[i][0]).put(QUEST_NAMES[i][1]));
            }
            return names;
        }
        if (path.startsWith("/api/skins/")) {
            return skins(last);
        }
        if (path.startsWith("/api/tops/")) {
            return modeTops(last);
        }
        if (path.startsWith("/api/users/info/")) {
            User u;
            try {
                u = users.get(Integer.parseInt(last));
            } catch (NumberFormatException e) {
                u = null;
            }
            if (u == null) {
                throw new ApiError(ErrorCode.USER_NOT_FOUND.getCode(), "User not found");
            }
            return userJson(u, false);
        }
        throw new ApiError(-1, "Unknown method " + path);
    }

    private static String image(String name) {
        return "http://api.game.example:" + PORT + "/img/" + name + ".png";
    }

    // ---------------------------------------------------------------------------------------------------- endpoints

    private static JSONObject auth(Map<String, String> p) throws ApiError, JSONException {
        String authToken = p.getOrDefault("auth_token", "");
        int loginType = intParam(p, "login_type");
        if (authToken.isEmpty() || (loginType != 1 && loginType != 2)) {
            throw new ApiError(-1, "Login failed");
        }
        User u = byLogin.get(loginType + ":" + authToken);
        if (u == null) {
            u = newUser(loginType, authToken);
        }
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString();
        byToken.put(u.token, u);
        return new JSONObject().put("success", "true").put("token", u.token);
    }

    private static JSONObject itemJson(Item item, Long end) throws JSONException {
        JSONObject j = new JSONObject().put("id", item.id).put("type_id", item.type).put("name", item.name)
                .put("desc", item.desc).put("price", item.price).put("dur", item.dur);
        if (end != null) {
            j.put("end_date", format().format(new Date(end)));
        }
        return j;
    }

    private static JSONObject userJson(User u, boolean own) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", u.id).put("sid", u.sid).put("name", u.name).put("surname", "").put("photo_url", "")
                .put("last_seen", format().format(new Date(u.lastSeen))).put("reg_time", format().format(new Date(u.regTime)))
                .put("game_time", 0).put("lvl", u.lvl).put("cur_exp", u.exp).put("exp_added", 0)
                .put("next_lvl_exp", 1000 * u.lvl).put("with_fb_boost", 1).put("role", u.role).put("vip", u.vip ? 1 : 0)
                .put("prv", u.loginType).put("coins", u.coins).put("acum_exp", u.weekExp);
        JSONObject records = new JSONObject();
        for (Map.Entry<Integer, Integer> r : u.records.entrySet()) {
            records.put(String.valueOf(r.getKey()), String.valueOf(r.getValue()));
        }
        j.put("records", records);
        if (u.presence != null) {
            for (String key : new String[]{"s_ip", "nick", "gm", "pl", "bv"}) {
                if (u.presence.has(key)) {
                    j.put(key, u.presence.get(key));
                }
            }
        }
        if (own) {
            JSONArray boosters = new JSONArray();
            long now = System.currentTimeMillis();
            for (Map.Entry<Integer, Long> e : u.items.entrySet()) {
                Item item = catalogue.get(e.getKey());
                if (item.type == 2 && e.getValue() > now) {
                    boosters.put(itemJson(item, e.getValue()));
                }
            }
            j.put("bstrs", boosters).put("qsts", quests(u)).put("week_result", u.weekMask);
        }
        return j;
    }

    /** The whole own user at top level, with the server date and the next quest reset. */
    private static JSONObject userUpdate(User u) throws JSONException {
        JSONObject j = userJson(u, true);
        j.put("cur_date", format().format(new Date())).put("qrdate", format().format(new Date(u.questReset)));
        // A level's coin reward is announced once; it can be doubled until then taken (getCoinsReward).
        if (u.lvlCoinReward > 0 && !u.lvlCoinShown) {
            u.lvlCoinShown = true;
            j.put("lvl_coin_reward", u.lvlCoinReward);
        }
        return j;
    }

    private static JSONObject myItems(User u) throws JSONException {
        JSONArray result = new JSONArray();
        for (Map.Entry<Integer, Long> e : u.items.entrySet()) {
            result.put(itemJson(catalogue.get(e.getKey()), e.getValue()));
        }
        return new JSONObject().put("result", result);
    }

    private static JSONObject items(String typeName) throws JSONException, ApiError {
        int type;
        switch (typeName) {
            case "UNKNOWN": type = 0; break;
            case "SKIN": type = 1; break;
            case "BOOSTER": type = 2; break;
            case "FREECOINS": type = 3; break;
            default: throw new ApiError(-1, "Unknown item type " + typeName);
        }
        JSONArray result = new JSONArray();
        for (Item item : catalogue.values()) {
            // The boosters' list (the coins shop) also offers the free coins.
            if (item.type == type || (type == 2 && item.type == 3)) {
                result.put(itemJson(item, null));
            }
        }
        return new JSONObject().put("result", result);
    }

    private static JSONObject buyItem(User u, int itemId) throws ApiError, JSONException {
        Item item = catalogue.get(itemId);
        if (item == null) {
            throw new ApiError(-1, "No such item");
        }
        long now = System.currentTimeMillis();
        Long end = u.items.get(itemId);
        boolean active = end != null && end > now;
        if (active && item.type != 2) {
            throw new ApiError(ErrorCode.ALREADY_OWN_ITEM.getCode(), "You already own this item");
        }
        if (u.coins < item.price) {
            throw new ApiError(ErrorCode.NOT_ENOUGH_COINS.getCode(), "Not enough coins");
        }
        u.coins -= item.price;
        JSONObject answer = ok();
        if (item.type == 1) {
            u.items.put(itemId, now + 100L * 365 * DAY);
        } else {
            // Boosters add their duration to any time left; free coins can be taken again once the day is over.
            u.items.put(itemId, (active ? end : now) + item.dur * DAY);
            if (item.type == 3) {
                int value = 10 * (1 + random.nextInt(10));
                u.coins += value;
                answer.put("reward_value", value);
            }
        }
        return answer;
    }

    private static JSONObject consume(User u, Map<String, String> p) throws ApiError, JSONException {
        String product;
        String purchaseId;
        if ("1".equals(p.get("market"))) {
            // A Play purchase: its JSON must name a known product, carry the buyer's id as payload, and be signed.
            String signature = p.getOrDefault("signature", "");
            JSONObject purchase = new JSONObject(p.getOrDefault("purchase", "{}"));
            product = purchase.optString("productId");
            purchaseId = purchase.optString("purchaseToken", purchase.optString("orderId"));
            if (signature.isEmpty() || purchaseId.isEmpty() || !String.valueOf(u.id).equals(purchase.optString("developerPayload"))) {
                throw new ApiError(-1, "Purchase could not be verified");
            }
        } else if ("2".equals(p.get("market"))) {
            purchaseId = p.getOrDefault("receiptId", "");
            product = "";
            throw new ApiError(-1, "Receipt " + purchaseId + " could not be verified");
        } else {
            throw new ApiError(-1, "Unknown market");
        }
        if (processedPurchases.contains(purchaseId)) {
            throw new ApiError(ErrorCode.ALREADY_PROCESSED_PURCHASED.getCode(), "Purchase already processed");
        }
        if (COIN_PACKS.containsKey(product)) {
            u.coins += COIN_PACKS.get(product);
        } else if (VIP_SKU.equals(product)) {
            u.vip = true;
        } else {
            throw new ApiError(-1, "Unknown product " + product);
        }
        processedPurchases.add(purchaseId);
        return userUpdate(u);
    }

    private static JSONObject presence(User u, Map<String, String> p) throws JSONException {
        if ("1".equals(p.get("del"))) {
            u.presence = null;
        } else {
            u.presence = new JSONObject().put("s_ip", p.getOrDefault("s_ip", "")).put("nick", p.getOrDefault("nick", ""))
                    .put("gm", Integer.parseInt(p.getOrDefault("gm", "0"))).put("pl", Integer.parseInt(p.get("pl")));
            if (p.containsKey("bv")) {
                u.presence.put("bv", Integer.parseInt(p.get("bv")));
            }
        }
        return ok();
    }

    /** status 0 asks for friendship, 1 accepts (or asks), 2 declines: the asker becomes a follower. */
    private static JSONObject setRelation(User u, User t, int status) throws ApiError, JSONException {
        if (t == u) {
            throw new ApiError(-1, "That is you");
        }
        Integer mine = u.sent.get(t.id);
        Integer theirs = t.sent.get(u.id);
        boolean accepted = false;
        if (status == 2) {
            if (theirs == null) {
                throw new ApiError(ErrorCode.USER_NOT_FOUND.getCode(), "No request from this user");
            }
            t.sent.put(u.id, 2);
            if (mine != null && mine == 1) {
                u.sent.remove(t.id);
            }
        } else if (mine != null && mine == 1) {
            throw new ApiError(ErrorCode.ALREADY_FRIEND_ERROR.getCode(), "Already friends");
        } else if (theirs != null) {
            u.sent.put(t.id, 1);
            t.sent.put(u.id, 1);
            accepted = true;
        } else if (mine != null) {
            throw new ApiError(ErrorCode.REQUEST_ALREADY_SENT_ERROR.getCode(), "Request already sent");
        } else {
            u.sent.put(t.id, 0);
        }
        return ok().put("accepted", accepted);
    }

    private static JSONObject relations(User u, int status) throws JSONException {
        JSONArray result = new JSONArray();
        for (User other : users.values()) {
            Integer rel = status == 1 ? u.sent.get(other.id) : other.sent.get(u.id);
            if (rel != null && rel == status && (status != 0 || u.sent.get(other.id) == null)) {
                result.put(userJson(other, false));
            }
        }
        return new JSONObject().put("result", result);
    }

    private static JSONArray quests(User u) throws JSONException {
        JSONArray result = new JSONArray();
        for (Quest q : u.quests) {
            result.put(new JSONObject().put("id", q.id).put("cur", q.cur).put("max", q.max).put("reward", q.reward)
                    .put("collected", q.collected).put("replaced", q.replaced));
        }
        return result;
    }

    private static Quest findQuest(User u, int qid) throws ApiError {
        for (Quest q : u.quests) {
            if (q.id == qid) {
                return q;
            }
        }
        throw new ApiError(-1, "No such quest");
    }

    /** One quest a day may be swapped for one the player does not have, unless its reward was taken. */
    private static JSONObject changeQuest(User u, int qid) throws ApiError, JSONException {
        Quest q = findQuest(u, qid);
        for (Quest other : u.quests) {
            if (other.replaced) {
                throw new ApiError(-1, "A quest was already replaced today");
            }
        }
        if (q.collected) {
            throw new ApiError(-1, "This quest is already done");
        }
        List<int[]> free = new ArrayList<>();
        for (int[] def : QUESTS) {
            boolean taken = false;
            for (Quest other : u.quests) {
                taken |= other.id == def[0];
            }
            if (!taken) {
                free.add(def);
            }
        }
        Quest fresh = quest(free.get(random.nextInt(free.size())));
        fresh.replaced = true;
        u.quests.set(u.quests.indexOf(q), fresh);
        return userUpdate(u);
    }

    private static JSONObject questReward(User u, int qid) throws ApiError, JSONException {
        Quest q = findQuest(u, qid);
        if (q.cur < q.max) {
            throw new ApiError(-1, "The quest is not completed yet");
        }
        if (q.collected) {
            throw new ApiError(-1, "The reward was already taken");
        }
        q.collected = true;
        u.coins += q.reward;
        return userUpdate(u).put("reward_value", q.reward);
    }

    /** Day n of the week gives 20*n coins, day 7 up to 1000; bit 7 of the mask is today's uncollected reward. */
    private static JSONObject weekReward(User u) throws ApiError, JSONException {
        if ((u.weekMask & 0x80) == 0) {
            throw new ApiError(-1, "Come back tomorrow for the next reward");
        }
        int dayNo = Integer.bitCount(u.weekMask & 0x7F);
        int value = dayNo >= 7 ? 100 * (1 + random.nextInt(10)) : 20 * dayNo;
        u.weekMask &= 0x7F;
        u.coins += value;
        return userUpdate(u).put("reward_value", value);
    }

    private static JSONObject coinsReward(User u, String type) throws ApiError, JSONException {
        if ("video".equals(type)) {
            // The video is the free-coins offer: once per its duration, recorded as the offer's end (myItems).
            Item offer = catalogue.get(BoosterType.FREECOINS.getValue());
            Long end = u.items.get(offer.id);
            if (end != null && end > System.currentTimeMillis()) {
                throw new ApiError(ErrorCode.ALREADY_OWN_ITEM.getCode(), "Free coins were already taken");
            }
            u.items.put(offer.id, System.currentTimeMillis() + offer.dur * DAY);
            u.coins += 20;
        } else if ("lvl_double_coins".equals(type) && u.lvlCoinReward > 0) {
            u.coins += u.lvlCoinReward;
            u.lvlCoinReward = 0;
        } else {
            throw new ApiError(-1, "No reward of type " + type);
        }
        return userUpdate(u);
    }

    private static JSONObject captcha(String captcha) throws ApiError, JSONException {
        if (captcha.isEmpty()) {
            throw new ApiError(-1, "Captcha is empty");
        }
        String token = "g-" + UUID.randomUUID();
        long lifespan = 24 * 3600;
        guestTokens.put(token, System.currentTimeMillis() + lifespan * 1000);
        return new JSONObject().put("token", token).put("lifespan", lifespan);
    }

    private static JSONObject skins(String category) throws ApiError, JSONException {
        String[][] list;
        switch (category) {
            case "YOUTUBE": list = new String[][]{{"UCexamplechannel1", "blobtuber"}, {"UCexamplechannel2", "cellcaster"}}; break;
            case "FREE": list = new String[][]{{"f1", "earth"}, {"f2", "moon"}}; break;
            case "PREMIUM": list = new String[][]{{"209", "frenchfries"}, {"212", "monster"}, {"215", "mummy"}}; break;
            case "LVL": list = new String[][]{{"l10", "bronze"}, {"l20", "silver"}}; break;
            case "SYSTEM": list = new String[][]{{"s1", "pumpkin"}}; break;
            default: throw new ApiError(-1, "Unknown skin category " + category);
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length; i++) {
            result.put(new JSONObject().put("id", list[i][0]).put("image_url", image(list[i][1])).put("name", list[i][1]).put("u_id", i + 1));
        }
        return new JSONObject().put("result", result);
    }

    private static JSONObject levelTops() throws JSONException {
        List<User> list = new ArrayList<>(users.values());
        list.sort((a, b) -> a.lvl != b.lvl ? b.lvl - a.lvl : b.exp - a.exp);
        JSONArray result = new JSONArray();
        for (User u : list) {
            result.put(userJson(u, false).put("value", String.valueOf(u.lvl)));
        }
        return new JSONObject().put("result", result);
    }

    private static JSONObject modeTops(String modeName) throws ApiError, JSONException {
        int modeId = -1;
        for (Object[] mode : ServerList.MODES) {
            if (((String) mode[1]).equalsIgnoreCase(modeName)) {
                modeId = (Integer) mode[0];
            }
        }
        boolean weekly = modeName.equalsIgnoreCase("CurWeekExp") || modeName.equalsIgnoreCase("PrevWeekExp");
        if (modeId < 0 && !weekly) {
            throw new ApiError(-1, "No tops for " + modeName);
        }
        final int id = modeId;
        Map<User, Integer> values = new HashMap<>();
        for (User u : users.values()) {
            refreshDay(u);
            if (weekly) {
                int exp = modeName.equalsIgnoreCase("CurWeekExp") ? u.weekExp : u.prevWeekExp;
                if (exp > 0) {
                    values.put(u, exp);
                }
            } else if (u.records.containsKey(id)) {
                values.put(u, u.records.get(id));
            }
        }
        List<User> list = new ArrayList<>(values.keySet());
        list.sort((a, b) -> values.get(b) - values.get(a));
        JSONArray result = new JSONArray();
        for (User u : list) {
            result.put(userJson(u, false).put("value", String.valueOf(values.get(u))));
        }
        Calendar week = Calendar.getInstance(ZONE);
        long end = nextMidnight() + (7 - ((week.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 1) * DAY;
        JSONObject info = new JSONObject().put("id", week.get(Calendar.WEEK_OF_YEAR))
                .put("cur_date", format().format(new Date())).put("end_date", format().format(new Date(end)));
        return new JSONObject().put("result", result).put("info", info);
    }
}
