package com.alrorel.englishdeep.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Context context;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        startService(new MyFirebaseMessagingService());
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The context field is set on every message before use.
        context = this;
        Log.d(TAG, "onMessageReceived: data = " + remoteMessage.getData());
        //Calling method to generate notification
        Utils.generateNotification(context, remoteMessage.getData());
    }

    private void startService(MyFirebaseMessagingService service) {
    }
}
