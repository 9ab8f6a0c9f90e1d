/*
 * Settings button of the dialog shown when the microphone permission is refused but may still be
 * asked again. It opens the app's system details page, where the user can grant it by hand.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.LayoutHelper;

import com.zensarel.MainActivity;

public class MicPermissionSettingsOpener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MicPermissionSettingsOpener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Builds a URI of the form "package:<this app's package name>" and opens that app's system
        // details screen.
        this.activity.firstIntentLauncher.launch(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(LayoutHelper.startLabel("package:").append(this.activity.getPackageName()).toString())), null);
    }
}
