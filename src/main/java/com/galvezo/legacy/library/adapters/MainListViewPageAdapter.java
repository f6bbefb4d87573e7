/*
 * Supplies the two pages of a pager: page 0 is FeedAllListFragment and page 1 is
 * FeedRecommendedListFragment. instantiateItem stores each page fragment it returns in an array,
 * so getExistingItem can reach the fragment the pager is showing.
 */
package com.galvezo.legacy.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvezo.legacy.library.fragments.FeedAllListFragment;
import com.galvezo.legacy.library.fragments.FeedListFragmentBase;
import com.galvezo.legacy.library.fragments.FeedRecommendedListFragment;
import com.galvezo.shared.util.XLog;

public class MainListViewPageAdapter extends FragmentPagerAdapter {

    private FeedListFragmentBase[] mPageFragments = new FeedListFragmentBase[2];

    public MainListViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet. Positions other than 0 or 1 throw.
     */
    @Override
    public Fragment getItem(int position) {
        FeedListFragmentBase result;

        switch (position) {
            case 0:
                result = new FeedAllListFragment();
                break;
            case 1:
                result = new FeedRecommendedListFragment();
                break;
            default:
                throw new IndexOutOfBoundsException("can only be 0 or 1");
        }

        return result;
    }

    @Override
    public FeedListFragmentBase instantiateItem(ViewGroup container, int position) {
        XLog.d("position:" + position);

        // The result of super is stored rather than a getItem result, because super may return a
        // fragment the FragmentManager restored instead of a new one.
        mPageFragments[position] = (FeedListFragmentBase)super.instantiateItem(container, position);
        return mPageFragments[position];
    }

    /**
     * Returns null for a page not yet instantiated, and a position outside 0 and 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FeedListFragmentBase getExistingItem(int position) {
        return mPageFragments[position];
    }

}
