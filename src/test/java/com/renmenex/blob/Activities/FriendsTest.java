/*
 * Robolectric tests of the friends features: profiles, the relations tabs, friend rows and the
 * spectate dialog. The first two tests log in a new player each time, seed relations through
 * ApiServer, then poll with await while the screens load. The last two build views and dialogs
 * directly.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.FriendAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import cn.pedant.SweetAlert.SweetAlertDialog;

import standin.ApiServer;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.idle;
import static com.renmenex.blob.Activities.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeded players on the stand-in: 1 Alpha, 2 Bravo, 3 Charlie. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private static ListView page(ViewPager pager, int position) {
        // Reads the list from the page fragment's view, so that page's fragment must already have
        // a view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listView);
    }

    @Test
    public void aProfileOpensAndAddFriendSendsARequestOrAccepts() throws Exception {
        login("profile-" + System.nanoTime());
        UserInfoActivity bravo = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", 2)).setup().get();
        TextView name = bravo.findViewById(R.id.user_name);
        // The profile fills in later, so the name is awaited before the relation button is used.
        await(() -> name.getText().toString().startsWith("Bravo"));
        bravo.findViewById(R.id.btn_relation).performClick();
        // With no request from Bravo pending, the relation button sends one.
        await(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));

        // Seeds a request between player 3 and this player's getLevel() value. The same button on
        // Charlie's profile then accepts it, which adds player 3 to playersById and relabels the
        // button.
        ApiServer.askFriendship(3, AppController.playerData.getLevel());
        UserInfoActivity charlie = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", 3)).setup().get();
        Button relation = charlie.findViewById(R.id.btn_relation);
        relation.performClick();
        await(() -> AppController.playersById.containsKey(3));
        assertEquals("Remove friend", relation.getText().toString());
    }

    @Test
    public void threeTabsAndAnAcceptedRequestMovesToFriends() throws Exception {
        login("relations-" + System.nanoTime());
        ApiServer.askFriendship(1, AppController.playerData.getLevel());
        RelationsActivity relations = Robolectric.buildActivity(RelationsActivity.class).setup().get();
        ViewPager pager = relations.findViewById(R.id.viewpager);
        // Three pages: page 1 holds incoming requests and page 0 holds friends.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        ListView requests = page(pager, 1);
        await(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        // Tapping the request opens a list dialog whose item 0 accepts. The row then leaves the
        // list and a toast confirms.
        requests.performItemClick(requests.getAdapter().getView(0, null, requests), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> requests.getAdapter().getCount() == 0);
        assertEquals("New friend added", ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(0);
        ListView friends = page(pager, 0);
        await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        // The new friend's getLevel() is 1, the first argument given to askFriendship.
        assertEquals(1, ((PlayerInfo) friends.getAdapter().getItem(0)).getLevel());
    }

    @Test
    public void anOnlineFriendWithoutARegionLabelIsDrawn() {
        // Only the nickname, server address and game mode are set. The row must still render with
        // the mode shown.
        PlayerInfo friend = new PlayerInfo();
        friend.nickname = "Alpha";
        friend.serverIp = "eu.game.example:4301";
        friend.gameMode = GameMode.FFA;
        FriendAdapter adapter = new FriendAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(friend)));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(GameMode.FFA.toString(), ((TextView) row.findViewById(R.id.game_mode)).getText().toString());
        assertTrue(row.findViewById(R.id.game_mode_title).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFriendsCoinsBattleNotYetStartedIsJoinedOnlyByJoin() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        int[] joined = {0};
        // Confirm runs first, then cancel, each on a new dialog. The counter is shared across
        // passes, so it reads 0 after confirm and 1 after cancel: only the cancel button runs the
        // callback.
        for (int button : new int[]{SweetAlertDialog.BUTTON_CONFIRM, SweetAlertDialog.BUTTON_CANCEL}) {
            // A default ServerInfo is passed, and the third argument is the join callback.
            DialogHelper.showSpectateDialog(host, new ServerInfo(), () -> joined[0]++);
            ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
            assertEquals(button == SweetAlertDialog.BUTTON_CONFIRM ? 0 : 1, joined[0]); // Cancel, then Join
        }
    }
}
