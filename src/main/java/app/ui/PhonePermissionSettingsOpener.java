/*
 * Settings button of the dialog that onRequestPermissionsResult shows when READ_PHONE_STATE is
 * refused. It sends the user to this app's system details page, where the permission can be
 * granted.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.LayoutHelper;

import com.zensarel.MainActivity;

public class PhonePermissionSettingsOpener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PhonePermissionSettingsOpener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The package: URI targets this app's own details page in system settings. The dialog is not
     * dismissed here.
     */
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse(LayoutHelper.startLabel("package:").append(activity.getPackageName()).toString()));
        // The launch goes through firstIntentLauncher, so the settings screen's result is handed
        // to its GoogleSignInResultCallback.
        activity.firstIntentLauncher.launch(intent, null);
    }
}
