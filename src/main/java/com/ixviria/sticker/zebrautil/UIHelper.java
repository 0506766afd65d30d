/*
 * Shows and hides one loading dialog and shows error alerts for an activity, posting every change
 * with runOnUiThread. Calls from a worker thread are queued in the order they were made, so a show
 * followed by a dismiss runs in that order, and loadingDialog is read and written on the UI thread
 * only.
 */
package com.ixviria.sticker.zebrautil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Loading and error dialogs for the printer screens. The methods are called from print worker
 * threads, so each one hands its work to the activity's UI thread.
 */
public class UIHelper {

    private final Activity activity;
    private ProgressDialog loadingDialog;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoadingDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indeterminate and not cancelable, so the user cannot close it with back; it
                // stays until dismissLoadingDialog runs.
                loadingDialog = ProgressDialog.show(activity, null, message, true, false);
            }
        });
    }

    public void dismissLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a dismiss that arrives before any show; clearing the field
                // afterwards makes a repeated dismiss do nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        });
    }

    public void showErrorDialogOnGuiThread(final String errorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new alert that is not kept anywhere, so several errors stack
                // up as separate dialogs, each closed by its own OK button.
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
