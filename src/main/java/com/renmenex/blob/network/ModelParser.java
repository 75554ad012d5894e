/*
 * Converts server JSON into model objects and, in several places, writes the results straight into
 * AppController's shared state. All dates go through one formatter fixed to GMT+03:00. parseUser
 * is the core: parseUserList and applyUserUpdate call it, and it fills AppController.boosters
 * through parseItem and the quest list through parseQuests, so parsing any user with those keys
 * changes global state. The list parsers catch JSONException and return what they had built so
 * far, while parseItem, parseServer, parseUser and parseQuests throw it to their callers.
 */
package com.renmenex.blob.network;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Author;
import com.renmenex.blob.Models.DateRange;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.GamePhase;
import com.renmenex.blob.Models.ItemInfo;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.Gender;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.RegionInfo;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.Other.RewardUi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelParser {
    /**
     * Text is read as wall-clock time in GMT+03:00 with a fixed pattern and root locale, so the
     * device zone and language do not matter; one instance is shared by every caller.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT) {{
        setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
    }};

    public static Date parseDate(String dateString) throws ParseException {
        // Throws ParseException for text that does not match the pattern, including a field that
        // optString returned as empty because it was absent.
        return dateFormat.parse(dateString);
    }


    public static DateRange parseEventInfo(JSONObject response) {
        if (response.has("info")) {
            try {
                JSONObject infoResponse = response.getJSONObject("info");
                int eventId = infoResponse.optInt("id", -1);
                // A missing or malformed date throws inside the try, so the whole result becomes
                // null rather than a range with a gap.
                Date beginDate = ModelParser.parseDate(infoResponse.optString("cur_date"));
                Date finishDate = ModelParser.parseDate(infoResponse.optString("end_date"));
                return new DateRange(eventId, beginDate, finishDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Map<Integer, ShopItem> parseItemMap(JSONObject response) {
        Map<Integer, ShopItem> itemMap = new HashMap<>();

        try {
            // A missing result array, or an item without an id, stops parsing and the items added
            // so far are returned. Items that share an id keep the later one.
            JSONArray results = response.getJSONArray("result");
            for (int i = 0; i < results.length(); i++) {
                ShopItem item = parseItem(results.getJSONObject(i));
                itemMap.put(item.id, item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemMap;
    }

    /**
     * The old level and boosters are captured first because parseUser replaces
     * AppController.boosters when "bstrs" is present. The reward helpers receive the earlier
     * values.
     */
    public static void applyUserUpdate(JSONObject response) {
        try {
            int oldLevel = AppController.playerData.stats.getLevel();
            ArrayList<ShopItem> previousItems = new ArrayList<>(AppController.boosters);

            PlayerInfo updatedData = ModelParser.parseUser(response);
            // A level of -1 leaves playerData and the dates unchanged. parseUser may already have
            // replaced boosters and the quest list by this point.
            if (updatedData.getLevel() == -1) {
                return;
            }
            AppController.playerData = updatedData;
            RewardUi.notifyExpiredBoosters(previousItems);
            RewardUi.rewardLevelCoins(response);
            RewardUi.showLevelUnlock(oldLevel);

            // A bad date throws after playerData and the rewards are already updated, so only the
            // remaining dates are skipped.
            if (response.has("cur_date")) {
                AppController.lastLoginDate = ModelParser.parseDate(response.optString("cur_date"));
            }
            if (response.has("qrdate")) {
                AppController.lastSyncDate = ModelParser.parseDate(response.optString("qrdate"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static ShopItem parseItem(JSONObject itemJson) throws JSONException {
        // id is required; getInt throws when it is absent, and the caller loses the item.
        int itemId = itemJson.getInt("id");
        RewardType type = RewardType.fromId(itemJson.optInt("type_id", 0));
        String itemUrl = itemJson.optString("name", "");
        String description = itemJson.optString("desc", "");
        int price = itemJson.optInt("price", -1);
        ShopItem item = new ShopItem(itemId, type, itemUrl, description, price);
        // Only these three types read an expiry and a duration.
        if (type == RewardType.BOOSTER || type == RewardType.FREECOINS || type == RewardType.SKIN) {
            try {
                if (itemJson.has("end_date")) {
                    // If end_date does not parse, the exception skips both owned and the dur read,
                    // leaving count unset here.
                    item.date = ModelParser.parseDate(itemJson.optString("end_date"));
                    item.owned = true;
                }
                item.count = itemJson.optInt("dur", 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public static ServerInfo parseServer(JSONObject serversJsonArray) throws JSONException {
        // Objects with a total_players key yield null, which parseServerMap skips.
        if (serversJsonArray.has("total_players")) {
            return null;
        }

        ServerInfo info = new ServerInfo();
        info.name = serversJsonArray.optString("name", "");
        info.host = serversJsonArray.optString("host", "");
        // Ports are kept as strings; a missing port becomes "0", so ip then reads as the host
        // followed by ":0".
        info.gamePort = String.valueOf(serversJsonArray.optInt("gamePort", 0));
        info.statsPort = String.valueOf(serversJsonArray.optInt("statsPort", 0));
        info.isPublic = serversJsonArray.optBoolean("public", false);
        info.gameMode = GameMode.fromId(serversJsonArray.optInt("gamemode_api_id", GameMode.UNKNOWN.getId()));
        info.gameModeName = serversJsonArray.optString("gamemode", "");
        info.ip = info.host + ":" + info.gamePort;
        info.coinsBattle = serversJsonArray.optBoolean("coins_battle", false);
        info.gamePhase = GamePhase.fromCode(serversJsonArray.optInt("game_phase", -1));
        info.betValue = serversJsonArray.optInt("bet_value", 0);
        info.currentPlayers = serversJsonArray.optInt("current_players", 0);
        info.spectators = serversJsonArray.optInt("spectators", 0);
        info.maxPlayers = serversJsonArray.optInt("max_players", 0);
        // A hoster only counts when the mode id mapped to UNKNOWN; such servers become UNOFFICIAL.
        // A server with a known mode keeps it and its hoster is ignored.
        if (serversJsonArray.has("hoster") && info.gameMode == GameMode.UNKNOWN) {
            info.gameMode = GameMode.UNOFFICIAL;
            JSONObject hoster = serversJsonArray.getJSONObject("hoster");
            info.hoster = new Author(
                    hoster.optInt("user_id"),
                    hoster.optString("name"));
        }
        // displayName stays null, not empty, when server_note is absent.
        info.displayName = serversJsonArray.optString("server_note", null);
        int continent = serversJsonArray.optInt("cont", 0);
        String country = serversJsonArray.optString("cntry", "");
        info.setState(new RegionInfo(Region.fromCode(continent), country));
        return info;
    }

    /**
     * Besides building the returned object, this replaces AppController.boosters when "bstrs"
     * is present and the quest list when "qsts" is present. That also happens for users parsed in
     * lists.
     */
    public static PlayerInfo parseUser(JSONObject userData) throws JSONException {
        PlayerInfo result = new PlayerInfo();
        if (userData.has("id")) {
            int id = userData.optInt("id", -1);
            // The id field is stored through setLevel, and applyUserUpdate compares getLevel with
            // -1.
            result.setLevel(id);
        }
        String sid = userData.optString("sid");
        result.setUserId(sid);
        String name = userData.optString("name");

        result.nickname = name;
        result.fullName = userData.optString("surname");
        Gender sex = Gender.fromString(userData.optString("sex"));
        String email = userData.optString("email");

        String picture = userData.optString("photo_url");
        result.setPictureUrl(picture);
        result.lastSeen = userData.optString("last_seen", "");
        result.regTime = userData.optString("reg_time", "");
        result.gameTime = userData.optInt("game_time", 0);

        // Missing lvl and cur_exp become 0; next_lvl_exp falls back to -1 and is stored in wins.
        result.stats.setLevel(userData.optInt("lvl"));
        result.stats.kills = userData.optInt("cur_exp");
        result.stats.expAdded = userData.optInt("exp_added", 0);
        result.stats.wins = userData.optInt("next_lvl_exp", -1);
        result.stats.setBoost(userData.optInt("with_fb_boost", 1));
        // The current-session fields are read only when s_ip is present; otherwise they keep their
        // defaults.
        if (userData.has("s_ip")) {
            result.serverIp = userData.optString("s_ip", "");
            result.nick = userData.optString("nick", "");
            result.gameMode = GameMode.fromId(userData.optInt("gm"));
            result.platform = Platform.fromId(userData.optInt("pl"));
            result.betValue = userData.optInt("bv");
        }

        int currentWeekExp = userData.optInt("acum_exp");
        if (userData.has("records")) {
            result.records.clear();
            JSONObject highRanks = userData.getJSONObject("records");
            for (GameMode mode : GameMode.values()) {
                // Every GameMode gets an entry. CUR_WEEK_EXP takes acum_exp when it is nonzero and
                // the records value otherwise; other modes read the value keyed by their id as a
                // string, with "0" as fallback.
                if (mode == GameMode.CUR_WEEK_EXP && currentWeekExp != 0) {
                    result.records.put(mode, String.valueOf(currentWeekExp));
                } else {
                    result.records.put(mode, highRanks.optString(String.valueOf(mode.getId()), "0"));
                }
            }
        }
        if (userData.has("pos")) {
            result.modeScores.clear();
            JSONObject modeScores = userData.getJSONObject("pos");
            Iterator<String> iterator = modeScores.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys must be numeric, or Integer.parseInt throws NumberFormatException, which is
                // not a JSONException. Keys that map to UNKNOWN are skipped.
                GameMode mode = GameMode.fromId(Integer.parseInt(key));
                if (mode != GameMode.UNKNOWN) {
                    result.modeScores.put(mode, modeScores.optInt(key, 0));
                }
            }
        }

        if (userData.has("bstrs")) {
            // The shared list is cleared before refilling, so a failing item leaves it holding
            // only the items parsed before it.
            AppController.boosters.clear();
            JSONArray boosters = userData.getJSONArray("bstrs");
            for (int i = 0; i < boosters.length(); i++) {
                AppController.boosters.add(parseItem(boosters.getJSONObject(i)));
            }
        }

        if (userData.has("qsts")) {
            parseQuests(userData.getJSONArray("qsts"));
        }

        result.weekResult = userData.optInt("week_result", 0);
        result.topValue = userData.optString("value", "-1");
        result.initXp(userData.optInt("coins", 0));
        result.accountType = UserRole.fromId(userData.optInt("role", 0));
        // Only a vip value of exactly 1 sets hidden.
        result.hidden = userData.optInt("vip", 0) == 1;
        // A missing prv is read as 1.
        result.loginType = LoginType.fromId(userData.optInt("prv", 1));
        result.score = userData.optInt("reward_value", 0);
        return result;
    }

    /**
     * Holds the quests lock while clearing and refilling. If questTextsById is still empty, the
     * list is left empty and the names are requested instead. Otherwise the entries are sorted by
     * their natural order.
     */
    public static void parseQuests(JSONArray quests) throws JSONException {
        synchronized (AppController.quests) {
            AppController.quests.clear();
            if (AppController.questTextsById.size() == 0) {
                ServerApi.loadQuestNames(null);
                return;
            }
            for (int i = 0; i < quests.length(); i++) {
                // An exception here leaves the list partly filled and unsorted; the lock is still
                // released as the exception leaves the synchronized block.
                AppController.quests.add(RankedEntry.fromJson(quests.getJSONObject(i)));
            }
            Collections.sort(AppController.quests);
        }
    }

    public static HashMap<String, ServerInfo> parseServerMap(JSONObject jsonServers) {
        Iterator<String> iterator = jsonServers.keys();
        HashMap<String, ServerInfo> result = new HashMap<>();

        while (iterator.hasNext()) {
            String keyString = iterator.next();
            // The group keyed "0" is skipped entirely.
            if (keyString.equals("0")) {
                continue;
            }
            try {
                // A JSONException skips the rest of this group only; the other groups still parse.
                JSONArray serversJsonArray = (JSONArray) jsonServers.get(keyString);
                for (int i = 0; i < serversJsonArray.length(); i++) {
                    ServerInfo info = parseServer((JSONObject) serversJsonArray.get(i));
                    if (info != null) {
                        // Keyed by host and port, so the same address in two groups keeps
                        // whichever is parsed later.
                        result.put(info.ip, info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<PlayerInfo> parseUserList(JSONObject response) {
        ArrayList<PlayerInfo> friendList = new ArrayList<>();
        try {
            JSONArray modelData = response.getJSONArray("result");
            for (int i = 0; i < modelData.length(); i++) {
                // Each element goes through parseUser, so bstrs or qsts in a list entry also
                // overwrite the shared AppController state.
                friendList.add(parseUser((JSONObject) modelData.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friendList;
    }

    public static ArrayList<ItemInfo> parseSkinList(JSONObject response) {
        ArrayList<ItemInfo> skins = new ArrayList<>();
        try {
            JSONArray modelData = response.getJSONArray("result");
            for (int i = 0; i < modelData.length(); i++) {
                ItemInfo info = new ItemInfo();
                JSONObject jsonObject = modelData.getJSONObject(i);
                // id and image_url are required; a missing one stops the loop, and the skins
                // parsed so far are returned.
                info.key = jsonObject.getString("id");
                info.label = jsonObject.getString("image_url");
                info.name = jsonObject.optString("name", "");
                // A missing u_id becomes -1.
                info.index = jsonObject.optInt("u_id", -1);
                skins.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skins;
    }
}
