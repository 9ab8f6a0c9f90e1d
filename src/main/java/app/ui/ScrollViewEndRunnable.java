/*
 * Keeps only the scroll view passed in; the activity argument is accepted but not stored.
 */
package app.ui;

import android.widget.ScrollView;

import com.zensarel.MainActivity;

/** Scrolls a ScrollView to the bottom. */
public class ScrollViewEndRunnable implements Runnable {
    public final ScrollView scrollView;
    public ScrollViewEndRunnable(MainActivity activity, ScrollView scrollView) { this.scrollView = scrollView; }
    @Override public void run() { scrollView.fullScroll(ScrollView.FOCUS_DOWN); }
}
