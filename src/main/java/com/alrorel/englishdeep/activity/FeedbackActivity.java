/*
 * Collects a feedback title and message and posts them to the server with the stored key as a
 * header. The submit handler checks connectivity first and then areFieldValid, so the request only
 * goes out when both fields are non-empty. A success status closes the screen, an unauthorised
 * status opens the shared alert, and anything else leaves the screen open with a toast so the user
 * can retry. The loading dialog is dismissed at the end of the callback on every path.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    private Context context;
    private MyLoading myLoading;
    private static final String TAG = "FeedbackActivity";

    private EditText etTitle, etDescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        initView();
    }

    private void initView() {
        myLoading = new MyLoading(context);
        Toolbar toolbar = Utils.setupToolbar(context, "Feedback", false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etTitle = findViewById(R.id.et_title);

        etDescription = findViewById(R.id.et_description);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, a snackbar is shown and validation is skipped.
                if (Utils.isNetworkConnected(context)) {
                    if (areFieldValid())
                        sendFeedback();
                } else {
                    Utils.showSnackbar(context, "Error : Please Check Network Connection");
                }
            }
        });
    }

    private void sendFeedback() {
        myLoading.show("Processing");
        HashMap<String, String> params = new HashMap<>();
        // Field names come from IKeyConstants, so the server keys are defined there rather than
        // here.
        params.put(IKeyConstants.TITLE, etTitle.getText().toString());
        params.put(IKeyConstants.DESCRIPTION, etDescription.getText().toString());
        AQuery aQuery = new AQuery(context);
        AppPreference appPreference = AppPreference.getInstance(context);
        aQuery.ajax("https://api.example/api/v2/users.php/send_feedback", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d(TAG, "sendFeedback(): param = " + params + " json = " + json);

                if (json != null) {
                    try {
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            // Success closes the screen; other statuses keep it open with the
                            // typed text intact.
                            finish();
                            Toast.makeText(context, "Feedback Sent Successfully", Toast.LENGTH_SHORT).show();
                        } else if (json.getString("status").equalsIgnoreCase("unauthorise")) {
                            Utils.openUnauthoriseAlert(context);
                        } else
                            Toast.makeText(context, "Error: Query Not Sent Please Try Again", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                // Reached on every path because the JSON exception is caught inside.
                myLoading.dismiss();
            }
        }.header("secretkey", appPreference.getSecretKey()));
    }

    /**
     * Title is checked before description; the first empty field gets focus and an inline error,
     * so only one error shows at a time. Whitespace-only text counts as filled, since length is
     * tested without trimming.
     */
    private boolean areFieldValid() {
        if (etTitle.getText().length() <= 0) {
            etTitle.requestFocus();
            etTitle.setError("Enter Title");
            return false;
        }

        if (etDescription.getText().length() <= 0) {
            etDescription.requestFocus();
            etDescription.setError("Enter Message");
            return false;
        }


        return true;
    }
}
