/*
 * Gates a next screen behind a Facebook connection. When the view is created and the user already
 * has an associated account, it dispatches right away; otherwise it may open the connect dialog
 * automatically and wires a tap-to-connect view that opens it again. It stays registered on the
 * default EventBus from onCreate to onDestroy, so a connected event delivered to onEvent also
 * dispatches. Dispatch hands the host the callback identifier together with a new fragment chosen
 * by the enum, or null when none was given.
 */
package com.galvezo.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

public class FacebookGateRouterFragment extends FragmentAnimHack {

    // holder that asks the user to connect facebook and, once connected, hands the next
    // fragment to the gate host

    private static final String BUNDLE_FB_TEXT = "BUNDLE_FB_TEXT";
    private static final String BUNDLE_FB_IDENT = "BUNDLE_FB_IDENT";
    private static final String BUNDLE_FB_AUTO_SHOW_DIALOG = "BUNDLE_FB_AUTO_SHOW_DIALOG";
    private static final String BUNDLE_NEXT_FRAGMENT = "BUNDLE_NEXT_FRAGMENT";

    /**
     * Each value maps to one fragment class in dispatchToNextFragment.
     */
    public enum Fragments {
        RECOMMENDED,
        MY_CHECK_INS,
        HUDDLES_PRIVATE,
        ;
    }

    private Fragments mFragmentToGoAfterAuth;
    private int mTextToShow;
    private FbConnectHelper mFbConnectHelper;
    private String mCallbackIdent;

    /**
     * The next fragment is optional and is left out of the arguments when null. The identifier is
     * passed back to the host, so the host can tell which gate fired.
     */
    public static Fragment newInstance(Fragments fragmentToGoAfterAuth, int textToShowFb,
            String uniqueFBIdent, boolean autoShowDialog) {
        Fragment frag = new FacebookGateRouterFragment();
        Bundle args = new Bundle();
        if (fragmentToGoAfterAuth != null) {
            args.putSerializable(BUNDLE_NEXT_FRAGMENT, fragmentToGoAfterAuth);
        }
        args.putInt(BUNDLE_FB_TEXT, textToShowFb);
        args.putString(BUNDLE_FB_IDENT, uniqueFBIdent);
        args.putBoolean(BUNDLE_FB_AUTO_SHOW_DIALOG, autoShowDialog);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so connect events reach this
        // fragment even while its view does not exist.
        EventBus.getDefault().register(this);

        XLog.d();

        if (getArguments().containsKey(BUNDLE_NEXT_FRAGMENT)) {
            mFragmentToGoAfterAuth = (Fragments)getArguments().get(BUNDLE_NEXT_FRAGMENT);
        }
        mTextToShow = getArguments().getInt(BUNDLE_FB_TEXT);
        mCallbackIdent = getArguments().getString(BUNDLE_FB_IDENT);

        // Requires the hosting activity to be an ApplicationRootNavActivity; any other activity
        // throws a ClassCastException here.
        mFbConnectHelper = ((ApplicationRootNavActivity)getActivity()).getFbConnectHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebook_fragment_gate, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        XLog.d();

        if (!FbConnectHelper.hasUserAssociatedFbAccount()) { // not auth'd to fb - show them what to do

            boolean showAuto = getArguments().getBoolean(BUNDLE_FB_AUTO_SHOW_DIALOG);
            if (showAuto) {
                mFbConnectHelper.showAssociateFacebookDialog(mTextToShow);
            }
            hookUpRetryButton(view);

        } else { // already auth'd to fb -- continue to the next fragment

            // Posting to a Handler defers the dispatch to a later message, so it runs after
            // onViewCreated has returned instead of during view creation.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dispatchToNextFragment();
                }
            });

        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        XLog.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void dispatchToNextFragment() {
        FragmentGateHost gateHost;
        // A parent fragment takes precedence over the activity as host, and whichever is chosen
        // must implement FragmentGateHost or the cast throws.
        if (getParentFragment() != null) {
            gateHost = (FragmentGateHost)getParentFragment();
        } else {
            gateHost = (FragmentGateHost)getActivity();
        }

        // without a fragment to go to, the host is told the gate is satisfied with no fragment
        if (mFragmentToGoAfterAuth == null) {
            gateHost.fragmentGateConditionSatisfied(mCallbackIdent, null);
        } else {
            switch (mFragmentToGoAfterAuth) {
                case RECOMMENDED:
                    gateHost.fragmentGateConditionSatisfied(mCallbackIdent, new RecommendedEventsFragment());
                    break;
                case MY_CHECK_INS:
                    gateHost.fragmentGateConditionSatisfied(mCallbackIdent, new MyCheckInsEventsFragment());
                    break;
                case HUDDLES_PRIVATE:
                    gateHost.fragmentGateConditionSatisfied(mCallbackIdent, new HuddlesListFragment());
                    break;
                default:
                    throw new RuntimeException("no fragment:" + mFragmentToGoAfterAuth.name());
            }
        }
    }

    private void hookUpRetryButton(View rootView) {
        rootView.findViewById(R.id.fragment_facebook_gate_tap_to_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFbConnectHelper.showAssociateFacebookDialog(mTextToShow);
            }
        });
    }

    /**
     * EventBus delivers connected events to this method by its onEvent name and parameter type.
     */
    public void onEvent(FbConnectHelper.EventFacebookConnected eventFacebookConnected) {
        // we are good to go -- continue to the next fragment
        dispatchToNextFragment();
    }

}
