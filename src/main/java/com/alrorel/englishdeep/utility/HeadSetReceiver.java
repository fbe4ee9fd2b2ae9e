/*
 * Broadcast receiver that turns wired-headset plug events into calls on a HardButtonListener. It
 * reacts only to ACTION_HEADSET_PLUG. It stops the player on state 0 and resumes it on state 1,
 * and ignores any other value. The caller supplies the listener and must register the receiver.
 */
package com.alrorel.englishdeep.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the player when a wired headset is unplugged (state 0) or plugged in (state 1).
 */
public class HeadSetReceiver extends BroadcastReceiver {

    /**
     * Implemented by the player; exactly one of the two methods runs per plug event, or neither.
     */
    public interface HardButtonListener {
        void stopPlayer();

        void continuePlayer();
    }

    private HardButtonListener listener;

    /**
     * The listener is used on every event and is not null-checked, so it must be non-null.
     */
    public HeadSetReceiver(HardButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // -1 is the fallback when the extra is absent, which matches neither branch, so
            // nothing is called.
            int state = intent.getIntExtra("state", -1);
            if (state == 0)
                listener.stopPlayer();
            else if (state == 1)
                listener.continuePlayer();
        }
    }
}
