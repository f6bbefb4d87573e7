/*
 * Builds the app's standard error alert dialogs without showing them, so callers must call show()
 * on the result. One dialog has a Retry button that reports back through the nested
 * OnClickListener. The other is a plain dialog with an OK button.
 */
package com.galvezo.legacy.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galvezo.legacy.library.fanatixlib.R;

/**
 * Helper class to allow showing of commonly used alert dialogs.
 */
public class DialogUtility {

    /**
     * Uses the library's default no-network string resource as the message.
     */
    public static AlertDialog getNoConnectionDialog(final Context inContext, final OnClickListener inDialogListener) {
        return getNoConnectionDialog(inContext, inDialogListener, R.string.no_network_dialog_msg);
    }

    /**
     * inMsg is a string resource id, not text. The listener is called on every Retry tap, so it
     * must not be null.
     */
    public static AlertDialog getNoConnectionDialog(final Context inContext, final OnClickListener inDialogListener, int inMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
        builder.setTitle("Error!");
        builder.setMessage(inMsg);
        builder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The callback runs before the dialog is dismissed.
                inDialogListener.onRetry();
                dialog.dismiss();
            }

        });
        return builder.create();
    }

    public static AlertDialog getGeneralErrorDialog(final Context inContext, int inMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
        builder.setTitle("Error!");
        builder.setMessage(inMsg);
        // A null listener still closes the dialog on tap, because AlertDialog buttons dismiss by
        // default.
        builder.setNeutralButton("OK", null);
        return builder.create();
    }

    public interface OnClickListener {
        public void onRetry();
    }
}
