package app.ui;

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
        FrameLayout waitView = (FrameLayout) this.activity.findViewById(R.id.fl_page_search_wait);
        if (waitView != null) {
            // 8 is View.GONE, so the wait overlay takes no space.
            waitView.setVisibility(8);
        }
        waitView = (FrameLayout) this.activity.findViewById(R.id.fl_page_list_channels_wait);
        if (waitView != null) {
            waitView.setVisibility(8);
        }
        this.activity.hideKeyboard();
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, this.activity.getString(R.string.txt30), 1).show();
    }
}
