/*
 * UI-thread reaction to S_LEAVE_CHANNEL_OK; showMainPage also resets channelId to 0 and rebuilds
 * the channel lists.
 */
package app.ui;

import com.zensarel.MainActivity;

/**
 * Clears pendingChunks under the activity lock, then shows the main page outside it.
 */
public class LeaveChannelFinisher implements Runnable {
    public final MainActivity activity;

    public LeaveChannelFinisher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity.lock) {
            activity.pendingChunks = null;
        }
        activity.showMainPage();
    }
}
