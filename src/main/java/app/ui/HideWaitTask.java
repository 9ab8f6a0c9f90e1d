/*
 * Runnable that sets the main page's wait frame to GONE, so it takes no layout space, and does
 * nothing when the current layout lacks that view.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class HideWaitTask implements Runnable {
    public final MainActivity activity;

    public HideWaitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout layout = activity.findViewById(R.id.fl_page_main_wait);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
