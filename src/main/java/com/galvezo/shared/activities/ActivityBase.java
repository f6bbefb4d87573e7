package com.galvezo.shared.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.FragmentGateHost;
import com.galvezo.shared.fragments.SocialLoginFragment;
import com.galvezo.shared.remote.controllers.LiveHuddleUpdaterAndNotifier;
import com.galvezo.shared.remote.facebook.FbConnectHelper;

/**
 * Base of the app's activities: owns the Facebook associate dialog helper, passes activity
 * results on to it, sets the app's action bar logo, keeps live huddle updates running while the
 * app is in the foreground, and shows the social login over the current screen on request.
 */
public abstract class ActivityBase extends ActionBarActivity
        implements FbConnectHelper.FacebookHelperHost, SocialLoginFragment.LoginFragmentHost, FragmentGateHost {

    private static final String FRAGMENT_TAG_SOCIAL_LOGIN = "FRAGMENT_TAG_SOCIAL_LOGIN";
    /**
     * Gate ident handed to the social login shown by showSocialLogin.
     */
    protected static final String GATE_IDENT_SOCIAL_LOGIN = "GATE_IDENT_SOCIAL_LOGIN";

    private FbConnectHelper mFbConnectHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFbConnectHelper = new FbConnectHelper(this);
        getSupportActionBar().setLogo(ApplicationBase.getInstance().getActionBarLogoResourceId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection is dropped when the app moves into the background, so it is asked for
        // again each time an activity starts; it waits until the user has a Facebook account.
        LiveHuddleUpdaterAndNotifier.getInstance().ensureUpdating();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook login started from the associate dialog reports back here.
        mFbConnectHelper.onActivityResultDelegate(this, requestCode, resultCode, data);
    }

    @Override
    public FbConnectHelper getFbConnectHelper() {
        return mFbConnectHelper;
    }

    /**
     * Shows the social login over this screen; Back closes it. The runnable runs once a Facebook
     * account is connected, and the login closes itself once the user has a full account.
     */
    @Override
    public void showSocialLogin(Runnable runOnSuccessfulLogin) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(FRAGMENT_TAG_SOCIAL_LOGIN) != null) {
            return;
        }
        SocialLoginFragment loginFragment = (SocialLoginFragment) SocialLoginFragment.newInstance(
                GATE_IDENT_SOCIAL_LOGIN, null, R.string.login_text_default_title, R.string.login_text_default);
        loginFragment.runOnSuccessfulLogin(runOnSuccessfulLogin);
        fm.beginTransaction()
                .add(android.R.id.content, loginFragment, FRAGMENT_TAG_SOCIAL_LOGIN)
                .addToBackStack(FRAGMENT_TAG_SOCIAL_LOGIN)
                .commit();
        fm.executePendingTransactions();
        // The login layout has no background of its own; it covers the screen below and keeps
        // touches from reaching it. It has no view when the account was already full.
        if (loginFragment.getView() != null) {
            loginFragment.getView().setBackgroundColor(Color.WHITE);
            loginFragment.getView().setClickable(true);
        }
    }

    @Override
    public void fragmentGateConditionSatisfied(String fragmentTag, Fragment fragment) {
        if (GATE_IDENT_SOCIAL_LOGIN.equals(fragmentTag)) {
            getSupportFragmentManager().popBackStack(FRAGMENT_TAG_SOCIAL_LOGIN, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
