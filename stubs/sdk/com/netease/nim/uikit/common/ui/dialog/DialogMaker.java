package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the NIM UI kit's DialogMaker (not served by any registry): the one shared progress dialog. */
public class DialogMaker {

    private static EasyProgressDialog progressDialog;

    /** The dialog has no title bar: title is not shown (callers pass none). */
    public static EasyProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable,
                                                        DialogInterface.OnCancelListener listener) {
        dismissProgressDialog();
        progressDialog = new EasyProgressDialog(context, message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window went with a finished activity
            }
        }
        progressDialog = null;
    }
}
