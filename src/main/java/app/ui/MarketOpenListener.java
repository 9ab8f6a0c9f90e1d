/*
 * Dialog button handler that opens the store details page for MainActivity.appKey with an
 * ACTION_VIEW intent and a market: URI, then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.LayoutHelper;

import com.zensarel.MainActivity;

public class MarketOpenListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MarketOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LayoutHelper.startLabel("market://details?id=").append(MainActivity.appKey).toString()));
        // startActivity throws ActivityNotFoundException if no app handles market: URIs, and the
        // dialog then stays open.
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
