/*
 * Gives the screen tests a shared base. Before each test it resets Firebase, registers the
 * Firebase and Picasso content providers and starts a local server, and after each test it stops
 * that server. The helpers drive the screens: start builds the splash screen and follows it to
 * whatever it opens, next waits for an activity's next started intent and builds that activity,
 * and login chains both through the login form to the home list. Most helpers rest on waitUntil,
 * which alternates idling the main looper with short real sleeps so that replies from network
 * threads can post back before the condition is checked again.
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LoginActivity;
import com.alrorel.englishdeep.activity.SplashActivity;
import com.alrorel.englishdeep.utility.AppPreference;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Starts the backend stand-in for each test and drives the app's screens under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Credentials typed into the login form; the tests expect the server to accept them and answer
     * with the profile of mobile 9876543210.
     */
    static final String MOBILE = "9876543210", PASSWORD = "secret12";

    /**
     * Assigned in startPhoneAndServer before each test and stopped in stopServer after it;
     * subclasses also use it to change server-side state, as with purchase, or read what was sent,
     * as with feedback.
     */
    StandInServer server;

    @Before
    public void startPhoneAndServer() throws Exception {
        // the phone's part: it starts the libraries' content providers
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static AppPreference preference() {
        // Looked up against the current test's application each time, so it reads what the screens
        // of this test stored.
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, with real time for the network and the fake clock moving, until done. */
    static void waitUntil(BooleanSupplier done) {
        // The 15 second limit is real wall-clock time, so a condition that never holds fails the
        // test with "timed out" instead of hanging it.
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling before the check runs work that is already posted, such as replies handed
            // back from network threads; if the condition already holds, the loop returns without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            try {
                // The real sleep gives background threads time to finish and post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advancing the looper clock by 10 ms as well lets delayed posts, such as periodic UI
            // updates, fire during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The app's launcher, and the screen it opens. */
    static Activity start() {
        // setup runs create, start and resume. Passing Activity.class skips the type check in
        // next, because the splash can open login, OTP verification or home.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Activity.class);
    }

    /** Waits for the activity that {@code from} starts and brings it up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek only waits for the intent; getNextStartedActivity then consumes it, so a later call
        // on the same activity waits for a newer start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (expected != Activity.class)
                assertEquals(expected, started);
            // The screen is built with the very intent that was started, so its extras reach the
            // new activity.
            return (T) Robolectric.buildActivity(started, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the launcher and the login screen. */
    static HomeCourseListActivity login(String mobile, String password) {
        // The cast holds only when the launcher opens the login screen, as it does when nothing is
        // stored.
        return next(submitLogin((LoginActivity) start(), mobile, password), HomeCourseListActivity.class);
    }

    /**
     * Returns the same screen so that the caller can pass it on to next.
     */
    static LoginActivity submitLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** A login screen while someone is logged in (as after a logout elsewhere). */
    static LoginActivity loginScreen() {
        // Built directly rather than through the splash, so stored login state does not reroute
        // it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles once, which runs only what is already posted; callers that need a network reply
        // follow the click with waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's snackbar says {@code expected}. */
    static void assertSnackbar(Activity activity, String expected) {
        // The snackbar view may not exist yet, so the null check comes before its text is read.
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null
                && expected.equals(((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString()));
    }

    static Dialog latestDialog() {
        // Robolectric's latest dialog is the most recent one across the whole app, not one tied to
        // a given activity.
        return ShadowDialog.getLatestDialog();
    }

    static View row(RecyclerView list, int position) {
        // Rows are bound only after layout, so the helper waits until a view holder exists for the
        // position and then returns its item view.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the window can be found by its id.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether a dialog (the loader, an alert) was shown over this screen. */
    static boolean showsDialog(Activity activity) {
        // Looks at every dialog shown during the test, including ones already dismissed, and
        // matches them by owner activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.getOwnerActivity() == activity)
                return true;
        return false;
    }

    /**
     * Clicks the alert's positive button, then idles so that its handlers run before the caller
     * checks their effects.
     */
    static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
