package app.ui;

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
            // 8 is View.GONE, so the layout is hidden and frees its space.
            layout.setVisibility(8);
        }
    }
}
