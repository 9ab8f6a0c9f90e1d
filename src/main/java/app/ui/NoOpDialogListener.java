/*
 * Dialog button handler that does nothing, for buttons whose only effect is closing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.zensarel.MainActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(MainActivity activity) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
