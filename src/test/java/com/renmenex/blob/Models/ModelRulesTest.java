/*
 * Robolectric tests of model rules that need no screen: quest texts, progress and order, region
 * and error code lookups, shop item equality, time-left formatting and stats cloning. The quest
 * test fills the static AppController.questTextsById and quests list, and locks quests while it
 * replaces and sorts them. Dates are built from epoch milliseconds so each expected string can be
 * checked by hand.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.ClipboardHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void questsReadTheirNamesProgressAndOrder() throws Exception {
        // Each numeric id gets a name and a description format; the "x" entry isn't kept, so two
        // texts remain.
        RankedEntry.loadNames(new JSONObject("{\"3\":[\"Eater\",\"Eat %d food\"],\"4\":[\"Killer\",\"Kill %d players\"],\"x\":[\"no\"]}"));
        RankedEntry eat = RankedEntry.fromJson(new JSONObject("{\"id\":3,\"cur\":40,\"max\":100,\"reward\":150}"));
        RankedEntry kill = RankedEntry.fromJson(new JSONObject("{\"id\":4,\"cur\":5,\"max\":5,\"reward\":50,\"collected\":true}"));
        // cur 7 above max 5 still gives 100 percent, so progress is capped; replaced comes
        // straight from the JSON.
        RankedEntry done = RankedEntry.fromJson(new JSONObject("{\"id\":4,\"cur\":7,\"max\":5,\"replaced\":true}"));

        assertEquals(2, AppController.questTextsById.size());
        assertEquals("Eater", eat.getName());
        // The description fills %d with max, not cur: "Eat %d food" with max 100 gives "Eat 100
        // food".
        assertEquals("Eat 100 food", eat.getDescription());
        assertEquals(150, eat.getReward());
        // Percent is cur over max, so 40 of 100 gives 40.
        assertEquals(40, eat.getPercent());
        assertFalse(eat.isComplete());
        assertEquals(100, done.getPercent());
        assertTrue(done.replaced);

        synchronized (AppController.quests) {
            AppController.quests.clear();
            Collections.addAll(AppController.quests, kill, eat, done);
            // Sorting uses RankedEntry's own natural order.
            Collections.sort(AppController.quests);
        }
        // reward waiting, then in progress, then collected
        assertEquals(done, AppController.quests.get(0));
        assertEquals(eat, AppController.quests.get(1));
        // Only kill is collected, so the count is 1. done is completable, and without it eat is
        // unfinished and kill already collected, so none is left.
        assertEquals(1, RankedEntry.countCollected());
        assertTrue(RankedEntry.hasCompletableItem());
        AppController.quests.remove(done);
        assertFalse(RankedEntry.hasCompletableItem());
    }

    @Test
    public void codesMapToRegionsAndErrors() {
        assertEquals(Region.NA, Region.fromCode(2));
        // A code with no region maps to UNKNOWN instead of failing.
        assertEquals(Region.UNKNOWN, Region.fromCode(9));
        assertEquals(Region.AS, Region.fromName("as"));
        assertEquals("EU", Region.EU.toString());

        // A code maps back to its constant, and that constant's message is the localized string
        // resource.
        assertEquals(ErrorCode.NOT_ENOUGH_COINS, ErrorCode.fromCode(ErrorCode.NOT_ENOUGH_COINS.getCode()));
        assertEquals(AppController.getAppContext().getString(R.string.error_not_enough_coins),
                ErrorCode.NOT_ENOUGH_COINS.getLocalizedMessage());
        // unknown codes show the server's own message
        assertEquals(ErrorCode.UNKNOWN, ErrorCode.fromCode(777));
        assertEquals("", ErrorCode.fromCode(777).getLocalizedMessage());
        // Unknown role ids fall back to USER.
        assertEquals(UserRole.USER, UserRole.fromId(42));
    }

    @Test
    public void shopItemsAreTheSameItemByIdAndTimeLeftIsFormatted() {
        ArrayList<ShopItem> boosters = new ArrayList<>();
        boosters.add(new ShopItem(2001, RewardType.BOOSTER, "mass", "", 10));
        // ShopItems are equal by id, so another item with id 2001 and a different name is found in
        // the list.
        assertTrue(boosters.contains(new ShopItem(2001, "other name")));

        Date now = new Date(0);
        // A deadline before now gives an empty string.
        assertEquals("", ClipboardHelper.formatTimeLeft(now, new Date(-1000), false));
        // 3 723 000 ms is 1 h 2 min 3 s, printed as 01:02:03; the short form keeps only the
        // largest unit, so it gives 1h.
        assertEquals("01:02:03", ClipboardHelper.formatTimeLeft(now, new Date(3723000), false));
        // Whole days come first as "2d", followed by the rest as a time; the short form drops the
        // rest.
        assertEquals("2d 00:00:05", ClipboardHelper.formatTimeLeft(now, new Date(2 * 86400000L + 5000), false));
        assertEquals("2d", ClipboardHelper.formatTimeLeft(now, new Date(2 * 86400000L + 5000), true));
        assertEquals("1h", ClipboardHelper.formatTimeLeft(now, new Date(3723000), true));
    }

    @Test
    public void aClonedStatsKeepsItsOwnScores() throws Exception {
        PlayerStats stats = new PlayerStats();
        stats.setLevel(3);
        stats.setHighScore(70);
        // Changing the copy leaves the original's level and high score as they were, so clone
        // doesn't share these values.
        PlayerStats copy = stats.clone();
        copy.setLevel(4);
        copy.setHighScore(90);
        assertEquals(3, stats.getLevel());
        assertEquals(70, stats.getHighScore());
        assertEquals(4, copy.getLevel());
    }
}
