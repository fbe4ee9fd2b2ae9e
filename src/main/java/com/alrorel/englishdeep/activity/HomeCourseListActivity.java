/*
 * Shows the signed-in user's courses on a screen with a navigation drawer, and sends drawer
 * buttons and action-bar items to other screens. initView fills the drawer header from stored
 * preferences, makes this activity the click listener for the drawer buttons, and binds an empty
 * list to a RecyclerView through the shared adapter in course mode. Each onResume checks
 * connectivity and calls getCourseList. Its asynchronous callback refills that same list in place
 * and notifies the adapter, so the list and adapter must stay the same instances for the whole
 * life of the activity.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.adapter.CommonAdapter;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.alrorel.englishdeep.model.Course;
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

public class HomeCourseListActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CategoryList";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CommonAdapter mAdapter;
    /**
     * This is the exact list object handed to the adapter; the request callback clears and refills
     * it rather than reassigning the field, which is what lets the adapter see new data.
     */
    private List<Course> courseList;
    private MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);
        context = this;
        initView();
    }

    private void initView() {

        AppPreference preference = AppPreference.getInstance(context);

        preference.setOtpScreen(false);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The returned toolbar's navigation button is wired below to open the drawer instead of
        // going back.
        toolbar = Utils.setupToolbar(context, getString(R.string.app_name), true);

        Log.d(TAG, "initView: device token "+Utils.getDeviceToken());


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        TextView tvUserName = findViewById(R.id.tv_username);

        tvUserName.setText(preference.getName());

        TextView tvMobile = findViewById(R.id.tv_mobile);

        tvMobile.setText(preference.getMobile());

        TextView tvInitialName = findViewById(R.id.tv_initial_name);

        // Shows the first letter of the stored name in upper case, e.g. "maya" gives "M"; this
        // needs a non-empty stored name.
        tvInitialName.setText(preference.getName().toUpperCase().charAt(0) + "");


        // Registers the drawer buttons before the list is built; their clicks all arrive in
        // onClick below.
        onClicks();

        myLoading = new MyLoading(context);

        mRecyclerView = findViewById(R.id.rv_course_list);
        // Starts empty and is filled only when onResume triggers getCourseList, which runs after
        // onCreate has built the views.
        courseList = new ArrayList<>();
        // specify an adapter
        mAdapter = new CommonAdapter(context, courseList, IKeyConstants.COURSELIST);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);


    }

    /**
     * The check means a tap while the left drawer is already open does nothing.
     */
    private void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Every id registered here is dispatched through the switch in onClick, so adding a drawer
     * button needs a line here and a matching case there.
     */
    public void onClicks() {
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_faq).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rateus).setOnClickListener(this);
        findViewById(R.id.btn_profile).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_last_play).setOnClickListener(this);
    }

    /**
     * Shows a loading dialog and posts to the course-list endpoint. On status "success" it turns
     * the "data" array into Course objects and replaces the list. On "unauthorise" it opens the
     * unauthorised alert. Any other status shows a no-data error and toast, and a null response
     * shows a generic error. The dialog is dismissed after whichever branch runs, including after
     * a caught JSONException.
     */
    private void getCourseList() {

        myLoading.show("Processing");

        final Map<String, Object> params = new HashMap<String, Object>();

        params.put("", "");

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d(TAG, "getCategories(): json = " + json);
                if (json != null) {
                    try {
                        if ("success".equalsIgnoreCase(json.getString("status"))) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            /*convert json to List of Course*/

                            Type listType = new TypeToken<List<Course>>() {
                            }.getType();
                            // The anonymous TypeToken subclass keeps List<Course> past type
                            // erasure, so Gson builds Course elements rather than generic maps.
                            List<Course> courseList = new Gson().fromJson(jsonArray.toString(), listType);
                            // Clearing first matters because onResume repeats this request each
                            // time the screen returns; without it every resume would append a
                            // duplicate copy of the courses.
                            HomeCourseListActivity.this.courseList.clear();
                            HomeCourseListActivity.this.courseList.addAll(courseList);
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
        // Sends the secret key stored at login; if the server rejects it, the reply takes the
        // "unauthorise" branch above.
        ajaxCallback.header("secretkey", AppPreference.getInstance(context).getSecretKey());

        AQuery aq = new AQuery(context);
        aq.ajax("https://lessons.example/api/v2/users.php/get_course_list", params, JSONObject.class, ajaxCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch lives in onResume, not onCreate, so coming back from another screen reloads
        // the list, and only while a connection is present.
        if (Utils.isNetworkConnected(context)) {
            getCourseList();
        } else {
            Utils.showNoInternetError(context);
        }
    }

    //    <----------------------------------------------------------------------------------------------------------------------->
//    <----------------------------------        ACTION BAR MENU        --------------------------------------------->
//    <----------------------------------------------------------------------------------------------------------------------->
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not matched here, so the menu treats any
        // selection as handled.
        if (item.getItemId() == R.id.notification) {
            context.startActivity(new Intent(context, NotificationActivity.class));
        } else if (item.getItemId() == R.id.favorite) {
            Intent intent =new Intent(context, AudioTrackListActivity.class);
            intent.putExtra("title","Favorites");
            intent.putExtra("IS_FAV_LIST",true);
            // Opens the track list in favourites mode, putting the stored favourite value under
            // the same "courseid_pk" extra key that a course id uses elsewhere.
            intent.putExtra("courseid_pk",AppPreference.getInstance(context).getFavorite());
            context.startActivity(intent);
        }
        return true;
    }
//    <----------------------------------------------------------------------------------------------------------------------->
//    <----------------------------------        ACTION BAR MENU   ends     --------------------------------------------->
//    <----------------------------------------------------------------------------------------------------------------------->

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_change_password:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;

            case R.id.btn_profile:

                startActivity(new Intent(context, ProfileActivity.class));

                break;

            case R.id.btn_privacy_policy:
                Intent privacyPolicyIntent = new Intent(context, WebViewActivity.class);
                privacyPolicyIntent.putExtra("url", "http://lessons.example/privacy.php");
                privacyPolicyIntent.putExtra("title", "Privacy Policy");
                startActivity(privacyPolicyIntent);
                break;

            case R.id.btn_faq:
                Intent faqIntent = new Intent(context, WebViewActivity.class);
                faqIntent.putExtra("url", "http://lessons.example/faq.php");
                faqIntent.putExtra("title", "FAQ's");
                startActivity(faqIntent);
                break;

            case R.id.btn_logout:
                Utils.openDialogToLogout(context);
                break;

            case R.id.btn_rateus: {
                Utils.openPlayStoreToRateUs(context);
            }
            break;

            case R.id.btn_share: {
                Utils.shareApp(context);
            }
            break;

            case R.id.btn_feedback: {
                startActivity(new Intent(context, FeedbackActivity.class));
            }
            break;

            case R.id.btn_last_play: {
                // The player opens only when a stored audio id exists; the pdf, audio url and
                // title are read from the same stored last-played record.
                if(AppPreference.getInstance(context).getAudioidPk()!=null){
                    Intent intent = new Intent(context, MediaPlayerActivity.class);
                    intent.putExtra("audioid_pk", AppPreference.getInstance(context).getAudioidPk());
                    intent.putExtra("pdf_file", AppPreference.getInstance(context).getAudioPdf());
                    intent.putExtra("audio_file", AppPreference.getInstance(context).getAudioUrl());
                    intent.putExtra("title", AppPreference.getInstance(context).getAudioTitle());
                    startActivity(intent);
                }else{
                    Toast.makeText(context, "No Last Audio Available", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }


}
