package com.galvezo.shared.ui.nav;

import android.support.v4.app.Fragment;

/**
 * Makes the root-level fragment that each main navigation menu item shows.
 */
public interface FragmentFactory {

    /**
     * The screens a main navigation menu item can open.
     */
    enum FragmentType {
        FEED,
        TRENDING,
        LIVE_SCORES,
        RESULTS,
        LEAGUE_TABLES,
        MY_CHECK_INS,
        MY_FAVES,
        HUDDLES,
        RECOMMENDED,
        /**
         * This type and the three after it have no case in DefaultRootLevelFragmentFactory, which
         * throws for them.
         */
        ASTRO_VIDEO,
        ASTRO_PROGRAMME_GUIDE,
        ASTRO_FANTASY,
        SUPER_RUGBY_LEAGUE
    }

    /**
     * Returns a new fragment for the type; throws for a type this factory has no screen for.
     */
    Fragment createFragment(FragmentType fragmentType);
}
