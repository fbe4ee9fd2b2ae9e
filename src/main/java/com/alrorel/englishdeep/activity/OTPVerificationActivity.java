/*
 * Registration sends the user here to confirm the one-time code before the app will open the home
 * screen. initView marks the app as waiting on an OTP, so the launcher returns here, and it wires
 * the verify button. That button checks for a network and a non-blank code before calling
 * verifyOtp. verifyOtp posts the stored user id and the code. On success it copies the returned
 * profile and secret key into AppPreference and opens home as a fresh task. Otherwise it shows the
 * server's message or a generic error.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
 * Verifies the OTP sent to the stored user's mobile. Until it is verified the launcher comes back
 * here.
 */
public class OTPVerificationActivity extends AppCompatActivity {

    private static final String TAG = "OTPVerificationActivity";
    private EditText etOtp;
    private Context context;
    /**
     * Created in initView before the button listener exists, so verifyOtp always finds it set.
     */
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        context = this;
        initView();
    }

    private void initView() {
        Utils.setupToolbar(context, getString(R.string.txt_verify_otp), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The home screen clears this flag once the user is verified.
        AppPreference.getInstance(context).setOtpScreen(true);

        // The loader must exist before any click can reach verifyOtp, which shows it
        // unconditionally.
        myLoading = new MyLoading(context);
        etOtp = findViewById(R.id.et_otp);

        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(context);
                if (Utils.isNetworkConnected(context)) {
                    // Trimming makes a code of only spaces count as empty: "  " gets the field
                    // error and sends no request.
                    if (etOtp.getText().toString().trim().length() > 0) {
                        verifyOtp();
                    } else {
                        etOtp.setError(IKeyConstants.ERROR_EMPTY_FIELD);
                    }
                } else {
                    Utils.showSnackbar(context, IKeyConstants.ERROR_NETWORK);
                }
            }
        });
    }

    private void verifyOtp() {

        // Not cancelable, so the user cannot dismiss it and tap verify again while a request is in
        // flight.
        myLoading.show(IKeyConstants.PROCCESSING, false);

        final Map<String, Object> params = new HashMap<String, Object>();
        // The user id is the one stored by RegisterActivity when the server accepted the
        // registration.
        params.put(IKeyConstants.USER_ID, AppPreference.getInstance(context).getUserId());
        // Trimmed the same way as the emptiness check, so " 1234 " is sent as "1234".
        params.put(IKeyConstants.OTP, etOtp.getText().toString().trim());

        // AQuery calls this once the request ends; json is null when no JSON object came back,
        // which takes the generic-error branch.
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d(TAG, "verifyOtp() : json = " + json);
                if (json != null) {
                    try {
                        // The status is compared case-insensitively, and a missing "status" key
                        // throws into the catch below.
                        if (IKeyConstants.SUCCESS.equalsIgnoreCase(json.getString(IKeyConstants.STATUS))) {
                            // Any missing key in "data" throws JSONException part-way through, so
                            // the writes to preferences made before it stay stored while the user
                            // sees the generic error.
                            JSONObject data = json.getJSONObject(IKeyConstants.DATA);

                            AppPreference preference = AppPreference.getInstance(context);
                            // Replaces the stored user with the server's values; the secret key
                            // saved below is what ProfileActivity later sends in the "secretkey"
                            // header.
                            preference.setUserId(data.getInt(IKeyConstants.USER_ID));
                            preference.setName(data.getString(IKeyConstants.USERNAME));
                            preference.setMobile(data.getString(IKeyConstants.MOBILE));
                            preference.setEducation(data.getString(IKeyConstants.EDUCATION));
                            preference.setEmail(data.getString(IKeyConstants.EMAIL));
                            preference.setProfession(data.getString(IKeyConstants.PROFESSION));
                            preference.setSecretKey(data.getString("secretkey"));

                            Intent intent = new Intent(context, HomeCourseListActivity.class);
                            // Clearing the task leaves home as the only screen, so back from home
                            // cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // A rejected code shows the server's own text, for example "Invalid
                            // OTP", and leaves the user here to retry.
                            Utils.showSnackbar(context, json.getString(IKeyConstants.MESSAGE));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Utils.showSnackbar(context, IKeyConstants.ERROR_MSG);
                    }
                } else {
                    Utils.showSomethingWentWrongError(context);
                }
                // Reached on every path, including a swallowed JSONException, so the loader never
                // stays up after a response.
                myLoading.dismiss();
            }
        };

        AQuery aq = new AQuery(context);
        // Passing a params map makes AQuery send them as a POST form; the callback runs on the
        // main thread.
        aq.ajax(IURLConstants.VERIFY_OTP, params, JSONObject.class, ajaxCallback);
    }
}
