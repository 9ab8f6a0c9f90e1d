/*
 * Negative button of the microphone-permission dialog that startTalk shows; startTalk has already
 * returned, so the talk does not start.
 */
package app.ui;

import android.content.DialogInterface;

import com.zensarel.MainActivity;

/** Empty OnClickListener. */
public class MicPermissionCancelListener implements DialogInterface.OnClickListener {
    public MicPermissionCancelListener(MainActivity activity) { }
    /**
     * Pressing the button only closes the dialog and changes no state.
     */
    @Override public void onClick(DialogInterface dialog, int which) { }
}
