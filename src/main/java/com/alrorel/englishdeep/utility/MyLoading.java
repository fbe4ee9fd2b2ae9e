/*
 * Wraps one ProgressDialog bound to the screen's context so screens can show a message while a
 * request runs and close it afterwards. show sets the message and whether back can cancel it.
 * dismiss closes it only if it is showing.
 */
package com.alrorel.englishdeep.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog every screen shows while a request runs.
 */
public class MyLoading {

    private ProgressDialog progressDialog;

    public MyLoading(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public void show(String message) {
        // Defaults to cancelable; the screens shown here pass false to block input during a
        // request.
        show(message, true);
    }

    public void show(String message, boolean cancelable) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismiss() {
        // The isShowing guard makes dismiss a no-op when called before show or a second time.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
