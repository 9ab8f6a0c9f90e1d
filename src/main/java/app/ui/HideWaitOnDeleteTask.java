/*
 * Posted to the UI thread when the server answers S_DELETE_CHANNEL_OK; its only effect is hiding
 * the main page's wait overlay.
 */
package app.ui;

import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Hides the wait overlay the same way HideWaitOverlayTask does, and does nothing if the layout
 * lacks it.
 */
public class HideWaitOnDeleteTask implements Runnable {

    public final MainActivity activity;

    public HideWaitOnDeleteTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The overlay belongs to page_main, so after a page switch the lookup returns null, hence
        // the check.
        FrameLayout overlay = (FrameLayout) activity.findViewById(R.id.fl_page_main_wait);
        if (overlay != null) {
            overlay.setVisibility(FrameLayout.GONE);
        }
    }
}
