/*
 * Supplies the four fixed shop tabs: premium, free, level and YouTube skin fragments, each created
 * once in the constructor. Titles come from string resources through AppController's application
 * context and share indexes with the fragments, so getItem and getPageTitle for one position
 * describe the same tab.
 */
package com.renmenex.blob.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.fragments.SkinsFragment;
import com.renmenex.blob.fragments.SkinsLevelFragment;
import com.renmenex.blob.fragments.SkinsPremiumFragment;
import com.renmenex.blob.fragments.SkinsYoutubeFragment;

public class ShopPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles = new String[4];
    /**
     * The array is sized from titles, so both arrays always have the same length.
     */
    private final Fragment[] fragments = new Fragment[titles.length];

    public ShopPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments[0] = new SkinsPremiumFragment();
        fragments[1] = new SkinsFragment();
        fragments[2] = new SkinsLevelFragment();
        fragments[3] = new SkinsYoutubeFragment();

        titles[0] = AppController.getAppContext().getResources().getString(R.string.premium);
        titles[1] = AppController.getAppContext().getResources().getString(R.string.free);
        titles[2] = AppController.getAppContext().getResources().getString(R.string.lvls);
        titles[3] = AppController.getAppContext().getResources().getString(R.string.youtube);

    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // This returns the instance made in the constructor, since no instantiateItem override
        // here replaces it with a fragment the FragmentManager holds.
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
