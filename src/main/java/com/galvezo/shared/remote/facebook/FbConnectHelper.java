/*
 * Keeps the Facebook account link for one activity. Static methods read and write the linked
 * Facebook and app credentials in shared preferences. Instance methods show, look up and dismiss
 * the account association dialog under one fixed fragment tag. Because the dialog is looked up by
 * that tag, a dialog restored after activity recreation is reused instead of duplicated, and
 * activity results are routed to it. Two event classes carry connect and disconnect notices.
 */
package com.galvezo.shared.remote.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fragments.FacebookDialogFragment;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.util.XLog;

public class FbConnectHelper {

    private static final String FRAGMENT_TAG_FACEBOOK_DIALOG = "FRAGMENT_TAG_FACEBOOK_DIALOG";
    /**
     * Holds the fragment manager that hosts the dialog; fixed for the helper's lifetime.
     */
    private final FragmentActivity mActivity;

    /**
     * An account counts as associated only when both PRE_FB_ID and AUTH_ID are stored.
     * removeAllFbPrefs drops PRE_FB_ID, so after an auth error this returns false even though
     * AUTH_ID remains.
     */
    public static boolean hasUserAssociatedFbAccount(){
        SharedPreferences sharedPref = SharedPreferencesUtil.getPreferences();
        String fbId = sharedPref.getString("PRE_FB_ID", null);
        String authId = sharedPref.getString("AUTH_ID", null);
        return fbId != null && authId != null;
    }

    /**
     * Tests only whether the key exists, not what value it holds.
     */
    public static boolean hasUserSentFbFriendsToGalvezo(){
        SharedPreferences sharedPref = SharedPreferencesUtil.getPreferences();
        return sharedPref.contains("PREF_GALVEZO_FRIENDS_RAW_JSON");
    }

    public static String getFbId() {
        SharedPreferences sharedPref = SharedPreferencesUtil.getPreferences(ApplicationBase.getAppContext());
        return sharedPref.getString("PRE_FB_ID", null);
    }

    /**
     * Writes five separate entries one after another, with hasLikes stored as a Boolean object.
     */
    public static void saveNewCredsAfterFbAuth(String fbId, String fbName, String authId, String authToken, boolean hasLikes) {
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "PRE_FB_ID", fbId);
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "PRE_FB_NAME", fbName);
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "AUTH_ID", authId);
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "AUTH_TOKEN", authToken);
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "HasLikes", Boolean.valueOf(hasLikes));
    }

    /**
     * Delegates to FbConnectAuthUtil.removeAllFbPrefs, so only the Facebook id and name are
     * removed.
     */
    public static void removeFbCreds() {
        FbConnectAuthUtil.removeAllFbPrefs();
    }

    /**
     * Implemented by activities so that code holding one can reach its helper, as
     * openSessionForWrite does through ActivityBase.
     */
    public interface FacebookHelperHost{
        public FbConnectHelper getFbConnectHelper();
    }

    public FbConnectHelper(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Forwards an activity result to the dialog found by tag. When no dialog is present, the
     * result is only logged as a warning and dropped.
     */
    public void onActivityResultDelegate(Activity activity, int requestCode, int resultCode, Intent data) {
        Fragment fbDialog = getFbDialogFragmentIfPresent();
        if(fbDialog == null){
            XLog.w("Something may have gone wrong here - this delegate method should only be made when returning from the fb handled login activiy - this process will only have been accessed from a visible FbDialogFragment. Has the activity been restarted and something has gone wrong with reinstating the fragment?");
        }else{
            FacebookDialogFragment fbDialogFragment = (FacebookDialogFragment)fbDialog;
            fbDialogFragment.onActivityResultDelegate(activity, requestCode, resultCode, data);
        }
    }

    private Fragment getFbDialogFragmentIfPresent() {
        return mActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_FACEBOOK_DIALOG);
    }

    public void showAssociateFacebookDialog(int customCopyResID) {
        showAssociateFacebookDialog(customCopyResID, null);
    }

    /**
     * Only logs when a fragment with the tag already exists, so repeated calls or a dialog
     * restored by recreation never stack a second dialog. customIdentifyingInfo may be null, since
     * the one-argument overload passes null.
     */
    public void showAssociateFacebookDialog(int customCopyResID, String customIdentifyingInfo) {
        Fragment fbDialogFragment = getFbDialogFragmentIfPresent();
        if(fbDialogFragment != null){
            XLog.d("FbDialog already vis - probably has been reinstated on activity recreation");
        }else{
            FacebookDialogFragment dialog = FacebookDialogFragment.newInstance(customCopyResID, customIdentifyingInfo);
            dialog.show(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_FACEBOOK_DIALOG);
        }
    }

    public void dismissFacebookDialog() {
        // The cast assumes that any fragment under this tag is a FacebookDialogFragment.
        final FacebookDialogFragment facebookDialog = (FacebookDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_FACEBOOK_DIALOG);
        // Dismisses only a dialog that is visible and still attached to an activity; otherwise
        // nothing happens.
        if(facebookDialog != null && facebookDialog.isVisible() && facebookDialog.getActivity() != null){
            facebookDialog.dismiss();
        }
    }

    /**
     * Carries connectRequestSrc, which is set once at construction and never changed.
     */
    public static class EventFacebookConnected{
        public final String connectRequestSrc;
        public EventFacebookConnected(String connectRequestSrc){
            this.connectRequestSrc = connectRequestSrc;
        }
    }

    public static class EventFacebookDisconnected{}
}
