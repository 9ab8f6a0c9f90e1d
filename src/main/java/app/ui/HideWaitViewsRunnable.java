/*
 * Ends a waiting state on screen: hides the search and channel-list wait overlays, hides the
 * keyboard, and shows the txt30 message as a long toast.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class HideWaitViewsRunnable implements Runnable {
    public final MainActivity activity;

    public HideWaitViewsRunnable(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        // Either overlay may be absent depending on which page is shown, so each lookup is checked
        // on its own.
        FrameLayout waitView = (FrameLayout) this.activity.findViewById(R.id.fl_page_search_wait);
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
        waitView = (FrameLayout) this.activity.findViewById(R.id.fl_page_list_channels_wait);
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
        this.activity.hideKeyboard();
        Toast.makeText(this.activity, this.activity.getString(R.string.txt30), Toast.LENGTH_LONG).show();
    }
}
