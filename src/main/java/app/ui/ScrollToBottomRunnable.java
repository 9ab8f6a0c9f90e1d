package app.ui;

import android.widget.ScrollView;

import com.zensarel.MainActivity;

public class ScrollToBottomRunnable implements Runnable {
    public final ScrollView scrollView;

    public ScrollToBottomRunnable(MainActivity activity, ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void run() {
        // 130 is View.FOCUS_DOWN, so this scrolls to the bottom.
        this.scrollView.fullScroll(130);
    }
}
