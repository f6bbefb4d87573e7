package com.galvezo.shared.ui.nav;

/**
 * One entry of the main navigation menu: its icon, its title and the screen it opens.
 */
public class SlidingMenuItem {

    private final int mIconResId;
    private final int mTitleResId;
    private final FragmentFactory.FragmentType mFragmentType;

    /**
     * The constructor is private so that items come only from buildMenuItem. Every field is final,
     * so an item never changes once built.
     */
    private SlidingMenuItem(int iconResId, int titleResId, FragmentFactory.FragmentType fragmentType) {
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mFragmentType = fragmentType;
    }

    public static SlidingMenuItem buildMenuItem(int iconResId, int titleResId, FragmentFactory.FragmentType fragmentType) {
        return new SlidingMenuItem(iconResId, titleResId, fragmentType);
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public FragmentFactory.FragmentType getFragmentType() {
        return mFragmentType;
    }
}
