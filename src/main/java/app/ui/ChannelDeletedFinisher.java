/*
 * Runs on the UI thread after S_CHANNEL_DELETED: it drops the buffered pendingChunks and returns
 * to the main page, where showMainPage also resets channelId to 0.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ChannelDeletedFinisher implements Runnable {
    public final MainActivity activity;

    public ChannelDeletedFinisher(MainActivity a) {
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
