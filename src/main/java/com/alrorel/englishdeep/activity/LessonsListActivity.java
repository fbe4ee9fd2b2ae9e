/*
 * Lists the lessons of one course, chosen by the "courseid_pk" string extra of the launching
 * intent. initView sets a toolbar whose navigation button finishes the activity, binds an empty
 * list to the shared adapter in lesson mode and, if a connection is present, calls getLessonList
 * once. The request sends that course id as "courseid_fk" along with the stored secret key header.
 * The callback adds the parsed lessons to the bound list and notifies the adapter.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.alrorel.englishdeep.model.Lesson;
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

public class LessonsListActivity extends AppCompatActivity {
    private static final String TAG = "LessonsListActivity";
    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CommonAdapter mAdapter;
    private List<Lesson> lessonList;
    private String courseIdFK;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons_list);
        context = this;
        initView();
    }

    private void initView() {

        Utils.setupToolbar(context, getString(R.string.txt_lesson), false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Null if the launching intent lacks the extra; the value is still put into the request
        // parameters as it is.
        courseIdFK = getIntent().getStringExtra("courseid_pk");

        myLoading = new MyLoading(context);

        mRecyclerView = findViewById(R.id.rv_lesson_list);
        lessonList = new ArrayList<>();
        // specify an adapter
        mAdapter = new CommonAdapter(context, lessonList, IKeyConstants.LESSONLIST);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Runs only from onCreate, so each activity instance loads its lessons once; no retry
        // happens if the device was offline at creation.
        if (Utils.isNetworkConnected(context)) {
            getLessonList();
        } else {
            Utils.showNoInternetError(context);
        }

    }

    /**
     * Shows a loading dialog and posts the course id to the lesson-list endpoint. On "success" it
     * parses "data" into Lesson objects. "unauthorise" opens the unauthorised alert, other
     * statuses show a no-data error, and a null response shows a generic error. The dialog is
     * dismissed after every branch, including a caught JSONException.
     */
    private void getLessonList() {

        myLoading.show("Processing");

        final Map<String, Object> params = new HashMap<String, Object>();

        params.put("courseid_fk", courseIdFK);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d(TAG, "getLessonList(): json = " + json);
                if (json != null) {
                    try {
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            /*convert json to List of Lesson*/

                            Type listType = new TypeToken<List<Lesson>>() {
                            }.getType();
                            // The TypeToken subclass keeps the List<Lesson> type after erasure so
                            // Gson builds Lesson elements.
                            List<Lesson> lessonList = new Gson().fromJson(jsonArray.toString(), listType);
                            // Appends without clearing; the list is still empty at this point
                            // because the request runs once per instance from initView.
                            LessonsListActivity.this.lessonList.addAll(lessonList);
                            mAdapter.notifyDataSetChanged();
                        } else if ("unauthorise".equalsIgnoreCase(json.getString("status"))) {

                            Utils.openUnauthoriseAlert(context);

                        } else {
                            Utils.showNoDataFoundError(context);
                            Toast.makeText(context, "Error : No Data Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Utils.showSomethingWentWrongError(context);
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                myLoading.dismiss();
            }
        };
        ajaxCallback.header("secretkey", AppPreference.getInstance(context).getSecretKey());

        AQuery aq = new AQuery(context);
        aq.ajax("https://lessons.example/api/v2/users.php/get_lesson_list", params, JSONObject.class, ajaxCallback);
    }
}
