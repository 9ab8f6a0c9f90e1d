package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Fills the install banner's title, description and both buttons from string resources, then makes
 * it visible.
 */
public class InstallBannerShower implements Runnable {

    public final MainActivity activity;

    public InstallBannerShower(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity mainActivity = this.activity;
        boolean active = MainActivity.isActive;
        FrameLayout banner = (FrameLayout) mainActivity.findViewById(R.id.fl_page_main_install_radio_app);
        // Does nothing when the current layout has no banner. The four text views are expected
        // whenever the banner exists.
        if (banner != null) {
            TextView opt1 = (TextView) mainActivity.findViewById(R.id.tv_page_main_install_app_title);
            TextView opt2 = (TextView) mainActivity.findViewById(R.id.tv_page_main_install_app_descr);
            TextView opt3 = (TextView) mainActivity.findViewById(R.id.tv_page_main_install_app_no);
            TextView opt4 = (TextView) mainActivity.findViewById(R.id.tv_page_main_install_app_yes);
            opt1.setText(mainActivity.getString(R.string.txt150));
            opt2.setText(mainActivity.getString(R.string.txt151));
            // opt4 is the yes button and opt3 the no button, as their view ids show.
            opt4.setText(mainActivity.getString(R.string.txt152));
            opt3.setText(mainActivity.getString(R.string.txt153));
            banner.setVisibility(View.VISIBLE);
        }
    }
}
