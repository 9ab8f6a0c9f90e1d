/*
 * Fills the install banner's title, description and yes/no labels from string resources, then
 * makes the banner visible. Only the banner itself is checked for null. The four text views are
 * used directly, so they must exist whenever the banner does.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class InstallBannerShower implements Runnable {

    public final MainActivity activity;

    public InstallBannerShower(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout banner = (FrameLayout) activity.findViewById(R.id.fl_page_main_install_radio_app);
        if (banner != null) {
            TextView titleView = (TextView) activity.findViewById(R.id.tv_page_main_install_app_title);
            TextView descriptionView = (TextView) activity.findViewById(R.id.tv_page_main_install_app_descr);
            TextView noButton = (TextView) activity.findViewById(R.id.tv_page_main_install_app_no);
            TextView yesButton = (TextView) activity.findViewById(R.id.tv_page_main_install_app_yes);
            titleView.setText(activity.getString(R.string.txt150));
            descriptionView.setText(activity.getString(R.string.txt151));
            yesButton.setText(activity.getString(R.string.txt152));
            noButton.setText(activity.getString(R.string.txt153));
            // The text is set before the banner appears, so old labels never show.
            banner.setVisibility(View.VISIBLE);
        }
    }
}
