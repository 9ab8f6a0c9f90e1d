/*
 * Dialog button listener that cancels its dialog; the activity argument is accepted but not
 * stored.
 */
package app.ui;

import android.content.DialogInterface;

import com.zensarel.MainActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
