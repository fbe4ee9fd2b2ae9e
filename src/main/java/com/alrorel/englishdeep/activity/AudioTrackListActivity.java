/*
 * Shows a scrollable list of audio items fetched from the server for the course and lesson passed
 * in by the launching intent. initView reads the extras, picks the favourites endpoint or the
 * regular one, sets up the toolbar and a CommonAdapter bound to audioList, then calls getAudioList
 * only when a network is available. getAudioList posts the ids, decodes the response's data array
 * with Gson and appends it to the same list the adapter holds, so notifying the adapter is enough
 * to redraw.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.content.Intent;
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
import com.alrorel.englishdeep.model.Audio;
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

public class AudioTrackListActivity extends AppCompatActivity {


    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CommonAdapter mAdapter;
    /**
     * Shared with mAdapter by reference; the fetch appends into this instance rather than
     * replacing it, so the adapter sees new rows without being handed a new list.
     */
    private List<Audio> audioList;
    private static final String TAG = "AudioTrackListActivity";
    private Context context;
    /**
     * Set once in initView from the intent; getAudioList compares url against the favourites
     * endpoint to tell which mode it is in.
     */
    private String courseIdFK, lessonIdFK, isLesson, url;
    private MyLoading myLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_track_list);
        context = this;
        initView();
    }


    private void initView() {
        Intent intent = getIntent();
        courseIdFK = intent.getStringExtra("courseid_pk");
        lessonIdFK = intent.getStringExtra("lessonid_fk");
        // The boolean extra is sent as a string flag: true becomes "0", while false or an absent
        // extra becomes "1".
        isLesson = intent.getBooleanExtra("is_lesson_list", false) ? "0" : "1";
        // The course extra must be present because it is dereferenced here; a single leading comma
        // is stripped, e.g. ",12,15" becomes "12,15".
        if (courseIdFK.startsWith(","))
            courseIdFK = courseIdFK.substring(1, courseIdFK.length());
        // The favourites flag only changes the endpoint; the same three parameters are sent in
        // either mode.
        boolean isFavList = intent.getBooleanExtra("IS_FAV_LIST", false);
        if (isFavList)
            url = "https://api.example/api/v2/users.php/get_fav_audio_list";
        else
            url = "https://api.example/api/v2/users.php/get_audio_list";
        Toolbar toolbar = Utils.setupToolbar(context, intent.getStringExtra("title"), false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myLoading = new MyLoading(context);
        mRecyclerView = findViewById(R.id.rv_audio_list);
        // The list is created before the adapter so both refer to the same instance.
        audioList = new ArrayList<>();
        mAdapter = new CommonAdapter(context, audioList, IKeyConstants.AUDIOLIST);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Without a connection no request is made and the list stays empty.
        if (Utils.isNetworkConnected(context)) {
            getAudioList();
        } else
            Utils.showNoInternetError(context);
    }

    private void getAudioList() {
        // In favourites mode a blank course id means there is nothing to ask for, so the error
        // shows and the loading dialog is never opened.
        if (url.equalsIgnoreCase("https://api.example/api/v2/users.php/get_fav_audio_list")) {
            if (courseIdFK.trim().length() <= 0) {
                Utils.showNoDataFoundError(context);
                return;
            }
        }
        myLoading.show("Processing");
        Map<String, String> params = new HashMap<>();
        params.put("courseid_fk", courseIdFK);
        params.put("lessonid_fk", lessonIdFK);
        params.put("is_lesson_list", isLesson);
        AppPreference appPreference = AppPreference.getInstance(context);
        AQuery aQuery = new AQuery(context);
        // The request runs asynchronously with the key from AppPreference as a header; the
        // callback gets a null json when no JSON object came back.
        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d(TAG, "getAudioList(): json = " + json
                        + " params = " + params
                        + " url - " + url);
                if (json != null) {
                    try {
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // The anonymous TypeToken subclass keeps the List<Audio> element type,
                            // so Gson builds Audio objects rather than generic maps.
                            Type type = new TypeToken<List<Audio>>() {
                            }.getType();
                            List<Audio> list = new Gson().fromJson(jsonArray.toString(), type);
                            // Appends to existing rows, so the adapter shows everything received
                            // so far.
                            audioList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                        } else if ("unauthorise".equalsIgnoreCase(json.getString("status"))) {
                            Utils.openUnauthoriseAlert(context);
                        } else {
                            Utils.showNoDataFoundError(context);
                            Toast.makeText(context, "Error : No Data Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Utils.showSomethingWentWrongError(context);
                    Toast.makeText(context, "Error : Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
                // Reached on every path, including JSON failures, because the exception is caught
                // above.
                myLoading.dismiss();
            }
        }.header("secretkey", appPreference.getSecretKey()));
    }
}
