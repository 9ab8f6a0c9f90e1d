/*
 * Runnable that routes the user once input is done: a blank or whitespace-only nickname opens the
 * nickname page with 20. Otherwise it copies a positive bufferCapacity into bufferOffset and shows
 * the main page.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ValidateInputTask implements Runnable {
    public final MainActivity activity;

    public ValidateInputTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.nickname.trim().length() == 0) {
            MainActivity.openNicknamePage(activity, 20);
        } else {
            int i = activity.bufferCapacity;
            // A capacity of 0 or below leaves bufferOffset unchanged.
            if (i > 0) {
                activity.bufferOffset = i;
            }
            activity.showMainPage();
        }
    }
}
