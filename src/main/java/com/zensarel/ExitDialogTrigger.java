/*
 * Started by onCommand for an S_FATAL packet with a positive delay; the seconds are converted to
 * milliseconds there, so for example 5 becomes 5000.
 */
package com.zensarel;

import app.chat.DelayedTask;

/**
 * After the delay, shows the exit dialog (ExitDialogRunnable) on the UI thread.
 */
public class ExitDialogTrigger extends DelayedTask {
    public final MainActivity activity;

    public ExitDialogTrigger(MainActivity activity, long delay) {
        super(delay);
        this.activity = activity;
    }

    @Override
    public void onWaitFinished() {
        activity.runOnUiThread(new ExitDialogRunnable(this));
    }
}
