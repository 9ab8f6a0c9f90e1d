/*
 * Runnable that empties the settings container on the main list page by removing all of its child
 * views; it does nothing when that container is missing from the current layout.
 */
package app.ui;

import android.widget.LinearLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ClearSettingsLayoutTask implements Runnable {
    public final MainActivity activity;

    public ClearSettingsLayoutTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayout layout = activity.findViewById(R.id.ll_page_main_list_moredaros_settings);
        if (layout != null) {
            layout.removeAllViews();
        }
    }
}
