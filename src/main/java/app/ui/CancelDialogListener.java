/*
 * Dialog button listener that cancels the dialog it belongs to; the activity argument is accepted
 * but not stored.
 */
package app.ui;

import android.content.DialogInterface;

import com.zensarel.MainActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
