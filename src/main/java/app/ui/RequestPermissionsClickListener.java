/*
 * Dialog button handler that asks the system for the microphone and phone-state permissions,
 * whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.zensarel.MainActivity;

public class RequestPermissionsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RequestPermissionsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Request code 6 is the value the activity's permission-result callback receives for this
        // request.
        ActivityCompat.requestPermissions(this.activity, new String[] { "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE" }, 6);
    }
}
