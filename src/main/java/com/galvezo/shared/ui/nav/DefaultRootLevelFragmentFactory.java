package com.galvezo.shared.ui.nav;

import android.support.v4.app.Fragment;

import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.shared.fragments.EventGroupHierarchyFragment;
import com.galvezo.shared.fragments.FavesFragment;
import com.galvezo.shared.fragments.HuddleHostedTypeSwitcherFragment;
import com.galvezo.shared.fragments.MyCheckInsEventsFragment;
import com.galvezo.shared.fragments.RecommendedEventsFragment;
import com.galvezo.shared.fragments.StandingsListHierarchyFragment;
import com.galvezo.shared.fragments.TrendingEventsFragment;

/**
 * The app's screens for the main navigation menu items. The hierarchy screens start at their root
 * level, which they load from the server.
 */
public class DefaultRootLevelFragmentFactory implements FragmentFactory {

    @Override
    public Fragment createFragment(FragmentType fragmentType) {
        switch (fragmentType) {
            case FEED:
                return new MainFeedFragment();
            case TRENDING:
                return new TrendingEventsFragment();
            case LIVE_SCORES:
                // A null parent makes the hierarchy start at its root level. LIVE_SCORES and
                // RESULTS use the same fragment class and differ only in TypeToShow.
                return EventGroupHierarchyFragment.newInstance(null, EventGroupHierarchyFragment.TypeToShow.LIVE_SCORES);
            case RESULTS:
                return EventGroupHierarchyFragment.newInstance(null, EventGroupHierarchyFragment.TypeToShow.RESULTS);
            case LEAGUE_TABLES:
                // A null parent here also means the root level.
                return StandingsListHierarchyFragment.newInstance(null);
            case MY_CHECK_INS:
                return new MyCheckInsEventsFragment();
            case MY_FAVES:
                return new FavesFragment();
            case HUDDLES:
                return new HuddleHostedTypeSwitcherFragment();
            case RECOMMENDED:
                return new RecommendedEventsFragment();
            // The ASTRO_ types and SUPER_RUGBY_LEAGUE reach this case, so a menu built on this
            // factory must not offer them, or a tap throws.
            default:
                throw new RuntimeException("no fragment for type:" + fragmentType.name());
        }
    }
}
