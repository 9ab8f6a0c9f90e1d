/*
 * Falls back to connection type 0 in both stored preferences and in-memory settings, resets server
 * state, returns to the auth page and drops pendingChunks under the activity lock.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ResetConnectionRunnable implements Runnable {
    public final MainActivity activity;

    public ResetConnectionRunnable(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        this.activity.prefs.putKeyValue("app_settings_type_connection_server_1", "0");
        this.activity.settings.connectionType = 0;
        MainActivity.resetServerState(this.activity);
        this.activity.showAuthPage();
        synchronized (this.activity.lock) {
            this.activity.pendingChunks = null;
        }
    }
}
