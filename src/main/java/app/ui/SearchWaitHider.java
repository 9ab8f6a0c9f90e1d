/*
 * Hides the search wait overlay when run, and does nothing if the activity has no such view.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class SearchWaitHider implements Runnable {
    public final MainActivity activity;

    public SearchWaitHider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // GONE is used so the overlay also stops taking layout space.
        FrameLayout flSearchWait = (FrameLayout) activity.findViewById(R.id.fl_page_search_wait);
        if (flSearchWait != null) {
            flSearchWait.setVisibility(View.GONE);
        }
    }
}
