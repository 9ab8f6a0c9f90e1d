/*
 * UI-thread reaction to S_OFF_CHANNEL_OK. Like the leave and delete finishers, it drops
 * pendingChunks and shows the main page, which resets channelId to 0.
 */
package app.ui;

import com.zensarel.MainActivity;

public class OffChannelFinisher implements Runnable {
    public final MainActivity activity;

    public OffChannelFinisher(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        // pendingChunks is cleared under the activity lock before the main page is shown.
        synchronized (this.activity.lock) {
            this.activity.pendingChunks = null;
        }
        this.activity.showMainPage();
    }
}
