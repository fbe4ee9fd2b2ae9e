/*
 * Collects a new account's details, validates them locally and posts them to the register
 * endpoint. The register button requires a network and then areFieldValid. areFieldValid stops at
 * the first blank field and then requires the terms box. Only then does registerUser show the
 * loader and send the request. On success only the new user id and mobile are stored, and the OTP
 * screen opens as a fresh task. The rest of the profile is saved later, when the OTP is verified.
 * A refusal shows the server's message, a malformed reply a generic error, and no reply at all the
 * something-went-wrong snackbar.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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
 * Registers a new user; the server sends an OTP to the mobile number, which the OTP screen
 * verifies.
 */
public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "RegisterActivity";
    /**
     * Read by both areFieldValid and registerUser, so both see the same six inputs.
     */
    private EditText etUsername, etMobile, etEmail, etPassword, etProfession, etEducation;
    private CheckBox cbTerms;
    private Context context;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        initView();
    }

    private void initView() {
        Utils.setupToolbar(context, getString(R.string.txt_register), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myLoading = new MyLoading(context);
        etUsername = findViewById(R.id.et_username);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etProfession = findViewById(R.id.et_profession);
        etEducation = findViewById(R.id.et_education);
        cbTerms = findViewById(R.id.cb_terms);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(context);
                if (Utils.isNetworkConnected(context)) {
                    // Validation runs before registerUser, so a rejected form never shows the
                    // loader or sends a request.
                    if (areFieldValid()) {
                        registerUser();
                    }
                } else {
                    Utils.showSnackbar(context, IKeyConstants.ERROR_NETWORK);
                }
            }
        });
    }

    private void registerUser() {

        // Not cancelable, so the button cannot be pressed twice while the request is in flight.
        myLoading.show(IKeyConstants.PROCCESSING, false);

        final Map<String, Object> params = new HashMap<String, Object>();
        // Values are sent untrimmed even though validation trims them only for its emptiness
        // check.
        params.put(IKeyConstants.USERNAME, etUsername.getText().toString());
        params.put(IKeyConstants.MOBILE, etMobile.getText().toString());
        params.put(IKeyConstants.EMAIL, etEmail.getText().toString());
        params.put(IKeyConstants.PASSWORD, etPassword.getText().toString());
        params.put(IKeyConstants.PROFESSION, etProfession.getText().toString());
        params.put(IKeyConstants.EDUCATION, etEducation.getText().toString());
        // ANDROID_ID for this device, read at request time.
        params.put(IKeyConstants.DEVICE_ID, Utils.getDeviceId(context));
        // May be null while no Firebase token is available; the map then holds a null for that
        // key.
        params.put(IKeyConstants.DEVICE_TOKEN, Utils.getDeviceToken());

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d(TAG, "registerUser() : json = " + json);
                if (json != null) {
                    try {
                        // Success is matched case-insensitively; a missing "status" key throws
                        // into the catch.
                        if (IKeyConstants.SUCCESS.equalsIgnoreCase(json.getString(IKeyConstants.STATUS))) {
                            JSONObject data = json.getJSONObject(IKeyConstants.DATA);

                            AppPreference preference = AppPreference.getInstance(context);
                            // Only the id and mobile are kept now; OTPVerificationActivity sends
                            // this id and then stores the full profile.
                            preference.setUserId(data.getInt(IKeyConstants.USER_ID));
                            preference.setMobile(data.getString(IKeyConstants.MOBILE));

                            Intent intent = new Intent(context, OTPVerificationActivity.class);
                            // Clearing the task removes login and registration from the back
                            // stack, so back from the OTP screen leaves the app.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Utils.showSnackbar(context, json.getString(IKeyConstants.MESSAGE));
                        }
                    } catch (JSONException ex) {
                        // A reply without the expected keys shows the generic error instead of
                        // crashing.
                        ex.printStackTrace();
                        Utils.showSnackbar(context, IKeyConstants.ERROR_MSG);
                    }
                } else {
                    Utils.showSomethingWentWrongError(context);
                }
                // Runs on every branch, so the loader always closes once a reply or failure
                // arrives.
                myLoading.dismiss();
            }
        };

        AQuery aq = new AQuery(context);
        aq.ajax(IURLConstants.REGISTER, params, JSONObject.class, ajaxCallback);
    }

    /**
     * Stops at the first empty field, then requires the terms box.
     */
    private boolean areFieldValid() {
        // Fields are checked in this fixed order. With username and mobile filled but email blank,
        // email gets focus and the error, and the later fields are not looked at.
        for (EditText editText : new EditText[]{etUsername, etMobile, etEmail, etPassword, etProfession, etEducation}) {
            // Trimming makes whitespace-only input count as empty, e.g. "   " fails.
            if (editText.getText().toString().trim().length() <= 0) {
                editText.requestFocus();
                editText.setError(IKeyConstants.ERROR_EMPTY_FIELD);
                return false;
            }
        }
        // The terms box is checked only once every field has text, so a blank field is reported
        // before an unticked box.
        if (!cbTerms.isChecked()) {
            Utils.showSnackbar(context, IKeyConstants.ERROR_TERMS_N_CONDITION);
            return false;
        }
        return true;
    }
}
