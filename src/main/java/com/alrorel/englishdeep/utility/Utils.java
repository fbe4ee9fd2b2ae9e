/*
 * Static helpers shared by the screens. They cover the keyboard, network checks and snackbar
 * errors, toolbar setup, navigation to home, logout dialogs, store and share intents, downloads,
 * headset state and push notifications. Most of them cast the given context to an Activity, so
 * they need a screen rather than an application context. Logout clears AppPreference before
 * opening login in a new task. Both the forced session-expired alert and the optional logout
 * dialog end in that same logout path.
 */
package com.alrorel.englishdeep.utility;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LoginActivity;
import com.alrorel.englishdeep.activity.NotificationActivity;
import com.alrorel.englishdeep.constants.IKeyConstants;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

public class Utils {

    /**
     * One channel id for every notification this class posts; Android O and later require the
     * channel to exist before notify.
     */
    private static final String CHANNEL_ID = "notifications";

    public static void hideKeyboard(Context context) {
        // Throws ClassCastException if given a non-Activity context.
        Activity activity = (Activity) context;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Using the decor view's token hides the keyboard whichever field holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Null when there is no active network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showSnackbar(Context context, String message) {
        // Anchored to the activity's content view, so the context must be an Activity with a
        // content view set.
        Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Firebase instance-id token, or null while none is available.
     */
    public static String getDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Makes the screen's Toolbar its action bar with the given title. Home gets the drawer icon,
     * every other screen a back arrow; the caller sets what the icon does.
     */
    public static Toolbar setupToolbar(Context context, String title, boolean isHome) {
        // The layout must contain a Toolbar with id toolbar; after setSupportActionBar the action
        // bar is non-null.
        AppCompatActivity activity = (AppCompatActivity) context;
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
        if (isHome)
            toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        else
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    public static void goHome(Context context) {
        Intent intent = new Intent(context, HomeCourseListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running home screen and drops everything above it
        // instead of stacking a second home.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The stored secret key is no longer accepted: tells the user and logs out.
     */
    public static void openUnauthoriseAlert(final Context context) {
        // Not cancelable and with only an OK button, so the user cannot dismiss it without being
        // logged out.
        new AlertDialog.Builder(context)
                .setTitle("Session Expired")
                .setMessage("You are logged in on another device. Please login again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(context);
                    }
                })
                .show();
    }

    public static void openDialogToLogout(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to logout?")
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(context);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Preferences are cleared first so that no screen opened afterwards sees the old session.
     */
    private static void logout(Context context) {
        AppPreference.getInstance(context).clear();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK leaves login as the only screen, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void showNoDataFoundError(Context context) {
        showSnackbar(context, IKeyConstants.ERROR_NO_DATA);
    }

    public static void showSomethingWentWrongError(Context context) {
        showSnackbar(context, IKeyConstants.ERROR_MSG);
    }

    public static void showNoInternetError(Context context) {
        showSnackbar(context, IKeyConstants.ERROR_NETWORK);
    }

    public static void openPlayStoreToRateUs(Context context) {
        // Uses this app's own package name, so the link follows whatever id the app is installed
        // under.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Learn English with " + context.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the target app each time.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Hands the file to the system's download manager, which saves it in Downloads.
     */
    public static void downloadFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the URL's last path segment, e.g. ".../files/lesson1.pdf" is saved as
        // Downloads/lesson1.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The toast shows once the download is queued; the system notification reports completion.
        Toast.makeText(context, "Downloading " + uri.getLastPathSegment(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Comma-joined, the format AppPreference keeps the favourites in.
     */
    public static String joinString(String[] values) {
        // For example {"3","7"} gives "3,7", and an empty array gives "".
        return TextUtils.join(",", values);
    }

    public static boolean isHeadphonesPlugged(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Shows a push message's "title" and "message"; a tap opens the notifications screen.
     */
    public static void generateNotification(Context context, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not make a duplicate, so this runs on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with UPDATE_CURRENT means every notification shares one PendingIntent
        // that opens the notifications screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id comes from the current time cast to int, so each notification gets its own id and
        // earlier ones stay visible.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
