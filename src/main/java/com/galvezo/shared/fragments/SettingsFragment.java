/*
 * Runs the settings screen. It shows the app name and version, and shows the Facebook-connect
 * group and the account/logout group according to the account state. It also starts the terms
 * page, the feedback email and the Facebook dialog. The fragment stays registered with the event
 * bus from onViewCreated until onDestroyView, and it re-checks which groups to show on each
 * Facebook connect or disconnect event. Logout shows a blocking progress dialog, and the logout
 * callbacks or onDestroyView dismiss it.
 */
package com.galvezo.shared.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.UrlActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends FragmentAnimHack implements View.OnClickListener {

    public static final String TERMS_URL = "http://www.terms-host.example/resource/mobile/static/iphone-terms.html";
    private View mFbGroup;
    private View mFbButton;
    private View mAccountGroup;
    private TextView mAppVersion;
    private TextView mLogOutBtn;
    private View mTerms;
    private View mFeedbackBtn;
    private ProgressDialog mLoggingOutDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFbGroup = view.findViewById(R.id.settings_fb_group);
        mFbButton = view.findViewById(R.id.settings_fb_connect);
        mAccountGroup = view.findViewById(R.id.settings_account_group);
        mLogOutBtn = (TextView) view.findViewById(R.id.settings_logout);
        mAppVersion = (TextView) view.findViewById(R.id.settings_galvezo_version_heading);
        mTerms = view.findViewById(R.id.settings_tandcs);
        mFeedbackBtn = view.findViewById(R.id.settings_feedback);
        showAndHideAccountButtons();
        setAppNameAndVersion();
        mFbButton.setOnClickListener(this);
        mLogOutBtn.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The logout callbacks skip the dialog once the fragment is gone, so it goes with the view.
        if (mLoggingOutDialog != null && mLoggingOutDialog.isShowing()) {
            mLoggingOutDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void setAppNameAndVersion() {
        // The same version build number is also put into the subject of the feedback email.
        String versionName = getString(R.string.app_name) + " " + WebApiClient.getVersionBuildNum();
        mAppVersion.setText(versionName);

        String logOutButtonText = "Logout of " + getString(R.string.app_name);
        mLogOutBtn.setText(logOutButtonText);
    }

    /**
     * Reads the account state again on every call, so it is safe to call repeatedly from the bus
     * events and after logout.
     */
    private void showAndHideAccountButtons() {
        if (FbConnectHelper.hasUserAssociatedFbAccount()) {
            mFbGroup.setVisibility(View.GONE);
        } else {
            mFbGroup.setVisibility(View.VISIBLE);
        }

        if (AccountHelper.isConnectedWithFullAccount()) {
            // Only show the log out button for a full account
            mAccountGroup.setVisibility(View.VISIBLE);
        } else {
            mAccountGroup.setVisibility(View.GONE);
        }
    }

    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        showAndHideAccountButtons();
    }

    public void onEvent(FbConnectHelper.EventFacebookDisconnected dcEvent) {
        showAndHideAccountButtons();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.settings_fb_connect) {
            fbConnectPressed();
        } else if (view.getId() == R.id.settings_logout) {
            logoutPressed();
        } else if (view.getId() == R.id.settings_tandcs) {
            showTerms();
        } else if (view.getId() == R.id.settings_feedback) {
            sendFeedbackEmail();
        }
    }

    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // The target comes from a string resource parsed as a URI and opened with ACTION_VIEW. If
        // no installed app handles it, startActivity throws ActivityNotFoundException.
        emailIntent.setData(Uri.parse(getString(R.string.feedback_email_address)));
        emailIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                "Feedback for " + getResources().getString(R.string.app_name) + " Android version "
                        + WebApiClient.getVersionBuildNum());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        startActivity(emailIntent);
    }

    private void showTerms() {
        startActivity(UrlActivity.getIntent(getActivity(), TERMS_URL));
    }

    /**
     * Requires the hosting activity to implement FbConnectHelper.FacebookHelperHost. The outcome
     * comes back as a bus event, which updates the visible groups.
     */
    private void fbConnectPressed() {
        ((FbConnectHelper.FacebookHelperHost) getActivity()).getFbConnectHelper()
                .showAssociateFacebookDialog(R.string.facebook_default_prompt_text);
    }

    private void logoutPressed() {
        XLog.d();
        // The dialog cannot be cancelled. It is dismissed by the callbacks below while the
        // fragment is added, else when its view is destroyed.
        mLoggingOutDialog = ProgressDialog.show(getActivity(), "Logging out", "Please wait", true,
                false);
        AccountHelper authWebEndpoint = new AccountHelper();
        authWebEndpoint.logoutAll(new AccountHelper.LogoutCallback() {
            @Override
            public void failed(String mesg) {
                XLog.d();
                // The toast uses the application context so it still shows once the fragment's
                // activity is gone, but it is only shown while the fragment is visible.
                if (isVisible()) {
                    Toast.makeText(ApplicationBase.getAppContext(), mesg, Toast.LENGTH_LONG).show();
                }
                if (isAdded()) {
                    mLoggingOutDialog.dismiss();
                }
            }

            @Override
            public void success() {
                XLog.d();
                // After a successful logout the account state is read again, so the full-account
                // check can now hide the logout group.
                if (isAdded()) {
                    mLoggingOutDialog.dismiss();
                    showAndHideAccountButtons();
                }
            }
        });
    }

}
