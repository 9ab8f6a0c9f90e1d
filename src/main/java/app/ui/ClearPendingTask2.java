/*
 * Runnable that clears the activity's pending chunks while holding activity.lock, then returns to
 * the main page once the lock is released.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ClearPendingTask2 implements Runnable {
    public final MainActivity activity;

    public ClearPendingTask2(MainActivity activity) {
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
