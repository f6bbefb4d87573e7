package com.galvezo.shared.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Indeterminate progress dialog with an optional title and a message. It is not cancelable, so it
 * stays up until the code that showed it dismisses it by its tag.
 */
public class DialogProgressFragment extends DialogFragment {

    /**
     * Implemented by the host activity to hear about a cancel, for a dialog that was made
     * cancelable with setCancelable(true).
     */
    public interface FragmentDialogCancelListener {
        public void onFragmentDialogCancelled(Fragment fragment);
    }

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_MSG = "BUNDLE_MSG";

    /**
     * @param title null for a dialog without a title
     */
    public static DialogProgressFragment newInstance(String title, String msg) {
        DialogProgressFragment frag = new DialogProgressFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_MSG, msg);
        frag.setArguments(args);
        // This is set on the fragment rather than the dialog. DialogFragment applies it to every
        // dialog it creates and keeps it across recreation.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        String title = getArguments().getString(BUNDLE_TITLE);
        // The title is set only when given, so a null title leaves the dialog without one.
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(getArguments().getString(BUNDLE_MSG));
        // Indeterminate, because no progress value is ever reported, only that work is running.
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This is reached only for a cancelable dialog. Hosts that do not implement the interface
        // get no callback.
        if (getActivity() instanceof FragmentDialogCancelListener) {
            ((FragmentDialogCancelListener) getActivity()).onFragmentDialogCancelled(this);
        }
    }
}
