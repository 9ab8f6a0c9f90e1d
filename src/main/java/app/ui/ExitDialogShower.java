/*
 * Shows a dialog with a message and two buttons. The positive button opens the store page through
 * MarketOpenListener, and the negative one exits through ExitAppClickListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ExitDialogShower implements Runnable {

    public final MainActivity activity;

    public ExitDialogShower(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String msg = activity.getString(R.string.txt54);
        String updateLabel = activity.getString(R.string.txt55);
        String exitLabel = activity.getString(R.string.txt56);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme)
        );
        builder.setMessage(msg);
        // It can't be cancelled, so Back or a tap outside does nothing, and the user must pick a
        // button.
        builder.setCancelable(false)
                .setPositiveButton(updateLabel, new MarketOpenListener(activity))
                .setNegativeButton(exitLabel, new ExitAppClickListener(activity));
        builder.create().show();
    }
}
