/*
 * Shows a dialog titled with string txt59, themed AppTheme over the trigger's activity. Its only
 * button, OK, stops the activity's commandSender when one exists and then kills the app's own
 * process.
 */
package com.zensarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.ContextThemeWrapper;

public class ExitDialogRunnable implements Runnable {
    public final ExitDialogTrigger trigger;

    public ExitDialogRunnable(ExitDialogTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(trigger.activity, R.style.AppTheme));
        alertDialogBuilder.setTitle(trigger.activity.getString(R.string.txt59));

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (trigger.activity.commandSender != null) {
                    trigger.activity.commandSender.stop();
                }
                Process.killProcess(Process.myPid());
            }
        });

        // With cancelable set to false, back presses and outside touches do not close the dialog,
        // so OK is the only way out.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }
}
