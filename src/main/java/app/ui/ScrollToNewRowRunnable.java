/*
 * addTextChatRow posts this to the chat ScrollView after adding a line, when autoScrollEnabled is
 * set, so the list follows new messages.
 */
package app.ui;

import android.widget.ScrollView;

import com.zensarel.MainActivity;

/** Scrolls a ScrollView to the bottom. */
public class ScrollToNewRowRunnable implements Runnable {
    public final ScrollView scrollView;
    public ScrollToNewRowRunnable(MainActivity activity, ScrollView scrollView) { this.scrollView = scrollView; }
    /**
     * Post this to the view's queue after adding children, so the new bottom is measured first.
     */
    @Override public void run() { scrollView.fullScroll(ScrollView.FOCUS_DOWN); }
}
