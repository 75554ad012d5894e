/*
 * Quest state parsed from JSON, with static helpers over the shared AppController.quests list and
 * the AppController.questTextsById map. fromJson fills one entry, and loadNames replaces the whole
 * text map under its lock. getName and getDescription look up texts by id and fall back to an
 * empty name. compareTo orders quests so waiting rewards come first and collected ones last.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A quest of the player: progress towards a target, a coin reward, and whether the reward was
 * collected or the quest was swapped for another today (replaced). Quest texts come
 * from the names list: AppController.questTextsById maps a quest id to {name, description}, where
 * the description may hold %d for the target.
 */
public class RankedEntry implements Comparable<RankedEntry> {
    public int id;
    public int current;
    public int target;
    public int reward;
    public boolean collected;
    public boolean replaced;

    /**
     * {"id", "cur", "max", "reward", "collected", "replaced"}; a missing max counts
     * as 1.
     */
    public static RankedEntry fromJson(JSONObject json) {
        RankedEntry e = new RankedEntry();
        // A missing id reads as 0.
        e.id = json.optInt("id");
        e.current = json.optInt("cur", 0);
        // The target is floored at 1, so a missing, zero or negative max becomes 1 and getPercent
        // never divides by zero.
        e.target = Math.max(1, json.optInt("max", 1));
        e.reward = json.optInt("reward", 0);
        e.collected = json.optBoolean("collected", false);
        e.replaced = json.optBoolean("replaced", false);
        return e;
    }

    /**
     * {"<quest id>": ["name", "description"], ...} replaces the known names.
     */
    public static void loadNames(JSONObject json) {
        synchronized (AppController.questTextsById) {
            // The map is cleared first, so a quest missing from the new JSON loses its texts.
            AppController.questTextsById.clear();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray texts = json.optJSONArray(key);
                // A key whose value is not an array is skipped.
                if (texts == null) continue;
                try {
                    String[] strings = new String[texts.length()];
                    // Missing or null elements become "".
                    for (int i = 0; i < strings.length; i++) strings[i] = texts.optString(i, "");
                    // parseInt throws on a non-numeric key, and the catch below skips that entry.
                    AppController.questTextsById.put(Integer.parseInt(key), strings);
                } catch (NumberFormatException ignored) {
                    // not a quest entry
                }
            }
        }
    }

    /**
     * How many quests had their reward collected.
     */
    public static int countCollected() {
        int count = 0;
        // Locks the shared list so it is not changed while being counted.
        synchronized (AppController.quests) {
            for (RankedEntry e : AppController.quests) {
                if (e.collected) count++;
            }
        }
        return count;
    }

    /**
     * True when a quest is complete and its reward still waits.
     */
    public static boolean hasCompletableItem() {
        synchronized (AppController.quests) {
            for (RankedEntry e : AppController.quests) {
                // The first complete, uncollected quest ends the scan.
                if (e.isComplete() && !e.collected) return true;
            }
        }
        return false;
    }

    public boolean isComplete() {
        return current >= target;
    }

    public int getPercent() {
        // The product is computed as a long so it cannot overflow. Current 3 of 4 gives 75, and 9
        // of 4 gives 225, capped at 100.
        return (int) Math.min(100, current * 100L / target);
    }

    public String getName() {
        String[] texts = AppController.questTextsById.get(id);
        // An unknown id or an empty array gives an empty name.
        return texts != null && texts.length > 0 ? texts[0] : "";
    }

    public String getDescription() {
        String[] texts = AppController.questTextsById.get(id);
        // Without a second text, the name doubles as the description.
        if (texts == null || texts.length < 2) return getName();
        // For example, "Eat %d blobs" with target 50 gives "Eat 50 blobs"; every %d is replaced.
        return texts[1].replace("%d", String.valueOf(target));
    }

    /**
     * The reward in coins.
     */
    public int getReward() {
        return reward;
    }

    /**
     * Rewards waiting come first, then quests in progress, collected ones last.
     */
    @Override
    public int compareTo(RankedEntry o) {
        // Ranks are 0 for a complete, uncollected quest, 1 for one in progress and 2 for a
        // collected one. Ties sort by ascending id.
        int diff = rank() - o.rank();
        return diff != 0 ? diff : id - o.id;
    }

    private int rank() {
        // Collected is tested first, so a complete, collected quest ranks 2 and not 0.
        if (collected) return 2;
        return isComplete() ? 0 : 1;
    }
}
