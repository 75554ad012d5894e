/*
 * Checks the quests screen and the daily reward against ApiServer. Each test signs in a fresh
 * player with ShopTestSupport.login and changes server state directly through ApiServer. It then
 * drives the real activity and polls with await until the views and the static
 * AppController.quests and playerData show the server's answer. tapRow clicks a list row and quest
 * looks a quest up in that shared static list.
 */
package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.DailyRewardActivity;
import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.login;
import static com.renmenex.blob.Activities.ShopTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestsTest {

    /**
     * performItemClick needs a row view. getView with a null convertView builds a fresh one, and
     * position is passed both as position and as id.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Searches by id, not by index, because collecting and replacing change AppController.quests.
     * It returns null once the quest is gone, which the replace check relies on.
     */
    private static RankedEntry quest(int id) {
        for (RankedEntry q : AppController.quests) if (q.id == id) return q;
        return null;
    }

    @Test
    public void aCompletedQuestIsCollectedAndAnotherReplaced() {
        login("quests-" + System.nanoTime());
        RankedEntry first = AppController.quests.get(0);
        // Reports progress equal to the target on the server, so the first quest is already
        // complete when the screen loads.
        ApiServer.addQuestProgress(ApiRequest.authToken, first.id, first.target);
        // getXp is the balance that the reward is added to, as the check after collecting shows.
        int coins = AppController.playerData.getXp();
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class).setup().get();
        ListView list = quests.findViewById(R.id.listView);
        // The list fills only after a server reply, so the test waits for three rows and for the
        // reloaded quest to be complete.
        await(() -> list.getAdapter().getCount() == 3 && quest(first.id).isComplete());

        tapRow(list, 0); // a completed quest is listed first
        await(() -> quest(first.id).collected);
        assertEquals(coins + first.getReward(), AppController.playerData.getXp());
        // The index is looked up again because collecting may have moved the quest.
        int done = AppController.quests.indexOf(quest(first.id));
        FancyButton collect = list.getAdapter().getView(done, null, list).findViewById(R.id.btn_collect);
        assertEquals("Completed", collect.getTextViewObject().getText().toString());
        assertFalse(collect.isEnabled());

        // Remembers the id now first, since the replace flow below picks row 0.
        int replaced = AppController.quests.get(0).id;
        // The change icon asks for confirmation, then a row is tapped and a second confirmation
        // sends the replacement. Afterwards the icon is hidden and a toast reports it.
        quests.findViewById(R.id.iv_chane_one).performClick();
        press(SweetAlertDialog.BUTTON_CONFIRM);
        tapRow(list, 0);
        press(SweetAlertDialog.BUTTON_CONFIRM);
        await(() -> quest(replaced) == null);
        assertEquals("Quest replaced", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, quests.findViewById(R.id.iv_chane_one).getVisibility());
    }

    @Test
    public void theDailyRewardIsCollectedOncePerDay() {
        login("daily-" + System.nanoTime());
        // A new player can collect at once.
        assertTrue(DailyRewardActivity.isRewardAvailable());
        int coins = AppController.playerData.getXp();
        DailyRewardActivity daily = Robolectric.buildActivity(DailyRewardActivity.class).setup().get();
        Button collect = daily.findViewById(R.id.btn_collect);
        await(collect::isEnabled);
        collect.performClick();
        await(() -> !collect.isEnabled());
        // Collecting adds 20 to the balance and makes the reward unavailable.
        assertEquals(coins + 20, AppController.playerData.getXp());
        assertFalse(DailyRewardActivity.isRewardAvailable());

        // A second screen opened the same day must settle with its button disabled.
        Button again = Robolectric.buildActivity(DailyRewardActivity.class).setup().get().findViewById(R.id.btn_collect);
        await(() -> !again.isEnabled());
    }
}
