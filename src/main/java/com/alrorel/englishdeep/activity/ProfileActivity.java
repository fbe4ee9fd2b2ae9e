/*
 * Shows the stored profile in a form and saves edits through the server. initView fills the fields
 * from AppPreference. The mobile number is only displayed: it is neither kept in a field nor sent.
 * Save needs a network and then calls updateProfile. updateProfile posts the four editable values
 * with the stored secret key as a "secretkey" header. On success the same values are written back
 * to AppPreference and a toast confirms. An "unauthorised" status opens the session-expired alert,
 * which logs the user out.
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
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.constants.IURLConstants;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stored profile and saves the edited one through the server.
 */
public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";
    /**
     * These four are kept as fields because both the request and its callback read them again.
     */
    private EditText etUsername, etEmail, etProfession, etEducation;
    private Context context;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        initView();
    }

    private void initView() {
        Utils.setupToolbar(context, getString(R.string.txt_profile), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myLoading = new MyLoading(context);
        AppPreference preference = AppPreference.getInstance(context);
        etUsername = findViewById(R.id.et_username);
        etEmail = findViewById(R.id.et_email);
        etProfession = findViewById(R.id.et_profession);
        etEducation = findViewById(R.id.et_education);
        etUsername.setText(preference.getName());
        ((EditText) findViewById(R.id.et_mobile)).setText(preference.getMobile());
        etEmail.setText(preference.getEmail());
        etProfession.setText(preference.getProfession());
        etEducation.setText(preference.getEducation());

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(context);
                if (Utils.isNetworkConnected(context)) {
                    // No field is checked here, unlike registration; blank or untrimmed values go
                    // to the server as typed.
                    updateProfile();
                } else {
                    Utils.showSnackbar(context, IKeyConstants.ERROR_NETWORK);
                }
            }
        });
    }

    private void updateProfile() {

        // Not cancelable, so the form cannot be resubmitted while the save runs.
        myLoading.show(IKeyConstants.PROCCESSING, false);

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(IKeyConstants.USERNAME, etUsername.getText().toString());
        params.put(IKeyConstants.EMAIL, etEmail.getText().toString());
        params.put(IKeyConstants.PROFESSION, etProfession.getText().toString());
        params.put(IKeyConstants.EDUCATION, etEducation.getText().toString());

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // Logged before parsing, so the raw reply is visible even when parsing then fails.
                Log.d(TAG, "updateProfile() : json = " + json);
                if (json != null) {
                    try {
                        if (IKeyConstants.SUCCESS.equalsIgnoreCase(json.getString(IKeyConstants.STATUS))) {
                            // Preferences take the text read from the views now, not the values in
                            // params; the modal loader keeps the two the same while the request
                            // runs.
                            AppPreference preference = AppPreference.getInstance(context);
                            preference.setName(etUsername.getText().toString());
                            preference.setEmail(etEmail.getText().toString());
                            preference.setProfession(etProfession.getText().toString());
                            preference.setEducation(etEducation.getText().toString());
                            Toast.makeText(context, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                        } else if (IKeyConstants.UNAUTHORISE.equalsIgnoreCase(json.getString(IKeyConstants.STATUS))) {
                            Utils.openUnauthoriseAlert(context);
                        } else {
                            Utils.showSnackbar(context, json.getString(IKeyConstants.MESSAGE));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Utils.showSomethingWentWrongError(context);
                }
                myLoading.dismiss();
            }
        };
        // The header carries the session key saved at login or OTP verification; a stale key makes
        // the server answer with the unauthorised status.
        ajaxCallback.header("secretkey", AppPreference.getInstance(context).getSecretKey());

        AQuery aq = new AQuery(context);
        aq.ajax(IURLConstants.UPDATE_PROFILE, params, JSONObject.class, ajaxCallback);
    }
}
