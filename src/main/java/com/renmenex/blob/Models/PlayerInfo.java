/*
 * Holds a player's profile, session and ranking data. xp and level sit in GuardedValue holders, so
 * each read checks them, and getXp and getLevel create them if they are missing. There are two
 * orderings: compareTo puts players on a server first and then ranks them by stats, while
 * comparatorFor ranks by the numeric topValue for a given mode. isOnServer and compareTo need
 * serverIp to be non-null, which its empty default provides.
 */
package com.renmenex.blob.Models;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public class PlayerInfo implements Serializable, Comparable<PlayerInfo>, Cloneable {
    public String skinId;
    public String nickname; 
    public int gameTime; 
    public String topValue; 
    public String fullName = ""; 
    public String lastSeen = "";
    public String regTime = "";
    public String serverIp = ""; 
    public String nick = ""; 
    private String userId; 
    private String pictureUrl; 
    /**
     * Stays null until initXp or getXp creates it.
     */
    private GuardedValue<Integer> xp; 
    /**
     * -1 stands for an unknown level, as isLevelUnknown checks.
     */
    private GuardedValue<Integer> level; 
    public int weekResult; 
    public GameMode gameMode = GameMode.UNKNOWN; 
    public int betValue = 0; 
    public int score = 0; 
    public LoginType loginType; 
    public Platform platform = Platform.UNKNOWN;
    /**
     * GameMode keys sort in declaration order, not by id.
     */
    public TreeMap<GameMode, String> records = new TreeMap<>();
    public HashMap<GameMode, Integer> modeScores = new HashMap<>();
    public PlayerStats stats = new PlayerStats();
    public UserRole accountType = UserRole.USER;
    public boolean hidden = false;

    public PlayerInfo() {
        Gender gender = Gender.UNKNOWN;
        level = new GuardedValue<>(-1);
    }

    /**
     * topValue holds a number here and sorts descending. In TS2v2 only the part before "/" counts,
     * so "12/3" ranks above "8/1". Other modes break ties by higher score. A null or unparsable
     * value makes the pair compare equal.
     */
    public static Comparator<PlayerInfo> comparatorFor(final GameMode gameMode) {
        return (o1, o2) -> {
            int result = 0;
            try {
                if (gameMode == GameMode.TS2v2) {
                    // A value without "/" splits to itself, so "7" reads as 7.
                    result =  Integer.parseInt(o2.topValue.split("/")[0]) - Integer.parseInt(o1.topValue.split("/")[0]);
                } else {
                    result = Integer.parseInt(o2.topValue) - Integer.parseInt(o1.topValue);
                    if (result == 0) {
                        result =  o2.score - o1.score;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        };
    }

    @Override
    public int compareTo(PlayerInfo o) {
        // If one player is on a server and the other isn't, the one on a server comes first.
        // Otherwise the higher stats score comes first, then more kills; for example, equal scores
        // with 5 and 3 kills put the player with 5 first.
        if (isOnServer() || o.isOnServer()) { 
            if (!isOnServer() && o.isOnServer()) return 1; 
            if (isOnServer() && !o.isOnServer()) return -1; 
        }
        return (stats.getScore() == o.stats.getScore() ? o.stats.kills - stats.kills : o.stats.getScore() - stats.getScore());
    }

    public int getXp() {
        if(xp == null){
            // After this runs, initXp can no longer store the real value, so initXp must come
            // before the first getXp.
            xp = new GuardedValue<>(0);
        }
        return xp.get();
    }

    public int getLevel() {
        if(level == null){
            level = new GuardedValue<>(-1);
        }
        return (level.get());
    }

    public String getPictureUrl(int size) {
        if (pictureUrl == null) return "";
        // An empty URL from a non-GP login becomes a square Facebook Graph picture address for
        // userId at the given size; an empty GP URL is returned as "".
        if (loginType != LoginType.GP && pictureUrl.isEmpty()) {
            return String.format(Locale.ROOT, "https://graph.facebook.com/%s/picture?height=%d&width=%d", userId, size, size);
        } else if (pictureUrl.contains("sz=")) {
            // Everything from the first "sz=" on is replaced, so "...?sz=50" at size 200 becomes
            // "...?sz=200".
            return pictureUrl.split("sz=")[0] + String.format(Locale.ROOT, "sz=%d", size);
        } else {
            return pictureUrl;
        }
    }

    /**
     * serverIp must be non-null.
     */
    public boolean isOnServer() {
        return !serverIp.isEmpty();
    }

    public boolean isLevelUnknown() {
        return (getLevel() == -1);
    }

    public void initXp(int xp) {
        // Only the first initialisation counts; later calls are ignored.
        if (this.xp == null) {
            this.xp = new GuardedValue<>(xp);
        }
    }

    public void setLevel(int level) {
        this.level.set(level);
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }





}
