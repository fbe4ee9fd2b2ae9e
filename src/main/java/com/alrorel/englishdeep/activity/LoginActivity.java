/*
 * Signs a user in with mobile number and password, then routes to the home screen or to OTP
 * verification depending on whether the server marks the account as verified. The login button
 * hides the keyboard, checks connectivity, validates the fields through areFieldValid and only
 * then calls loginUser. The register and forgot-password buttons just open their screens. On a
 * verified success, loginUser stores the profile fields and the secret key in AppPreference, and
 * later requests send that key as a header.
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
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    private EditText etMobile,etPassword;
    private Context context;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
    }

    private void initView() {
        myLoading = new MyLoading(context);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);

        // Clears the stored first-login flag as soon as this screen is built, before any login
        // attempt succeeds.
        AppPreference.getInstance(context).setIsFirstLogin(false);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideKeyboard(context);

                if (Utils.isNetworkConnected(context)) {
                    if (areFieldValid()) {
                        loginUser();
                    }
                } else {
                    Utils.showSnackbar(context, "Error : Please Check Network Connection");
                }
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPassword.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Posts mobile, password, device id and device token to the login endpoint and handles the
     * reply asynchronously in the callback below.
     */
    private void loginUser() {

        myLoading.show("Processing",false);

        final Map<String, Object> params = new HashMap<String, Object>();

        params.put("mobile", etMobile.getText());

        params.put("device_id", Utils.getDeviceId(context));
        params.put("device_token", Utils.getDeviceToken());

        params.put("password", etPassword.getText().toString());

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d(TAG, "loginUser() : url =" + url+" status "+status.getMessage()+status.getError()+status);
                // When no JSON arrives, no branch runs and the callback only dismisses the loading
                // dialog.
                if (json != null) {
                    try {
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            JSONObject data = json.getJSONObject("data");

                            AppPreference preference = AppPreference.getInstance(context);

                            // A "user_verified" value of "1", in any letter case, counts as
                            // verified, and then the full profile plus secret key is stored.
                            // Otherwise only the user id and mobile are stored and the OTP screen
                            // follows, so no secret key is saved on that path.
                            if (data.getString("user_verified").equalsIgnoreCase("1")) {

                                preference.setUserId(data.getInt("userid_pk"));
                                preference.setName(data.getString("username"));
                                preference.setMobile(data.getString("mobile"));
                                preference.setEducation(data.getString("education"));
                                preference.setEmail(data.getString("email"));
                                preference.setProfession(data.getString("profession"));
                                preference.setSecretKey(data.getString("secretkey"));

                                Intent intent = new Intent(context, HomeCourseListActivity.class);
                                // These flags start a fresh task and drop the existing back stack,
                                // so pressing back from the home screen cannot return to login.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {

                                preference.setUserId(data.getInt("userid_pk"));
                                preference.setMobile(data.getString("mobile"));

                                Intent intent = new Intent(context, OTPVerificationActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        } else {
                            // Shows the server's own message for any status other than "success";
                            // if the reply has no "message" field, getString throws and the catch
                            // below shows the generic error instead.
                            Utils.showSnackbar(context, json.getString("message"));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Log.d(TAG, "jsonexception - " + ex.getMessage());
                        Utils.showSnackbar(context, "Error : Something Went Wrong");
                    }
                }

                // Runs after every branch, including the caught JSONException, so the dialog never
                // stays up after a reply arrives.
                myLoading.dismiss();
            }
        };

        AQuery aq = new AQuery(context);
        aq.ajax("https://lessons.example/api/v2/users.php/login", params, JSONObject.class, ajaxCallback);
    }

    /**
     * Checks only lengths, not content: the mobile needs at least 10 characters and the password
     * at least 6. For example, a 9-digit mobile fails the first check and shows only that message,
     * with the password never examined. It returns true only when both checks pass.
     */
    private boolean areFieldValid() {

        if(etMobile.getText().length()<10){
            Utils.showSnackbar(context,"Enter Valid Mobile Number");
            return false;
        }
        if(etPassword.getText().length()<6){
            Utils.showSnackbar(context,"Enter Valid Password");
            return false;
        }
        return true;
    }

}
