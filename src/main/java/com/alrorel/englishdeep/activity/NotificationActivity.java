/*
 * Fetches the notification list from the server and shows it in a RecyclerView through
 * CommonAdapter in notification mode. initView shows a loading dialog and binds the adapter to an
 * empty list. It then either posts the request or, when offline, shows an error and hides the
 * dialog. The AQuery callback parses the data array with Gson into that same list, notifies the
 * adapter, and hides the loading dialog after each handled outcome.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.adapter.CommonAdapter;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.model.Notification;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.MyLoading;
import com.alrorel.englishdeep.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = "NotificationActivity";
    private Context context;
    private RecyclerView mRecyclerView;
    private CommonAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with mAdapter. Results are added to this list in place, so the adapter shows them
     * after notifyDataSetChanged.
     */
    private List<Notification> notificationList;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context = this;
        initView();
    }

    private void initView() {
        Toolbar toolbar = Utils.setupToolbar(context, getString(R.string.txt_notification), false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myLoading = new MyLoading(context);
        // Dismissed either in the offline branch below or at the end of the request callback.
        myLoading.show("Processing");
        mRecyclerView = findViewById(R.id.rv_notification_list);
        notificationList = new ArrayList<>();
        mAdapter = new CommonAdapter(context, notificationList, IKeyConstants.NOTIFICATIONLIST);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        if (Utils.isNetworkConnected(context)) {
            getNotificationList();
        } else {
            Utils.showNoInternetError(context);
            myLoading.dismiss();
        }


    }

    private void getNotificationList() {
        AQuery aq = new AQuery(context);
        String url = "https://lessons.example/api/v2/users.php/get_notification_list";
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        // The request carries the stored secret key in a secretkey header, and the response is
        // read as a JSONObject. A null json is treated as a generic failure.
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d(TAG, "getNotificationList(): json = " + json + " params = " + params);
                if (json != null) {
                    try {
                        // Only a status of success, in any letter case, leads to parsing. Any
                        // other status is shown as no data found.
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            Type listType = new TypeToken<List<Notification>>() {
                            }.getType();
                            // The TypeToken keeps the List<Notification> element type for Gson,
                            // which maps each array entry to a Notification.
                            List<Notification> list = new Gson().fromJson(jsonArray.toString(), listType);
                            notificationList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utils.showNoDataFoundError(context);
                            Toast.makeText(context, "Error : No Data Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing status or data key throws JSONException and is reported as a
                        // generic error.
                        e.printStackTrace();
                        Utils.showSomethingWentWrongError(context);
                    }
                } else {
                    Utils.showSomethingWentWrongError(context);
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
                // Runs after the success, no-data and error branches alike, so the loading dialog
                // closes in each of them.
                myLoading.dismiss();
            }
        }.header("secretkey", AppPreference.getInstance(context).getSecretKey()));
    }
}
