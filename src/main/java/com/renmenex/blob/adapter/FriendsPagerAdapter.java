/*
 * Supplies the pages of the friends screen: friends, new friend requests and followers, with
 * titles from string resources. In choose mode only the friends page is counted, so the pager
 * shows that single page under the choose_friend title. instantiateItem refreshes the fragment
 * array, so getItem returns the instance the FragmentManager actually attached.
 */
package com.renmenex.blob.adapter;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.fragments.FollowersFragment;
import com.renmenex.blob.fragments.FriendsFragment;
import com.renmenex.blob.fragments.RequestsFragment;

public class FriendsPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[3];
    private Fragment[] fragments = new Fragment[titles.length];
    private final boolean chooseMode;

    public FriendsPagerAdapter(FragmentManager fm, boolean chooseMode) {
        super(fm);

        this.chooseMode = chooseMode;
        fragments[0] = FriendsFragment.newInstance(chooseMode);
        fragments[1] = new RequestsFragment();
        fragments[2] = new FollowersFragment();

        Resources res = AppController.getAppContext().getResources();
        titles[0] = res.getString(chooseMode ? R.string.choose_friend : R.string.my_friends);
        titles[1] = res.getString(R.string.my_new_friends);
        titles[2] = res.getString(R.string.followers);
    }

    @Override
    public int getCount() {
        // The requests and followers fragments are still created in choose mode but are never
        // reached, since the count stops at 1.
        return chooseMode ? 1 : fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds, such as one
        // restored after recreation, instead of the one built in the constructor. Storing it keeps
        // the array in step with what is on screen.
        Object obj = super.instantiateItem(container, position);
        fragments[position] = (Fragment)obj;
        return obj;
    }
}
