/*
 * Hides the main page's wait overlay with GONE, so it also stops taking layout space; a missing
 * overlay is ignored.
 */
package app.ui;

import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class HideWaitOverlayTask implements Runnable {

    public final MainActivity activity;

    public HideWaitOverlayTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout overlay = (FrameLayout) activity.findViewById(R.id.fl_page_main_wait);
        if (overlay != null) {
            overlay.setVisibility(FrameLayout.GONE);
        }
    }
}
