/*
 * Builds the leaderboard pager: an overall level top, current-week and previous-week experience
 * tops, then one top for each game mode whose id is below BATTLE_ROYALE's. Each page is a fragment
 * paired with its title in pages. instantiateItem swaps in the fragment the FragmentManager
 * returns and keeps the title. getPageLabels derives short upper-case labels from those same
 * titles.
 */
package com.renmenex.blob.adapter;

import android.content.res.Resources;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.R;
import com.renmenex.blob.fragments.TopLevelsFragment;
import com.renmenex.blob.fragments.TopLevelsModeFragment;

import java.util.ArrayList;

public class TopPagerAdapter extends FragmentPagerAdapter {

    /**
     * The prefix is static, so it is read from the application context when the class is first
     * loaded, and AppController's context must be ready by then.
     */
    private static final String titlePrefix = AppController.getAppContext().getString(R.string.top);
    private final ArrayList<Pair<Fragment, String>> pages;

    public TopPagerAdapter(FragmentManager fm) {
        super(fm);
        Resources res = AppController.getAppContext().getResources();
        pages = new ArrayList<>();
        pages.add(new Pair<Fragment, String>(
                new TopLevelsFragment(), res.getString(R.string.top_lvl)));
        GameMode mode = GameMode.CUR_WEEK_EXP;
        pages.add(new Pair<Fragment, String>(
                TopLevelsModeFragment.newInstance(mode), mode.getDisplayName()));
        mode = GameMode.PREV_WEEK_EXP;
        pages.add(new Pair<Fragment, String>(
                TopLevelsModeFragment.newInstance(mode), mode.getDisplayName()));
        // The loop covers ids 1 to modeCount - 1. For example, with modeCount 8 and BATTLE_ROYALE
        // at id 5, ids 1 to 4 become pages and ids 5 to 7 are skipped.
        for (int i=0; i<GameMode.modeCount-1; ++i) {
            mode = GameMode.fromId(i+1);
            if (mode.getId() >= GameMode.BATTLE_ROYALE.getId()) continue;
            Fragment fragment = TopLevelsModeFragment.newInstance(mode);
            String title = titlePrefix + mode.toString();
            pages.add(new Pair<>(fragment, title));
        }
    }

    public ArrayList<String> getPageLabels() {
        ArrayList<String> ret = new ArrayList<>();
        for (int i=0; i<pages.size(); ++i) {
            // The first page gets the fixed label LVL. The others drop the prefix and are
            // upper-cased, so a prefixed mode title becomes just the mode name in capitals, and a
            // title without the prefix, such as a week page's display name, changes only in case.
            if (i == 0) ret.add("LVL");
            else ret.add(pages.get(i).second.replace(titlePrefix, "").toUpperCase());
        }
        return ret;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).first;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).second;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String title = pages.get(position).second;
        Object obj = super.instantiateItem(container, position);
        // The title is kept while the fragment is replaced, so getItem later returns the attached
        // instance and getPageTitle is unaffected.
        pages.set(position, new Pair<>((Fragment)obj, title));
        return pages.get(position).first;
    }
}
