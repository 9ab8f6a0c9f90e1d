/*
 * Routes the user onward: a blank or whitespace-only nickname opens the nickname page, otherwise
 * the main page is shown, after bufferOffset is moved to bufferCapacity when that capacity is
 * positive.
 */
package app.ui;

import com.zensarel.MainActivity;

public class CheckInputRunnable implements Runnable {
    public final MainActivity activity;

    public CheckInputRunnable(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        if (this.activity.nickname.trim().length() == 0) {
            MainActivity.openNicknamePage(this.activity, 20);
        } else {
            if (this.activity.bufferCapacity > 0) {
                this.activity.bufferOffset = this.activity.bufferCapacity;
            }
            this.activity.showMainPage();
        }
    }
}
