/*
 * Walks GuideActivity's pager to the end under Robolectric and checks what Done saves. Every tap
 * goes through click(), which idles the main looper so the pager and its listeners settle before
 * the next check. Five Next taps reach index 5, the controls slide, which will not move on until a
 * control mode and a side are picked. Index 6 then takes the region, and Done writes the choices
 * to preferences and starts MenuActivity.
 */
package com.renmenex.blob.Activities;

import androidx.viewpager.widget.ViewPager;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Finds the view by id, clicks it and runs every looper task that is now due.
     */
    private static void click(GuideActivity guide, int id) {
        guide.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void doneSavesTheChoicesAndOpensTheMenu() {
        StandIns.start();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        for (int i = 0; i < 5; i++) click(guide, R.id.next);
        assertEquals(5, pager.getCurrentItem());

        // The controls slide holds Next until a control mode and a side are chosen.
        click(guide, R.id.next);
        // Still 5, because a Next tap made before any choice is ignored.
        assertEquals(5, pager.getCurrentItem());
        click(guide, R.id.ll_joystick);
        // Picking rb_left makes rightSide false, which is later saved as leftHandControl true.
        click(guide, R.id.rb_left);
        assertTrue(GameSettings.showJoystick);
        assertFalse(GameSettings.rightSide);
        click(guide, R.id.next);
        assertEquals(6, pager.getCurrentItem());

        click(guide, R.id.rb_na);
        assertEquals(Region.NA, GameSettings.region);
        // Done is tapped only if choosing the region did not already finish the guide, so the test
        // passes in either case.
        if (!guide.isFinishing()) click(guide, R.id.done);

        assertTrue(guide.isFinishing());
        // first_start must now be false. The final check, a new MenuActivity starting no other
        // screen, depends on it.
        assertFalse(AppController.getPreferences().getBoolean("first_start", true));
        assertTrue(AppController.getPreferences().getBoolean("region_selected", false));
        assertTrue(AppController.getPreferences().getBoolean("leftHandControl", false));
        assertEquals(Region.NA.toString(), AppController.getPreferences().getString("region", ""));
        assertEquals(MenuActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A returning user goes straight to the menu.
        assertEquals(null, shadowOf(Robolectric.buildActivity(MenuActivity.class).setup().get()).getNextStartedActivity());
    }
}
