/*
 * Covers the remaining screens and services: notifications, feedback, profile, the web pages,
 * sharing and rating, push messages and token refresh. Tests log in through AppTest's helpers and
 * then check what a screen shows, what it starts, or what the server received, using server
 * helpers such as feedback and keysSentInTheClear. A secret key the server rejects must bring up
 * an alert that logs the user out and returns to the login screen.
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrorel.englishdeep.activity.FeedbackActivity;
import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LoginActivity;
import com.alrorel.englishdeep.activity.NotificationActivity;
import com.alrorel.englishdeep.activity.ProfileActivity;
import com.alrorel.englishdeep.activity.WebViewActivity;
import com.alrorel.englishdeep.utility.MyFirebaseInstanceIDService;
import com.alrorel.englishdeep.utility.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MoreJobsTest extends AppTest {

    @Test
    public void notificationsListTheServersMessagesAsText() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        shadowOf(home).clickMenuItem(R.id.notification);
        RecyclerView list = next(home, NotificationActivity.class).findViewById(R.id.rv_notification_list);
        // The server sends two notifications; the list is checked once both are bound.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("Welcome", text(first, R.id.tv_title));
        assertEquals("New lessons are added every week.", text(first, R.id.tv_description).trim());
        assertEquals("2026-12-01 09:30:00", text(first, R.id.tv_date));
        // The server records any secret key that came over plain http, and this list must stay
        // empty.
        assertEquals("the secret key goes over https only", "[]", server.keysSentInTheClear().toString());

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no connection, and its loader dialog must
        // be dismissed afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        NotificationActivity offline = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertSnackbar(offline, "Error : Please Check Network Connection");
        assertFalse("the loader is gone", latestDialog().isShowing());
    }

    @Test
    public void feedbackNeedsATitleAndAMessageThenReachesTheServer() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_feedback);
        FeedbackActivity feedback = next(home, FeedbackActivity.class);
        // An empty submit sets an error on the title field first. The message error appears only
        // once the title is filled, and no request is sent until both are filled.
        click(feedback, R.id.btn_submit);
        assertEquals("Enter Title", error(feedback, R.id.et_title));
        type(feedback, R.id.et_title, "More tracks");
        click(feedback, R.id.btn_submit);
        assertEquals("Enter Message", error(feedback, R.id.et_description));
        assertFalse("no request, so no loader", showsDialog(feedback));

        type(feedback, R.id.et_description, "Please add a lesson on interviews.");
        click(feedback, R.id.btn_submit);
        // The screen finishes itself after a successful send, and the toast then confirms it.
        waitUntil(feedback::isFinishing);
        assertEquals("Feedback Sent Successfully", ShadowToast.getTextOfLatestToast());
        // The first feedback the server received carries the user id of the logged-in user, 1.
        JsonObject sent = server.feedback().get(0).getAsJsonObject();
        assertEquals("More tracks", sent.get("title").getAsString());
        assertEquals("Please add a lesson on interviews.", sent.get("description").getAsString());
        assertEquals(1, sent.get("userid_pk").getAsInt());
    }

    @Test
    public void profileShowsTheStoredOneAndSavesTheEditsThroughTheServer() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_profile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        assertEquals("Asha Verma", text(profile, R.id.et_username));
        assertEquals(MOBILE, text(profile, R.id.et_mobile));
        assertEquals("asha@example.com", text(profile, R.id.et_email));
        assertEquals("Teacher", text(profile, R.id.et_profession));
        assertEquals("B.A. English", text(profile, R.id.et_education));

        type(profile, R.id.et_profession, "Principal");
        type(profile, R.id.et_education, "M.A. English");
        click(profile, R.id.btn_save);
        waitUntil(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Principal", preference().getProfession());
        assertEquals("M.A. English", preference().getEducation());

        // With local preferences cleared, the profession after a new login can only come from the
        // server.
        preference().clear();
        login(MOBILE, PASSWORD);
        assertEquals("the server kept it", "Principal", preference().getProfession());
    }

    @Test
    public void feedbackAndProfileWithAStaleKeyGetTheUnauthorisedAlert() {
        login(MOBILE, PASSWORD);
        // Replaces the key with one the server rejects, so the next requests get the unauthorised
        // alert.
        preference().setSecretKey("expired");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_title, "Hello");
        type(feedback, R.id.et_description, "Hello");
        click(feedback, R.id.btn_submit);
        assertUnauthorisedAlert(feedback);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Saves the stored profile unchanged; the save is sent with the stale key.
        click(profile, R.id.btn_save);
        assertUnauthorisedAlert(profile);
    }

    @Test
    public void privacyPolicyAndFaqOpenTheirPages() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_privacy_policy);
        assertPage(next(home, WebViewActivity.class), "Privacy Policy", "http://lessons.example/privacy.php");
        click(home, R.id.btn_faq);
        assertPage(next(home, WebViewActivity.class), "FAQ's", "http://lessons.example/faq.php");
    }

    @Test
    public void shareAppAndRateUsSendTheirIntents() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.alrorel.englishdeep"));

        click(home, R.id.btn_rateus);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.alrorel.englishdeep", rate.getDataString());
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheNotifications() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message carrying title and message keys.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("title", "New lesson").addData("message", "Meetings is out now").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New lesson", shadowOf(posted).getContentTitle());
        assertEquals("Meetings is out now", shadowOf(posted).getContentText());
        // The notification's channel must exist, so the service creates it before posting.
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theTokenRefreshEventReachesTheServiceWhichLogsTheToken() {
        // Starting the service with the token refresh action makes it log the token, which is null
        // in this test.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals("Refreshed token: null", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }

    private static String error(Activity activity, int id) {
        // Throws if the field has no error set, which fails the test.
        return ((EditText) activity.findViewById(id)).getError().toString();
    }

    private static void assertUnauthorisedAlert(Activity screen) {
        // Waits for an AppCompat alert that is showing; confirming it must clear the login and
        // start the login screen.
        waitUntil(() -> latestDialog() instanceof android.support.v7.app.AlertDialog && latestDialog().isShowing());
        confirm(latestDialog());
        assertFalse(preference().isLoggedIn());
        next(screen, LoginActivity.class);
    }

    private static void assertPage(WebViewActivity page, String title, String url) {
        assertEquals(title, page.getSupportActionBar().getTitle());
        // The page's WebView must have loaded the expected URL last.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
