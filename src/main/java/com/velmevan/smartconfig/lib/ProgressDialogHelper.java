/*
 * Keeps one process-wide helper holding a reference to the current progress dialog.
 * ConnectClickListener calls show, while ConfigResultHandler and TimeoutRunnable call dismiss.
 */
package com.velmevan.smartconfig.lib;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ProgressDialogHelper {
    private Activity activity;
    private static ProgressDialogHelper instance;
    private ProgressDialog progressDialog;

    private ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call rebinds the shared instance to the activity passed in, so the next show builds its
     * dialog on that activity.
     */
    public static ProgressDialogHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ProgressDialogHelper(activity);
            return instance; // 记得把instance return出去  
        } else {
            // 如果instance存在  
            instance.activity = activity; // 将新的activity赋值给instance  
            return instance;
        }
    }

    public final void show(String msg) {
        // Builds a fresh cancelable spinner dialog on each call and keeps only the latest one in
        // progressDialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public final void dismiss() {
        // Does nothing if no dialog exists or the user already cancelled it; clearing the field
        // afterwards makes a repeated call a no-op.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
