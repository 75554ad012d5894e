/*
 * Robolectric test of TopsActivity's pager of leaderboards, filled from ApiServer. page selects a
 * tab, idles so its fragment is created, and waits until that list has at least three rows. row
 * binds a new row view and returns one text field from it. The test checks a level row and its XP
 * bar through SignInTest.bar, that clicking the row opens the player's profile, the info dialog on
 * the week page, and the names, scores and rank numbers of the mode page.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

import static com.renmenex.blob.Activities.ShopTestSupport.await;
import static com.renmenex.blob.Activities.ShopTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopsTest {

    private static ListView page(TopsActivity tops, int position) {
        ViewPager pager = tops.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        idle();
        // The fragment's view exists only once the pager has attached it, so this line needs the
        // idle above.
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a new row on every call, so rows
        // never share views.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void levelWeekAndModeTopsListPlayersAndARowOpensTheProfile() {
        ApiServer.start();
        TopsActivity tops = Robolectric.buildActivity(TopsActivity.class).setup().get();
        ListView levels = page(tops, 0);
        assertEquals("Alpha ", row(levels, 0, R.id.name));
        // A level-30 player at the start of that level shows 0 of 30 000 XP.
        assertEquals("0/30 000 XP 30", SignInTest.bar(levels.getChildAt(0).findViewById(R.id.progress_view)));
        levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
        Intent profile = shadowOf(tops).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The first row is the player with id 1, and the click passes that id under the "id"
        // extra.
        assertEquals(1, profile.getIntExtra("id", 0));

        page(tops, 1);
        // On the week page the info item opens a dialog whose title counts down the time left.
        shadowOf(tops).clickMenuItem(R.id.action_info);
        assertTrue(ShopTestSupport.dialog().getTitleText().startsWith("Time left: "));

        ListView ffa = page(tops, 3);
        assertEquals("Alpha ", row(ffa, 0, R.id.name));
        assertEquals("5000", row(ffa, 0, R.id.score));
        assertEquals("2", row(ffa, 1, R.id.number));
    }
}
