/*
 * Shows two paged tabs, private huddles at index 0 and hosted huddles at index 1, each gated on
 * the user's account state. The pager adapter builds the private list only when a Facebook account
 * is associated and the hosted list only with a full account. Otherwise it builds a Facebook gate
 * or a social login fragment tagged with a gate ident. When a gate reports through
 * fragmentGateConditionSatisfied, the adapter is notified, and because getItemPosition returns
 * POSITION_NONE, both pages are rebuilt. Tab clicks and page swipes keep the pager index and tab
 * selection in step.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.util.XLog;

public class HuddleHostedTypeSwitcherFragment extends Fragment implements FragmentGateHost, View.OnClickListener, ViewPager.OnPageChangeListener, HostedHuddlesListFragment.HostedHuddleListFragmentHolder {

    private static final String GATE_IDENT_PRIVATE = "GATE_IDENT_PRIVATE";
    private static final String GATE_IDENT_HOSTED = "GATE_IDENT_HOSTED";

    private ViewPager mViewPager;
    private HuddleHostedTypeSwitcherFragment.HuddleAdapter mAdapter;
    private View mTabPrivate;
    private View mTabHosted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huddle_type_switcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager nests the page fragments here, so getParentFragment returns
        // this fragment. That is how HostedHuddlesListFragment takes its filter from
        // getFilterHostedHuddleListById.
        mAdapter = new HuddleAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.huddle_type_switch_view_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        mTabPrivate = view.findViewById(R.id.huddle_type_switch_private);
        mTabHosted = view.findViewById(R.id.huddle_type_switch_hosted);
        mTabPrivate.setOnClickListener(this);
        mTabHosted.setOnClickListener(this);

        // Starts on the hosted tab only for a full account with no associated Facebook account,
        // when the private tab would show a gate but the hosted list is available. Otherwise it
        // starts on the private tab.
        setPagerIndex(AccountHelper.isConnectedWithFullAccount() && !FbConnectHelper.hasUserAssociatedFbAccount() ? 1 : 0);
    }

    @Override
    public void fragmentGateConditionSatisfied(String gateIdent, Fragment fragmentToSwitchTo) {
        // Gate idents other than these two are ignored.
        if(gateIdent.equals(GATE_IDENT_PRIVATE) || gateIdent.equals(GATE_IDENT_HOSTED)) {
            // rebuild the pages so each one picks the fragment for the new account state
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.huddle_type_switch_private) {
            setPagerIndex(0);
        }
        else if(v.getId() == R.id.huddle_type_switch_hosted) {
            setPagerIndex(1);
        }
    }

    private void setPagerIndex(int index) {
        // showSelectedTab is also called directly, so the tab selection is set even when the pager
        // reports no page change.
        mViewPager.setCurrentItem(index);
        showSelectedTab(index);
    }

    private void showSelectedTab(int index) {
        // Any index other than 0 selects the hosted tab.
        if(index == 0) {
            mTabHosted.setSelected(false);
            mTabPrivate.setSelected(true);
        }
        else {
            mTabHosted.setSelected(true);
            mTabPrivate.setSelected(false);
        }
    }

    private class HuddleAdapter extends FragmentStatePagerAdapter {

        public HuddleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            XLog.d(position);
            switch (position) {
                case 0:
                    // The private huddle list needs an associated Facebook account. Otherwise the
                    // gate fragment is shown, carrying GATE_IDENT_PRIVATE as the ident it reports
                    // with.
                    if(FbConnectHelper.hasUserAssociatedFbAccount()) {
                        return HuddlesListFragment.create(true);
                    }
                    else {
                        return FacebookGateRouterFragment.newInstance(FacebookGateRouterFragment.Fragments.HUDDLES_PRIVATE,
                                R.string.facebook_prompt_from_huddles, GATE_IDENT_PRIVATE, !AccountHelper.isConnectedWithFullAccount());
                    }
                case 1:
                    if(AccountHelper.isConnectedWithFullAccount()) {
                        HostedHuddlesListFragment fragment = new HostedHuddlesListFragment();
                        // Auto-forward is off, so a single hosted huddle stays listed in the tab
                        // instead of opening its chat and finishing the host activity.
                        fragment.setAutoForward(false);
                        return fragment;
                    }
                    else {
                        // The same two host package names as in HostedHuddlesListFragment get a
                        // different login title string.
                        if (getActivity().getPackageName().equals("com.cricinfo.mobile") || getActivity().getPackageName().equals("com.astro.stadium.activities")) {
                            return SocialLoginFragment.newInstance(GATE_IDENT_HOSTED, null, R.string.login_text_from_game_huddle_title, R.string.login_text_from_hosted_huddle);
                        }
                        else {
                            return SocialLoginFragment.newInstance(GATE_IDENT_HOSTED, null, R.string.login_text_from_hosted_huddle_title, R.string.login_text_from_hosted_huddle);
                        }
                    }
            }
            // Reached only for a position other than 0 or 1, which getCount rules out.
            throw new RuntimeException("invalid index:" + position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            XLog.d();
            // forces every page to be recreated on notifyDataSetChanged
            return HuddleAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab selection in step when the user swipes between pages.
        showSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public String getFilterHostedHuddleListById() {
        // Returning null gives the nested hosted list no event id to filter by.
        return null;
    }
}
