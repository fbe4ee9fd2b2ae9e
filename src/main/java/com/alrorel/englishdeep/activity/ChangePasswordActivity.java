/*
 * Lets the user change their password by entering the current one and the new one twice. The
 * button handler checks connectivity first, then runs areFieldValid, and only when both pass does
 * changePassword post the old and new values with the stored key as a header. On success the app
 * goes home, an unauthorised status opens the shared alert, and any other status shows the
 * server's message. The loading dialog opened before the request is closed at the end of the
 * callback whatever the outcome.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {


    private Context context;
    private MyLoading myLoading;
    private static final String TAG = "ChangePasswordActivity";

    /**
     * Read only when the button is pressed; nothing from them is cached.
     */
    private EditText etOldPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;
        initView();
    }


    private void initView() {
        Utils.setupToolbar(context,getString(R.string.txt_change_password),false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myLoading = new MyLoading(context);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_cpassword);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, validation is skipped and only a toast is shown.
                if (Utils.isNetworkConnected(context)) {
                    if (areFieldValid())
                        changePassword();
                } else
                    Toast.makeText(context, "Error : Please Check Network Connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, so one message appears per press.
     * Example: old "abc", new "xyz", confirm "xyz" passes all five; with new and confirm both
     * "abc" it fails at the last check.
     */
    private boolean areFieldValid() {
        if (etOldPassword.getText().length() <= 0) {
            Toast.makeText(context, "Enter Current Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (etNewPassword.getText().length() <= 0) {
            Toast.makeText(context, "Enter New Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (etConfirmPassword.getText().length() <= 0) {
            Toast.makeText(context, "Enter Confirm Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Confirmation must equal the new password exactly, case included.
        if (!etConfirmPassword.getText().toString().contentEquals(etNewPassword.getText().toString())) {
            Toast.makeText(context, "Password Not Matched", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Old and new must differ; the comparison is exact, so a change in case alone counts as
        // different.
        if (etOldPassword.getText().toString().equals(etNewPassword.getText().toString())) {
            Toast.makeText(context, "New Password Cannot be Same", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    private void changePassword() {
        myLoading.show("Processing", false);
        Map<String, Object> params = new HashMap<>();
        // The Editable objects themselves go into the map, which is why it is typed to Object
        // instead of String.
        params.put("old_password", etOldPassword.getText());
        params.put("new_password", etNewPassword.getText());
        AQuery aQuery = new AQuery(context);
        AppPreference appPreference = AppPreference.getInstance(context);
        aQuery.ajax("https://api.example/api/v2/users.php/change_password", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d(TAG, "changePassword() : json " + json + " params = ");
                if (json != null) {
                    try {
                        // The status field picks the branch; message is read only in the final
                        // fallback.
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            // Navigates home, then shows the toast with the same context.
                            Utils.goHome(context);
                            Toast.makeText(context, "Password Change Successfully", Toast.LENGTH_SHORT).show();
                        } else if ("unauthorise".equalsIgnoreCase(json.getString("status"))) {
                            Utils.openUnauthoriseAlert(context);
                        } else
                            Toast.makeText(context, "Message = " + json.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A missing status or message key ends here with only a stack trace.
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                // Reached on every path because the JSON exception is caught inside.
                myLoading.dismiss();

            }
        }.header("secretkey", appPreference.getSecretKey()));
    }
}
