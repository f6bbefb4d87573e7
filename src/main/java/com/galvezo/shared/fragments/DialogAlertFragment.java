package com.galvezo.shared.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Simple alert with a title, a message and one button that closes it. The texts are kept in the
 * arguments, so the dialog comes back the same after the activity is recreated.
 */
public class DialogAlertFragment extends DialogFragment {

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_MSG = "BUNDLE_MSG";
    private static final String BUNDLE_BUTTON_TEXT = "BUNDLE_BUTTON_TEXT";

    /**
     * Use this rather than a constructor. The system recreates the fragment through its
     * no-argument constructor and reads the texts back from the arguments.
     */
    public static DialogAlertFragment newInstance(String title, String msg, String buttonText) {
        DialogAlertFragment frag = new DialogAlertFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_MSG, msg);
        args.putString(BUNDLE_BUTTON_TEXT, buttonText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener just dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(BUNDLE_TITLE))
                .setMessage(getArguments().getString(BUNDLE_MSG))
                .setPositiveButton(getArguments().getString(BUNDLE_BUTTON_TEXT), null)
                .create();
    }
}
