/*
 * Dialog button handler that closes the dialog, stops the command sender if one exists, then kills
 * the app's process.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

import com.zensarel.MainActivity;

public class ExitAppClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (activity.commandSender != null) activity.commandSender.stop();
        // Killing the process skips normal activity shutdown, so the sender is stopped before
        // this.
        Process.killProcess(Process.myPid());
    }
}
