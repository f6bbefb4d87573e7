/*
 * Shows social and account login choices, and tells its host when a login is done so navigation
 * can move on. newInstance stores the arguments: title and content text ids, an optional callback
 * ident and an optional next FragmentIdent. If a full account is already connected in onCreate or
 * onStart, the fragment sets mForwardingToNextFragment, inflates no layout and calls the host gate
 * at once. A Facebook connection arrives instead as an EventBus event, handled by onEvent. onStart
 * checks the shared flag, so a restart after forwarding has begun does not issue the callback
 * again.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.GalvezoLoginActivity;
import com.galvezo.shared.activities.GalvezoRegisterActivity;
import com.galvezo.shared.activities.GooglePlusAuthActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;

import de.greenrobot.event.EventBus;

public class SocialLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in the lifecycle methods and in
     * makeSuccessfulLoginCallback.
     */
    private static final String BUNDLE_CONTENT_ID = "BUNDLE_CONTENT_ID";
    private static final String BUNDLE_TITLE_ID = "BUNDLE_TITLE_ID";
    private static final String BUNDLE_CALLBACK_IDENT = "BUNDLE_CALLBACK_IDENT";
    private static final String BUNDLE_NEXT_FRAGMENT = "BUNDLE_NEXT_FRAGMENT";

    private View mFacebookButton;
    private View mTwitterButton;
    private View mGPlusButton;
    private View mLoginButton;
    private View mRegButton;
    private TextView mTitleText;
    private TextView mContentText;
    private int mContentTextId;
    /**
     * Set once a successful-login callback has been or is being made. While true, no layout is
     * inflated, no buttons are wired and onStart makes no further callbacks.
     */
    private boolean mForwardingToNextFragment;
    /**
     * Runs only on a Facebook connection event, before the activity and gate host are told.
     */
    private Runnable mRunOnSuccessfulLogin;
    /**
     * Copied from the arguments in onCreate. It stays null when newInstance got no callback ident.
     */
    private String mCallbackIdent;


    /**
     * callbackIdent optionally set (null for nope) a desired callback for when fragment becomes
     * active.
     *
     * @param nextFragmentIdent            optional fragment to go to after login, as a FragmentIdent
     * @param callbackIdent                optional string to pass back with callback
     * @param titleId                      string res id to display as "title"
     * @param contentId                    string res id to display as somewhat longer 'content' text
     */
    public static Fragment newInstance(String callbackIdent, FragmentIdent nextFragmentIdent, int titleId,
                                       int contentId) {
        Fragment fragment = new SocialLoginFragment();
        Bundle bundle = new Bundle();
        if (callbackIdent != null) {
            bundle.putString(BUNDLE_CALLBACK_IDENT, callbackIdent);
        }
        if (nextFragmentIdent != null) {
            bundle.putSerializable(BUNDLE_NEXT_FRAGMENT, nextFragmentIdent);
        }
        // Both ids are stored as boxed Integers through putSerializable. Bundle.getInt still reads
        // them back as ints in onViewCreated.
        bundle.putSerializable(BUNDLE_TITLE_ID, titleId);
        bundle.putSerializable(BUNDLE_CONTENT_ID, contentId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so Facebook connection events reach
        // onEvent for the fragment's whole life, even while it has no view.
        EventBus.getDefault().register(this);
        // before doing anything down here - determine if we are already fully connected - if so, immediately issue a callback and forward
        if (getArguments().containsKey(BUNDLE_CALLBACK_IDENT)) {
            mCallbackIdent = getArguments().getString(BUNDLE_CALLBACK_IDENT);
        }

        // Here requireNext is true: if neither a next fragment nor a callback ident was given,
        // makeSuccessfulLoginCallback throws "no extras".
        if (AccountHelper.isConnectedWithFullAccount()) {
            // time to automatically issue a callback if that has been desired
            mForwardingToNextFragment = true;
            makeSuccessfulLoginCallback(true);
        }
    }

    /**
     * When forwarding, the base Fragment implementation returns no view, so onViewCreated skips
     * its setup and nothing is drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // defer view creation to next View Fragment if applicable
        return mForwardingToNextFragment ? super.onCreateView(inflater, container, savedInstanceState) :
                inflater.inflate(R.layout.fragment_social_login, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Every button id looked up here must exist in fragment_social_login, or
        // setOnClickListener fails on a null view.
        if (!mForwardingToNextFragment) {
            mFacebookButton = v.findViewById(R.id.login_facebook_but);
            mFacebookButton.setOnClickListener(this);
            mTwitterButton = v.findViewById(R.id.login_twitter_but);
            mTwitterButton.setOnClickListener(this);
            mGPlusButton = v.findViewById(R.id.login_google_plus_but);
            mGPlusButton.setOnClickListener(this);
            mRegButton = v.findViewById(R.id.login_register_but);
            mRegButton.setOnClickListener(this);
            mLoginButton = v.findViewById(R.id.login_galvezo_but);
            mLoginButton.setOnClickListener(this);
            mTitleText = (TextView) v.findViewById(R.id.login_title);
            mContentText = (TextView) v.findViewById(R.id.login_content);
            // Kept in a field because onClickFacebook passes the same content text to the Facebook
            // dialog. It stays 0 if the view was never set up.
            mContentTextId = getArguments().getInt(BUNDLE_CONTENT_ID);
            
            mTitleText.setText(getArguments().getInt(BUNDLE_TITLE_ID));
            mContentText.setText(mContentTextId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again each time the user comes back from a login or register activity, so a login
        // completed there is noticed here. It forwards only when the arguments ask for a callback.
        if (!mForwardingToNextFragment) {
            if (AccountHelper.isConnectedWithFullAccount()) {
                if (shouldMakeCallback()) {
                    mForwardingToNextFragment = true;
                    makeSuccessfulLoginCallback(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the bus would keep delivering events to
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The view id picks the login route. Clicks from other views are ignored.
        if (view.getId() == R.id.login_facebook_but) {
            onClickFacebook();
        } else if (view.getId() == R.id.login_twitter_but) {
            onClickTwitter();
        } else if (view.getId() == R.id.login_google_plus_but) {
            onClickGooglePlus();
        } else if (view.getId() == R.id.login_register_but) {
            onClickRegister();
        } else if (view.getId() == R.id.login_galvezo_but) {
            onClickLogin();
        }
    }

    private void onClickRegister() {
        startActivity(new Intent(getActivity(), GalvezoRegisterActivity.class));
    }

    private void onClickLogin() {
        startActivity(new Intent(getActivity(), GalvezoLoginActivity.class));
    }

    private void onClickGooglePlus() {
        startActivity(new Intent(getActivity(), GooglePlusAuthActivity.class));
    }

    private void onClickTwitter() {
        TwitterConnectHelper.startTwitterLoginActivity(getActivity());
    }

    /**
     * The host activity must implement FbConnectHelper.FacebookHelperHost, or this cast throws
     * ClassCastException.
     */
    private void onClickFacebook() {
        ((FbConnectHelper.FacebookHelperHost) getActivity()).getFbConnectHelper().showAssociateFacebookDialog((mContentTextId));
    }

    /**
     * EventBus calls this by its name and parameter type whenever an EventFacebookConnected is
     * posted while the fragment is registered.
     */
    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        if (mRunOnSuccessfulLogin != null) {
            mRunOnSuccessfulLogin.run();
        }
        if (getActivity() != null && getActivity() instanceof LoginFragmentCallbacks) {
            ((LoginFragmentCallbacks) getActivity()).socialConnectSuccess();
        }
        // As in onStart, so a restart after this callback does not make it again.
        if (shouldMakeCallback()) {
            mForwardingToNextFragment = true;
        }
        // requireNext is false here, so missing extras or an unmapped FragmentIdent just skip the
        // gate callback instead of throwing.
        makeSuccessfulLoginCallback(false);

    }

    /**
     * True when the arguments name either a next fragment or a callback ident, the two cases in
     * which makeSuccessfulLoginCallback can reach the gate host.
     */
    private boolean shouldMakeCallback() {
        return getArguments().containsKey(BUNDLE_NEXT_FRAGMENT) || getArguments().containsKey(BUNDLE_CALLBACK_IDENT);
    }

    /**
     * Chooses what to pass to the gate host. For example, a next ident of MY_CHECK_INS sends a new
     * MyCheckInsEventsFragment with mCallbackIdent. NONE sends nothing at all. With no next ident
     * but a callback ident, it sends that ident with a null fragment.
     */
    private void makeSuccessfulLoginCallback(boolean requireNext) {
        Fragment fragmentToGoAfterAuth = null;
        if (getArguments() != null && getArguments().containsKey(BUNDLE_NEXT_FRAGMENT)) {
            FragmentIdent nextFragmentIdent = (FragmentIdent) getArguments().get(BUNDLE_NEXT_FRAGMENT);

            switch (nextFragmentIdent) {
                case NONE:
                    break;
                case MY_CHECK_INS:
                    fragmentToGoAfterAuth = new MyCheckInsEventsFragment();
                    break;
                default:
                    // An unmapped ident is fatal only on the automatic already-connected path.
                    if (requireNext) {
                        throw new RuntimeException("no case to handle fragment:" + nextFragmentIdent.name());
                    }
            }
            if (fragmentToGoAfterAuth != null) {
                makeCallbackToDirectParent(mCallbackIdent, fragmentToGoAfterAuth);

            }
        } else if (mCallbackIdent != null) {
            makeCallbackToDirectParent(mCallbackIdent, null);
        } else if (requireNext) {
            throw new RuntimeException("no extras");
        }
    }

    /**
     * The parent fragment, or else the activity, must implement FragmentGateHost, or the cast
     * throws ClassCastException.
     */
    private void makeCallbackToDirectParent(String ident, Fragment  fragment) {

        FragmentGateHost fragmentGateHost;
        // a parent fragment, if present, is the gate host
        if (getParentFragment() != null) {
            fragmentGateHost = (FragmentGateHost) getParentFragment();
        } else { // otw assume host activ wants to deal with it..

            fragmentGateHost = (FragmentGateHost) getActivity();
        }
        // Only the activity can be null here, when the fragment is detached; in that case the
        // callback is dropped.
        if (fragmentGateHost != null) {
            fragmentGateHost.fragmentGateConditionSatisfied(ident, fragment);
        }
    }

    public interface LoginFragmentHost {
        void showSocialLogin(Runnable runOnSuccessfulLogin);
    }

    /**
     * Optional on the host activity: onEvent calls it after a Facebook connection when the
     * activity implements it.
     */
    public interface LoginFragmentCallbacks {
        void socialConnectSuccess();
    }

    /**
     * Serialized into the arguments by newInstance and mapped to a fragment instance in
     * makeSuccessfulLoginCallback.
     */
    public enum FragmentIdent {
       NONE,
       MY_CHECK_INS
    }

    /**
     * Set this before the Facebook connection event arrives; the runnable is not kept across
     * fragment recreation.
     */
    public void runOnSuccessfulLogin(Runnable runnable) {
        mRunOnSuccessfulLogin = runnable;
    }
}
