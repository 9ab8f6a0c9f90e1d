/*
 * Dialog button handler that opens this app's system details settings page by passing the intent
 * to the activity's firstIntentLauncher, with null as the second argument.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.LayoutHelper;
import com.zensarel.MainActivity;

public class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The data URI is "package:" followed by the package name, the form this settings action
        // uses to pick the app.
        Intent intent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse(LayoutHelper.startLabel("package:").append(activity.getPackageName()).toString())
        );
        activity.firstIntentLauncher.launch(intent, null);
    }
}
