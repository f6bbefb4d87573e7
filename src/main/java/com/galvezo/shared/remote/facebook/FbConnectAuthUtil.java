/*
 * Drives a Facebook SDK session from login through to posting a feed entry, and reports outcomes
 * through one optional Callback. startFacebookAuth creates a fresh Session, attaches a state
 * listener and opens it for read. That listener turns later state changes into COMPLETED or ERROR
 * results, and errors also clear the stored Facebook id and name. openSessionForWrite records the
 * post parameters and a pending flag, makes sure an account is associated and the session is open,
 * and then checkPermissions either requests publish_actions or calls publish. The host activity
 * must forward its activity results to onActivityResultDelegate so that login and permission
 * requests can finish.
 */
package com.galvezo.shared.remote.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ActivityBase;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FbConnectAuthUtil {

    /**
     * Outcome passed to Callback.onFacebookResult; ERROR results always come with a null session.
     */
    public enum FbAuthResult{ERROR, COMPLETED, CANCELLED }
    public interface Callback{
        public void onFacebookResult(FbAuthResult result, Session session);
    }

    private String FRAGMENT_TAG_LOADING_DIALOG;
    /**
     * Single listener slot; openSessionForWrite overwrites it with its own callback when no
     * account is associated, replacing whatever setCallback installed.
     */
    private Callback mCallback;
    /**
     * Replaced on every startFacebookAuth, and also set by the openActiveSession callback in
     * openSessionForWrite once that session opens.
     */
    private Session mFbSession;
    private Bundle pendingParams;
    /**
     * Set at the start of every openSessionForWrite call and cleared, with pendingParams, only
     * after a successful post. While it is true, an OPENED transition with no callback set, or an
     * initial OPENED_TOKEN_UPDATED state, re-enters openSessionForWrite with pendingParams.
     */
    private boolean pendingPublishReauthorization = false;

    public void setCallback(Callback listener){
        mCallback = listener;
    }

    public void removeCallback(){
        mCallback = null;
    }

    /**
     * If this object has no session, for example after being recreated, a new session is started
     * first so that onActivityResult has a session to deliver to. The result then goes to that new
     * session.
     */
    public void onActivityResultDelegate(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        XLog.d();
        if(mFbSession == null){
            XLog.d("fb Session is null - helper has been recreated - restart session auth (initial state may have changed)");
            startFacebookAuth(currentActivity);
        }
        mFbSession.onActivityResult(currentActivity, requestCode, resultCode, data);
    }

    /**
     * Asks for the email and user_likes read permissions with the SDK's default request code, so
     * the result comes back through onActivityResultDelegate.
     */
    private void openSessionForRead(Activity activity, Session session) {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity);
        String[] readPermissions = new String[]{"email", "user_likes"};
        openRequest.setPermissions(readPermissions);
        // use default REQUEST code
        session.openForRead(openRequest);
    }

    /**
     * Entry point for a share, with three paths. With no associated account it shows the
     * association dialog and installs a callback that runs checkPermissions on COMPLETED. With an
     * open session it checks permissions at once. Otherwise it opens the active session, allowing
     * login UI, and continues only when that session reports an opened state.
     */
    public void openSessionForWrite(final FragmentActivity activity, final Bundle params) {
        pendingPublishReauthorization = true;
        pendingParams = params;

        if(FbConnectHelper.hasUserAssociatedFbAccount() == false){
            // The cast requires the activity to be an ActivityBase; any other FragmentActivity
            // throws ClassCastException here.
            FbConnectHelper fbConnectHelper = ((ActivityBase)activity).getFbConnectHelper();
            mCallback = new Callback(){
                @Override
                public void onFacebookResult(FbAuthResult result, Session session) {
                    if(result == FbAuthResult.COMPLETED){
                        checkPermissions(activity, params);
                    }
                }
            };
            fbConnectHelper.showAssociateFacebookDialog(R.string.facebook_default_prompt_text);
        }else{
            if(mFbSession != null && mFbSession.isOpened()){
                checkPermissions(activity, params);
            }else{
                Session.openActiveSession(activity, true, new Session.StatusCallback() {
                    @Override
                    public void call(final Session session, final SessionState state, final Exception exception) {
                        if (state.isOpened()) {
                            // Adopting the opened session makes checkPermissions and publish use
                            // it.
                            mFbSession = session;
                            checkPermissions(activity, params);
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires an open mFbSession. If publish_actions is missing, it asks for it and returns. The
     * share is retried on the token update, by the open callback of openSessionForWrite or by the
     * callback told COMPLETED.
     */
    private void checkPermissions(Activity activity, Bundle params){
        List<String> writePermissions = Arrays.asList("publish_actions");
        List<String> permissions = mFbSession.getPermissions();
        // Example: granted permissions [email, user_likes] lack publish_actions, so publish
        // permission is requested instead of posting.
        if (!isSubsetOf(writePermissions, permissions)) {

            // The listener is attached before the request, so the state change that follows a
            // grant reaches the listener.
            attachSessionStateChangeCallback(activity, mFbSession);

            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, writePermissions);
            mFbSession.requestNewPublishPermissions(newPermissionsRequest);
            return;
        }else{
            publish(activity, params);
        }
    }

    /**
     * Shows a progress dialog, then sends postParams to the me/feed graph path with HTTP POST on a
     * RequestAsyncTask. The context must be a FragmentActivity because of the fragment manager
     * cast.
     */
    private void publish(final Context context, Bundle postParams) {
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        final DialogProgressFragment progressDialog = DialogProgressFragment.newInstance(null, "Sharing...");
        progressDialog.show(fm, FRAGMENT_TAG_LOADING_DIALOG);

        // The dialog is dismissed either way. An error shows its message in a short toast and
        // leaves the share pending, while success clears the pending state and shows a long toast.
        Request.Callback callback= new Request.Callback() {
            public void onCompleted(Response response) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Toast.makeText(context, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    pendingParams = null;
                    pendingPublishReauthorization = false;
                    Toast.makeText(context, "Shared", Toast.LENGTH_LONG).show();
                }
            }
        };

        Request request = new Request(mFbSession, "me/feed", postParams,
                HttpMethod.POST, callback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    /**
     * Always builds a new Session for the activity and branches on its starting state. CREATED and
     * CREATED_TOKEN_LOADED attach the listener and open for read, and OPENING only attaches the
     * listener. OPENED only logs, OPENED_TOKEN_UPDATED resumes a pending share, and both closed
     * states report ERROR.
     */
    public void startFacebookAuth(Activity activity) {
        mFbSession = new Session(activity);

        SessionState state = mFbSession.getState();
        switch (state) {
            case CREATED:
                XLog.d("CREATED");
                attachSessionStateChangeCallback(activity, mFbSession);
                openSessionForRead(activity, mFbSession);
                break;

            case CREATED_TOKEN_LOADED:
                XLog.d("CREATED_TOKEN_LOADED");
                attachSessionStateChangeCallback(activity, mFbSession);
                openSessionForRead(activity, mFbSession);
                break;

            case OPENING:
                XLog.d("OPENING");
                attachSessionStateChangeCallback(activity, mFbSession);
                break;

            case OPENED:
                XLog.w("OPENED - should prob not be getting this as the first state?");
                break;

            case OPENED_TOKEN_UPDATED:
                XLog.w("OPENED_TOKEN_UPDATED - should prob not be getting this as the first state?");
                if(pendingPublishReauthorization){
                    openSessionForWrite((FragmentActivity) activity, pendingParams);
                }
                break;

            case CLOSED_LOGIN_FAILED:
                XLog.w("CLOSED_LOGIN_FAILED - should prob not be getting this as the first state?");
                notifyCallbackOfAuthError();
                break;

            case CLOSED:
                XLog.w("CLOSED - should prob not be getting this as the first state?");
                notifyCallbackOfAuthError();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a listener that maps later session transitions to results and adds it to the session.
     * CREATED and CREATED_TOKEN_LOADED throw RuntimeException because they are only starting
     * states. OPENING is ignored, OPENED and OPENED_TOKEN_UPDATED report COMPLETED, and both
     * closed states go through notifyCallbackOfAuthError.
     */
    private void attachSessionStateChangeCallback(final Activity activity, Session session){

        // add session state callback for open request
        Session.StatusCallback  statusCallback = new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                switch (state) {
                    case CREATED:
                        XLog.w("xCREATED - should not be getting this as a callback as this is an initial state");
                        throw new RuntimeException("Should not get here:" + state.name());

                    case CREATED_TOKEN_LOADED:
                        XLog.w("xCREATED_TOKEN_LOADED - should not be getting this as a callback as this is an initial state");
                        throw new RuntimeException("Should not get here:" + state.name());

                    case OPENING:
                        XLog.d("xOPENING - do nothing");
                        break;

                    case OPENED:
                        XLog.d("xOPENED");
                        if(mCallback != null){
                            mCallback.onFacebookResult(FbAuthResult.COMPLETED, session);
                        // Otherwise continues a share that was started before the user logged in;
                        // a callback set with a share pending continues the share itself.
                        } else if(pendingPublishReauthorization){
                            openSessionForWrite((FragmentActivity) activity, pendingParams);
                        }

                        break;

                    case OPENED_TOKEN_UPDATED:
                        XLog.d("xOPENED_TOKEN_UPDATED");

                        // Unlike OPENED, this case never resumes a pending share when mCallback is
                        // null.
                        if(mCallback != null){
                            mCallback.onFacebookResult(FbAuthResult.COMPLETED, session);
                        }
                        break;

                    case CLOSED_LOGIN_FAILED:
                        XLog.w("xCLOSED_LOGIN_FAILED");
                        notifyCallbackOfAuthError();
                        break;

                    case CLOSED:
                        XLog.d("xCLOSED");
                        notifyCallbackOfAuthError();
                        break;

                    default:
                        break;
                }
            }
        };

        session.addCallback(statusCallback);
    }

    /**
     * Returns false at the first element of subset missing from superset; an empty subset returns
     * true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The preferences are cleared even when no callback is set; the callback then receives ERROR
     * with a null session.
     */
    private void notifyCallbackOfAuthError() {
        removeAllFbPrefs();
        if(mCallback != null){
            mCallback.onFacebookResult(FbAuthResult.ERROR, null);
        }
    }

    /**
     * Removes only PRE_FB_ID and PRE_FB_NAME; the AUTH_ID, AUTH_TOKEN and HasLikes entries written
     * by saveNewCredsAfterFbAuth stay.
     */
    public static void removeAllFbPrefs(){
        SharedPreferencesUtil.remove("PRE_FB_ID");
        SharedPreferencesUtil.remove("PRE_FB_NAME");
    }
}
