/*
 * Copies activity.alertText into the main page's alert text view and shows the info icon. Only the
 * text view is checked for null, so the icon must exist along with it.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ServerAlertUpdater implements Runnable {

    public final MainActivity activity;

    public ServerAlertUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageView infoIcon = (ImageView) activity.findViewById(R.id.iv_page_main_server_alert_info);
        TextView alertTextView = (TextView) activity.findViewById(R.id.tv_page_main_server_alert_txt);
        if (alertTextView != null) {
            alertTextView.setText(activity.alertText);
            infoIcon.setVisibility(ImageView.VISIBLE);
        }
    }
}
