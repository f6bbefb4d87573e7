/*
 * Dialog that runs a Facebook log-in in two stages: FbConnectAuthUtil performs the Facebook
 * authorization, then the static nested ConnectController sends the access token to the backend
 * and reports STARTED, CONNECTED or FAILED as sticky EventBus events tagged with a random call id.
 * The fragment keeps that call id and the spinner state across recreation in saved state, and on
 * restore reads the last sticky event, so a result that arrived while no instance listened still
 * dismisses the dialog. The host activity must forward activity results through
 * onActivityResultDelegate.
 */
package com.galvezo.legacy.library.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.AssociateFacebook;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.facebook.FbConnectAuthUtil;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * DialogFragment class that manages Facebook log-in.
 */
public class FacebookDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String SAVED_STATE_SHOWING_LOADING = "SAVED_STATE_SHOWING_LOADING";
    private static final String SAVED_STATE_CONNECT_CONTROLLER_OP_ID = "SAVED_STATE_CONNECT_CONTROLLER_OP_ID";
    private static final String BUNDLE_KEY_CUSTOM_TXT = "BUNDLE_KEY_CUSTOM_TXT";
    private static final String BUNDLE_KEY_CONNECT_IDENT = "BUNDLE_KEY_CONNECT_IDENT";

    private ProgressBar mConnectingSpinner; // spinner shown after user clicks login button
    private Button mButtonConnect; // login button

    private TextView mText;

    /**
     * Its callback is bound in onAttach and removed in onDetach, tying auth results to the
     * fragment's attached period.
     */
    private FbConnectAuthUtil mFbConnectAuthUtil = new FbConnectAuthUtil();
    /**
     * Call id returned by ConnectController.start; null until Facebook auth completes, and
     * restored from saved state so a recreated dialog still recognises its own StateChangeEvents.
     */
    private String mConnectControllerOperationId;

    /**
     * Returns a new instance of FacebookDialogFragment.
     *
     * @param customTxtId the id for custom text to be displayed in the dialog
     */
    public static FacebookDialogFragment newInstance(int customTxtId, String connectRequestSrc) {
        FacebookDialogFragment fragment = new FacebookDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_CUSTOM_TXT, customTxtId);
        // A null source is not stored, so the COMPLETED branch later reads null from the arguments
        // and passes null to ConnectController.start.
        if (connectRequestSrc != null) {
            args.putString(BUNDLE_KEY_CONNECT_IDENT, connectRequestSrc);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFbConnectAuthUtil.setCallback(new FbAuthUtilCallback());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // this allows us to see a translucent window
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
        }

        View view = inflater.inflate(R.layout.facebook_dialog_fragment, container, false);
        FontUtil.overrideFonts(view);

        getViewHandles(view);
        setFonts();
        setCLickListeners();

        // The text resource is required: newInstance always stores it, but a fragment built any
        // other way throws here. The string is parsed as HTML before display.
        if (getArguments().containsKey(BUNDLE_KEY_CUSTOM_TXT)) {
            mText.setText(Html.fromHtml(getString(getArguments().getInt(BUNDLE_KEY_CUSTOM_TXT))));
        } else {
            throw new RuntimeException("need to set:" + BUNDLE_KEY_CUSTOM_TXT);
        }

        // Restoring state runs before the EventBus registration below, so a sticky result found by
        // checkForOldConnectResult is handled, and may dismiss the dialog, before live events
        // arrive.
        onLoadInstanceState(savedInstanceState);

        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; events posted while no view exists are seen
        // only through the sticky lookup on the next restore.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFbConnectAuthUtil.removeCallback();
    }


    private void onLoadInstanceState(Bundle inState) {
        if (inState != null) {
            final boolean wasVisible = inState.getBoolean(SAVED_STATE_SHOWING_LOADING, false);
            if (wasVisible) {
                showLoading();
            }

            if (inState.containsKey(SAVED_STATE_CONNECT_CONTROLLER_OP_ID)) {
                mConnectControllerOperationId = inState.getString(SAVED_STATE_CONNECT_CONTROLLER_OP_ID);
                checkForOldConnectResult();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Spinner visibility is saved as the loading flag, so a dialog recreated during the
        // Facebook round trip shows the connecting state again.
        outState.putBoolean(SAVED_STATE_SHOWING_LOADING, mConnectingSpinner.getVisibility() == View.VISIBLE);
        if (mConnectControllerOperationId != null) {
            outState.putString(SAVED_STATE_CONNECT_CONTROLLER_OP_ID, mConnectControllerOperationId);
        }
    }

    /**
     * since our login process might be done across a few different Fragment lifecycles (e.g., if
     * FB intent calls up an Activity and then we come back), we'll show the spinner for the entire
     * process
     */
    public void showLoading() {
        // Render the "loading" UI and then wait for response.
        mButtonConnect.setEnabled(false);
        mButtonConnect.setText(getString(R.string.facebook_connecting));
        mButtonConnect.setVisibility(View.INVISIBLE);
        mConnectingSpinner.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Re-set the UI state to default.
        mButtonConnect.setEnabled(true);
        mButtonConnect.setText(getString(R.string.facebook_connect_btn));
    }

    private void setFonts() {
    }

    private void setCLickListeners() {
        mButtonConnect.setOnClickListener(this);
    }

    private void getViewHandles(View view) {
        mConnectingSpinner = (ProgressBar) view.findViewById(R.id.facebook_dialog_connecting_spinner);
        mButtonConnect = (Button) view.findViewById(R.id.facebook_dialog_button_connect);
        mText = (TextView) view.findViewById(R.id.facebook_dialog_text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.facebook_dialog_button_connect) {
            // The spinner is shown before auth starts and stays up until a result dismisses the
            // dialog.
            showLoading();
            authWithFb();
        }
    }

    private void authWithFb() {
        mFbConnectAuthUtil.startFacebookAuth(getActivity());
    }

    /**
     * Auth was started with the host activity, so the Facebook result arrives in that activity's
     * onActivityResult and must be passed here to complete.
     */
    public void onActivityResultDelegate(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        mFbConnectAuthUtil.onActivityResultDelegate(currentActivity, requestCode, resultCode, data);
    }

    // handle state changes posted by ConnectController
    public void onEvent(ConnectController.StateChangeEvent event) {
        XLog.d();
        handleEvent(event);
    }

    private void handleEvent(ConnectController.StateChangeEvent event) {
        // Only events whose callId equals the stored id are handled; while that id is null, equals
        // returns false and every event is ignored. STARTED matches no case, so the spinner simply
        // stays visible.
        if (event.callId.equals(mConnectControllerOperationId)) {
            XLog.d("handling event");
            switch (event.newState) {
                case NOT_STARTED:
                    XLog.w("shouldnt get here");
                    break;
                case CONNECTED:
                    XLog.d("fb connect success before fragment was recreated - dismiss");
                    dismiss();
                    break;
                case FAILED:
                    XLog.d("fb connect failed before fragment was recreated - dismiss");
                    dismiss();
                    // dismiss runs first; the toast is shown only if the fragment still has an
                    // activity to supply a Context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Failed to connect to Facebook!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            XLog.d("ignoring event " + event.callId + "!=" + mConnectControllerOperationId);
        }
    }

    private void checkForOldConnectResult() {
        XLog.d();
        // EventBus keeps only the last sticky StateChangeEvent, so this finds a CONNECTED or
        // FAILED result posted after the previous instance unregistered; an event for another call
        // id is ignored by handleEvent.
        ConnectController.StateChangeEvent oldState = EventBus.getDefault().getStickyEvent(ConnectController.StateChangeEvent.class);
        if (oldState != null) {
            handleEvent(oldState);
        }
    }

    // -----------------------------------------------------
    // ----------------- inner classes ---------------------
    // -----------------------------------------------------

    private class FbAuthUtilCallback implements FbConnectAuthUtil.Callback {

        @Override
        public void onFacebookResult(final FbConnectAuthUtil.FbAuthResult fbResult, final Session session) {
            // The result is reposted to the main looper so dismiss, Toast and the
            // ConnectController start always run on the UI thread, whatever thread calls back.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onResultUiThread(fbResult, session);
                }
            });
        }

        private void onResultUiThread(final FbConnectAuthUtil.FbAuthResult fbResult, final Session session) {
            XLog.d(fbResult);
            switch (fbResult) {
                case CANCELLED:
                    // Both failure paths check getActivity because the posted runnable may run
                    // after the fragment is detached; in that case nothing is dismissed or shown.
                    if (getActivity() != null) {
                        dismiss();
                        Toast.makeText(getActivity(), "Facebook action cancelled", Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    if (getActivity() != null) {
                        dismiss();
                        Toast.makeText(getActivity(), "Facebook authorization error", Toast.LENGTH_LONG).show();
                    }
                    break;
                case COMPLETED:

                    // The source comes from the arguments, and the returned call id is stored so
                    // later StateChangeEvents from this controller match in handleEvent; the
                    // dialog stays open until CONNECTED or FAILED arrives.
                    String connectSource = null;
                    if (getArguments() != null) {
                        connectSource = getArguments().getString(BUNDLE_KEY_CONNECT_IDENT);
                    }

                    mConnectControllerOperationId = new ConnectController().start(session, connectSource);
                    break;
                default:
                    // Any FbAuthResult other than the three handled values throws.
                    throw new RuntimeException("case not accounted for:" + fbResult);
            }
        }
    }

    // this class is designed to be re-created without issue if the user closes the dialog before
    // we get the response from the backend
    static private class ConnectController {

        public enum State {
            NOT_STARTED,
            STARTED,
            CONNECTED,
            FAILED
        }

        /**
         * Carries the call id so each dialog instance can tell updates for its own request from
         * those of any other request.
         */
        protected static class StateChangeEvent {
            public final State newState;
            public final String callId;

            public StateChangeEvent(String callId, State newState) {
                this.newState = newState;
                this.callId = callId;
            }
        }

        /**
         * Both are set by start and read later in onPostExecute; start runs once per controller,
         * since a new controller is built for each completed auth.
         */
        private String mCallId;
        private String mConnectRequestSrc;

        /**
         * @param connectRequestSrc an identifier for this request to ConnectWithFb
         * @return the State Change CallId
         */
        public String start(final Session session, String connectRequestSrc) {
            mConnectRequestSrc = connectRequestSrc;
            // A fresh UUID per request; STARTED is posted sticky before the backend call begins,
            // replacing any earlier sticky StateChangeEvent.
            mCallId = UUID.randomUUID().toString();

            EventBus.getDefault().postSticky(new StateChangeEvent(mCallId, State.STARTED));

            doGalvezoAuthCall(session);
            return mCallId;
        }

        private void doGalvezoAuthCall(final Session session) {
            AsyncTask<Void, Void, AssociateFacebook> galvezoAuthTask = new AsyncTask<Void, Void, AssociateFacebook>() {
                @Override
                protected AssociateFacebook doInBackground(Void... params) {
                    // Runs off the main thread and sends the session's Facebook access token to
                    // the backend; a null result is treated as failure in onPostExecute.
                    return WebApiClient.associateFacebookWithGalvezo(session.getAccessToken());
                }

                @Override
                protected void onPostExecute(AssociateFacebook associatedFb) {
                    if (associatedFb == null) {
                        XLog.w("associated with galvezo failed");
                        EventBus.getDefault().postSticky(new StateChangeEvent(mCallId, State.FAILED));
                    } else {
                        // Credentials are saved first, with likes > 0 passed as a flag (3 likes
                        // gives true, 0 gives false). Then a non-sticky connected event carrying
                        // the request source is posted, and only after that the sticky CONNECTED
                        // state that dismisses the dialog.
                        FbConnectHelper.saveNewCredsAfterFbAuth(
                                associatedFb.facebookId,
                                associatedFb.userName,
                                associatedFb.galvezoId,
                                associatedFb.galvezoToken,
                                associatedFb.likes > 0);
                        XLog.v("FB account linked!");
                        EventBus.getDefault().post(new FbConnectHelper.EventFacebookConnected(mConnectRequestSrc));
                        EventBus.getDefault().postSticky(new StateChangeEvent(mCallId, State.CONNECTED));

                        // register for GCM again now that the account is linked
                        GcmHelper.regForGcmIfNeeded();
                    }
                }
            };

            galvezoAuthTask.execute();
        }
    }
}
