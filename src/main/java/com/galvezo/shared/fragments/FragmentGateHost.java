package com.galvezo.shared.fragments;

import android.support.v4.app.Fragment;

/**
 * When fragments use the fragment gate passed back to
 * the host using this interface
 */
public interface FragmentGateHost {
    /**
     * fragmentTag identifies which gate was satisfied; the host compares it with the identifiers
     * it handed out.
     */
    void fragmentGateConditionSatisfied(String fragmentTag, Fragment fragment);
}
