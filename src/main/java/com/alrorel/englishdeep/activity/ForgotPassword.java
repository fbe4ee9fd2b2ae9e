/*
 * Requests a password reset by mobile number. The button handler accepts only input of exactly ten
 * characters, then checks connectivity before calling resetPassword, which posts the number with
 * no key header. On a success status the screen closes with a toast; otherwise the server's
 * message appears in a snackbar. The loading dialog is dismissed when the callback finishes,
 * whatever the outcome.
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
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {


    private static final String TAG = "ForgotPasswordActivity";

    private Context context;
    private MyLoading myLoading;
    private EditText etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        initView();
    }

    private void initView() {
        Utils.setupToolbar(context, getString(R.string.txt_forgot_password), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myLoading = new MyLoading(context);
        etMobile = findViewById(R.id.et_mobile);
        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: "0123456789" passes, while "01234" or an
                // eleven-character entry fails; the characters themselves are not inspected.
                if (etMobile.getText().length() == 10) {
                    if (Utils.isNetworkConnected(context))
                        resetPassword();
                    else
                        Utils.showSnackbar(context, "Error : Please Check Network Connection");
                } else
                    Utils.showSnackbar(context, "Enter Valid Mobile Number");
            }
        });
    }

    private void resetPassword() {
        myLoading.show("Processing");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etMobile.getText().toString());
        AQuery aQuery = new AQuery(context);
        // No key header is attached to this request, and the response is read only for status and
        // message.
        aQuery.ajax("https://api.example/api/v2/users.php/forgot_password", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d(TAG, "resetPassword(): param = " + params + " json = " + json);
                if (json != null) {
                    try {
                        // Any status other than success, including an unauthorised one, falls
                        // through to the server's message.
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            finish();
                            Toast.makeText(context, "SMS Sent to registered phone number", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Utils.showSnackbar(context, json.getString("message"));
                    } catch (JSONException e) {
                        // A missing status or message key is only printed; the dialog is still
                        // dismissed below.
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                myLoading.dismiss();
            }
        });
    }
}
