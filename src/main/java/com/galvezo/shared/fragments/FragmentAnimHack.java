/*
 * Lets an activity switch off the enter and exit animations of every fragment that extends this
 * class by setting the static sDisableFragmentAnimations flag.
 */
package com.galvezo.shared.fragments;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;

/**
 * hack so we can disable fragment animations in a super activity
 */
public abstract class FragmentAnimHack extends Fragment {

    public static boolean sDisableFragmentAnimations = false;

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
        if (sDisableFragmentAnimations) {
            // An empty Animation with zero duration ends at once, so it stands in for whatever
            // nextAnim would have played.
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
