/*
 * Runs the startup sequence behind the splash layout and then opens the main navigation screen. A
 * delayed step one checks for stored auth params. Without them it fetches new ones from the
 * server. With them it starts step two while a parallel likes call records whether the user has
 * likes. Steps two to four then run in order: a Google Play Services check, moving a stored
 * Facebook token into an SDK session, and sending Facebook friends if that is still needed.
 * Failures show dialogs whose buttons reenter the chain, and startMainApp proceeds only once both
 * completion flags are set.
 */
package com.galvezo.legacy.library.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthApplicationCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserFriendsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserHasLikesCall;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends LegacyBaseActivity {

    private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1000;

    /**
     * Set once the splash layout is inflated, so the several steps that call showBackgroundUi set
     * the content view only one time.
     */
    private boolean mIsBackgroundUiSet;

    /**
     * used to track if both calls have been completed. we make the UserHasLikesCall alongside
     * the other steps, and the main app is only started once both have finished.
     * therefore we have two flags.
     */
    private boolean hasLikesCallCompleted = false;
    /**
     * allCallsCompleted is set only at the end of step four, either directly or after the friend
     * upload returns a response.
     */
    private boolean allCallsCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On releases older than Ice Cream Sandwich the support action bar is hidden here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSupportActionBar().hide();
        }

        showBackgroundUi();

        /** start the auth check after a short delay */
        Handler handler = new Handler();
        // postDelayed runs step one on this activity's main thread 500 ms after onCreate, after
        // the layout above has been set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doStepOneAuthCheck();
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void getElements() {

    }

    private void showBackgroundUi() {
        if (!mIsBackgroundUiSet) {
            mIsBackgroundUiSet = true;
            setContentView(R.layout.activity_splash);
        }
    }


    /**
     * With no stored auth params the likes call is skipped: any saved HasLikes value is cleared
     * and its flag is set at once, so only the auth chain gates startMainApp. With params, step
     * two starts before the likes call. If step two runs through to startMainApp synchronously,
     * hasLikesCallCompleted is still false, so nothing starts until the likes callback calls
     * startMainApp again.
     */
    private void doStepOneAuthCheck() {
        if (!AccountHelper.hasAuthParams()) {
            showBackgroundUi();
            getAuthDetailsFromRemote();
            SharedPreferencesUtil.remove("HasLikes");
            hasLikesCallCompleted = true;
        } else {
            doStepTwoGooglePlayServicesCheck();
            UserHasLikesCall.doAsyncGet(AppController.getInstance().getGroupId(), new WebApiResponseTaskListener<Integer>() {
                @Override
                public void onLoadComplete(Integer taskId, Integer response) {
                    // A response of 3 stores HasLikes as true and 0 stores false. A null response
                    // keeps the earlier stored value but still counts the call as completed.
                    if (response != null) {
                        SharedPreferencesUtil.savePreferences("HasLikes",
                                Boolean.valueOf(response > 0));
                    }
                    hasLikesCallCompleted = true;
                    startMainApp();
                }
            });
        }
    }

    /**
     * Offline, it shows the no-connection dialog, whose retry reruns step one. Online, a result
     * carrying debugErrorString shows the retry dialog. Otherwise the user id and token are saved
     * before step two runs.
     */
    private void getAuthDetailsFromRemote() {
        if (CommunicationUtility.isOnline(this)) {
            AuthApplicationCall.doAsyncGet(new WebApiResponseTaskListener<AuthApplicationCall.Result>() {
                @Override
                public void onLoadComplete(Integer taskId, AuthApplicationCall.Result response) {
                    if (response.debugErrorString != null) {
                        showAuthDialogError(response.debugErrorString);
                    } else {
                        AccountHelper.saveNewAuthParams(response.userId, response.token);
                        doStepTwoGooglePlayServicesCheck();
                    }
                }
            });
        } else {
            showNoNetworkConnection();
        }
    }

    /**
     * Retry repeats only the remote auth fetch, not step one.
     */
    private void showAuthDialogError(final String debugString) {
        new AlertDialog.Builder(this)
                .setMessage("Failed to contact server. Please check your connection")
                .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAuthDetailsFromRemote();
                            }
                        }).create().show();

    }

    private void sendFeedbackEmail(String debugInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Debug info for " + WebApiClient.getURLSuffix());
        intent.putExtra(Intent.EXTRA_TEXT, debugInfo);
        startActivity(intent);
    }


    /**
     * SUCCESS moves on to step three. Any other status shows the Play Services error dialog with
     * REQUEST_CODE_GOOGLE_PLAY_SERVICES, so a resolution started from it comes back through
     * onActivityResult, and cancelling the dialog opens showNeedGooglePlayServicesDialog.
     */
    private void doStepTwoGooglePlayServicesCheck() {
        final int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (googlePlayServicesStatus) {
            case ConnectionResult.SUCCESS:
                doStepThreeFbSdkUpgrade();
                break;
            default:
                showBackgroundUi();
                GooglePlayServicesUtil
                        .getErrorDialog(googlePlayServicesStatus, this, REQUEST_CODE_GOOGLE_PLAY_SERVICES,
                                new GooglePlayServicesOnCancelListener())
                        .show();
                break;
        }
    }

    private class GooglePlayServicesOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            showNeedGooglePlayServicesDialog();
        }
    }

    /**
     * Only the Play Services request code is handled: availability is checked again, continuing to
     * step three on SUCCESS and otherwise asking for an update. Any other request code is only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_PLAY_SERVICES:
                final int googlePlayServicesStatus =
                        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                switch (googlePlayServicesStatus) {
                    case ConnectionResult.SUCCESS:
                        doStepThreeFbSdkUpgrade();
                        break;
                    default:
                        showNeedGooglePlayServicesDialog();
                        break;
                }
                break;
            default:
                XLog.w("unknown result code!");
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button: Update reruns step two,
     * which may show the error dialog again, and Quit app finishes the activity.
     */
    private void showNeedGooglePlayServicesDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Google Play Services Required")
                .setMessage("Please update Google Play Services")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doStepTwoGooglePlayServicesCheck();
                            }
                        })
                .setNegativeButton("Quit app",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }


    // Moves a stored legacy Facebook access token into an active SDK session.
    private void doStepThreeFbSdkUpgrade() {
        // The stored token is read first and removed only when no session is active, so it is
        // moved into a new session a single time. If a session is already active, the stored token
        // stays in preferences. Step four follows in every case.
        String access_token = SharedPreferencesUtil.getPreferences().getString("FB_ACCESS_TOKEN",
                null);
        Session session = Session.getActiveSession();

        if (session == null) {
            Session newSession = new Session(getApplicationContext());

            if (access_token != null) {
                SharedPreferencesUtil.remove("FB_ACCESS_TOKEN");
                AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
                newSession.open(accessToken, null);
                Session.setActiveSession(newSession);
            }
        }
        doStepFourCheckIfNeedsFbFriendUpgrade();
    }


    /**
     * Friends are uploaded only for a user with a linked Facebook account who has not sent them
     * yet. Every other user finishes the chain here by setting allCallsCompleted.
     */
    private void doStepFourCheckIfNeedsFbFriendUpgrade() {
        if (
                /** if this is an fb account */
                FbConnectHelper.hasUserAssociatedFbAccount()
                        && /** and it hasn't yet sent its fb friends */
                        !FbConnectHelper.hasUserSentFbFriendsToGalvezo()) {
            doFbFriendUpgrade();
        } else {
            allCallsCompleted = true;
            startMainApp();
        }
    }

    /**
     * A null response counts as failure and offers Retry, which repeats this upload. Any non-null
     * string finishes the chain.
     */
    private void doFbFriendUpgrade() {
        showBackgroundUi();
        UserFriendsCall.doAsyncGet(new WebApiResponseTaskListener<String>() {
            @Override
            public void onLoadComplete(Integer taskId, String response) {
                if (response == null) {
                    new AlertDialog.Builder(SplashActivity.this)
                            .setMessage("Failed to contact server. Please check your connection (Fb)")
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doFbFriendUpgrade();
                                        }
                                    }).create().show();
                } else {
                    allCallsCompleted = true;
                    startMainApp();
                }
            }
        });
    }

    /**
     * Retry restarts from step one, so the stored auth params are checked again before any fetch.
     */
    private void showNoNetworkConnection() {
        DialogUtility
                .getNoConnectionDialog(this, new DialogUtility.OnClickListener() {
                    @Override
                    public void onRetry() {
                        doStepOneAuthCheck();
                    }
                })
                .show();

    }

    /**
     * Called from both the likes callback and the end of step four, and the flag check makes
     * whichever finishes first a no-op. When both flags are set it registers for GCM if needed,
     * starts the root navigation activity with the from-splash extra, and finishes this activity
     * so Back does not return to the splash.
     */
    protected void startMainApp() {
        if (hasLikesCallCompleted && allCallsCompleted) {
            GcmHelper.regForGcmIfNeeded();

            Intent intent = new Intent(SplashActivity.this, ApplicationRootNavActivity.class);
            intent.putExtra("INTENT_EXTRA_STARTING_FROM_SPLASH",
                    true);
            startActivity(intent);
            finish();
        }
    }

}
