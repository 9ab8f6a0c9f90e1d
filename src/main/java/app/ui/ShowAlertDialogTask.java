/*
 * Runnable that shows an alert with the txt34 title, an empty message and a single OK button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowAlertDialogTask implements Runnable {
    public final MainActivity activity;

    public ShowAlertDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        dialog.setTitle(activity.getString(R.string.txt34));
        dialog.setMessage("");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // With cancel turned off, the back key and taps outside do not close the dialog; only OK
        // does, through the dialog's default dismissal, since its listener is empty.
        dialog.setCancelable(false);
        dialog.show();
    }
}
