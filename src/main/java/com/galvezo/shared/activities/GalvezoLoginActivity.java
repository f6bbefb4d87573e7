/*
 * Lets the user log in with an email and password through a RoboSpice request. A click on the
 * login button validates the form, shows a progress dialog and sends the login call under a new
 * random request id. That id is kept in instance state, so after a restart onStart can reattach a
 * listener to a request still running or ask the cache for its result. The listener clears the id,
 * dismisses the progress dialog, and either finishes the activity or shows an error dialog. The
 * spice manager is started in onStart before listeners are hooked up, and stopped in onStop.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogAlertFragment;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoLoginCall;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.UUID;

public class GalvezoLoginActivity extends ActivityBase implements DialogProgressFragment.FragmentDialogCancelListener {

    private static final String FRAGMENT_TAG_LOGIN_DIALOG = "FRAGMENT_TAG_LOGIN_DIALOG";
    private static final String FRAGMENT_TAG_ERROR_DIALOG = "FRAGMENT_TAG_ERROR_DIALOG";

    /**
     * Bundle key under which the request id survives activity recreation.
     */
    private static String SAVED_STATE_LOGIN_OP_ID = "SAVED_STATE_LOGIN_OP_ID";

    private TextView mEmail;
    private TextView mPassword;

    /**
     * Set when a login is sent and cleared when its result or failure is delivered; while it is
     * non-null, onStart looks the request up again.
     */
    private String mLoginRequestOpId;

    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setContentView(R.layout.activity_galvezo_login);
        mEmail = (TextView) findViewById(R.id.reg_email);
        mPassword = (TextView) findViewById(R.id.reg_password);

        if (savedInstanceState != null) {
            mLoginRequestOpId = savedInstanceState.getString(SAVED_STATE_LOGIN_OP_ID);
        }
    }

    @Override
    protected void onStart() {
        // The manager must be started before hookUpPendingRequestListeners registers listeners
        // through it.
        mSpiceManager.start(this);
        super.onStart();
        hookUpPendingRequestListeners();
    }

    @Override
    protected void onStop() {
        XLog.d();
        // The request id stays in mLoginRequestOpId, so the next onStart can pick the request up
        // again.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which tells the restored activity that nothing is pending.
        outState.putString(SAVED_STATE_LOGIN_OP_ID, mLoginRequestOpId);
    }

    /*
     * * * * * * * * * * * * * * * * * *
     * Activity Stuff
     * * * * * * * * * * * * * * * * * *
     */


    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    /*
    * * * * * * * * * * * * * * * * * *
    * Click Handler
    * * * * * * * * * * * * * * * * * *
    */

    public void onClick(View view) {
        if (view.getId() == R.id.reg_login_but) {
            if (validateForm()) {
                doLoginGet();
            }
        }
    }

    private boolean validateForm() {
        // The only email check is for an "@", so "x@" passes and "user.example" fails.
        if (!mEmail.getText().toString().contains("@")) {
            showAlertDialog("Please enter a valid email");
            return false;
        }

        if (!isPasswordValid(mPassword.getText().toString())) {
            showAlertDialog("Please enter a valid password (at least 8 characters with a mix of letters and numbers)");
            return false;
        }

        return true;
    }

    static boolean isPasswordValid(String pass) {
        // The password must not be null. "abcdefg1" passes (8 characters, a digit and a letter),
        // "abcdefgh" fails for lack of a digit, and "abc123" fails for length.
        if ((pass.length() < 8) || (pass.matches(".*[0-9].*") == false) || (pass.matches(".*[a-zA-Z].*") == false)) {
            return false;
        }
        return true;
    }

    /*
    * * * * * * * * * * * * * * * * * *
    * Login Call Flow
    * * * * * * * * * * * * * * * * * *
    */

    private void doLoginGet() {
        // The dialog appears before the request is sent, so a fast reply can still find it by tag
        // and dismiss it.
        showLoginProgressDialog();

        GalvezoLoginCall call = new GalvezoLoginCall(mEmail.getText().toString(),
                mPassword.getText().toString());
        // Each attempt gets a fresh id, and this id is the key both for re-attaching and for the
        // cache lookup.
        mLoginRequestOpId = UUID.randomUUID().toString();
        mSpiceManager.execute(call, mLoginRequestOpId, 0L, new LoginRequestListener());
    }

    private void hookUpPendingRequestListeners() {
        // Only acts when a login was sent and no result has been delivered yet.
        if (mLoginRequestOpId != null) {
            XLog.d();
            // One listener covers a request still in progress; the second asks the cache for a
            // result stored under the same key while no listener was attached.
            mSpiceManager.addListenerIfPending(GalvezoLoginCall.Result.class, mLoginRequestOpId, new LoginRequestListener());
            mSpiceManager.getFromCache(GalvezoLoginCall.Result.class, mLoginRequestOpId, 0L, new LoginRequestListener());
        }
    }

    /**
     * A new instance is created for each registration, and each one handles delivery through the
     * activity's fields and dialogs.
     */
    private class LoginRequestListener implements RequestListener<GalvezoLoginCall.Result> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A delivered result is not looked up again on the next start.
            mLoginRequestOpId = null;
            XLog.w(spiceException.getMessage());
            hideLoginProgressDialog();
            showAlertDialog("Error with login, please try again (" + spiceException.getMessage() + ")");
        }

        @Override
        public void onRequestSuccess(GalvezoLoginCall.Result result) {
            // A null result changes nothing: the id is kept and the progress dialog stays up.
            if (result != null) {
                mLoginRequestOpId = null;
                hideLoginProgressDialog();
                // Success needs both stored auth parameters and a result without its error flag;
                // anything else is reported as an error.
                if (AccountHelper.hasAuthParams() && result.isError() == false) {
                    // login successful
                    GalvezoLoginActivity.this.finish();
                } else {
                    String errorMsg = result.getErrorMsg();
                    // With no error text the message ends in "(?)"; with text such as "bad
                    // password" it ends in "(bad password)".
                    String msg = "Error with login, please try again " +
                            ((result.getErrorMsg() != null) ? "(" + errorMsg + ")" : "(?)");
                    showAlertDialog(msg);
                }
            }
        }
    }



    /*
    * * * * * * * * * * * * * * * * * *
    * Progress Dialog
    * * * * * * * * * * * * * * * * * *
    */

    private void showLoginProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogProgressFragment dialog = DialogProgressFragment.newInstance(null, "Logging in...");
        dialog.show(fm, FRAGMENT_TAG_LOGIN_DIALOG);
    }

    private void hideLoginProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Found by tag rather than by a held reference, so a dialog shown before recreation can
        // still be dismissed.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FRAGMENT_TAG_LOGIN_DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onFragmentDialogCancelled(Fragment fragment) {
        // so far we show no dialogs with cancels
    }



    /*
    * * * * * * * * * * * * * * * * * *
    * Alert Dialog
    * * * * * * * * * * * * * * * * * *
    */

    private void showAlertDialog(String msg) {
        // Any earlier error dialog is dismissed first, so only one is shown at a time.
        hideAlertDialog();

        FragmentManager fm = getSupportFragmentManager();
        DialogAlertFragment dialog = DialogAlertFragment.newInstance("Error", msg, "OK");
        dialog.show(fm, FRAGMENT_TAG_ERROR_DIALOG);
    }

    private void hideAlertDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FRAGMENT_TAG_ERROR_DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
