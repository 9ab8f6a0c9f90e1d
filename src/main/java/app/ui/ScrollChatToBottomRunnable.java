/*
 * Runnable that scrolls the given scroll view to its bottom; the activity argument is not stored.
 */
package app.ui;

import android.view.View;
import android.widget.ScrollView;

import com.zensarel.MainActivity;

public class ScrollChatToBottomRunnable implements Runnable {
  public final ScrollView scrollView;

  public ScrollChatToBottomRunnable(MainActivity activity, ScrollView scrollView) {
    this.scrollView = scrollView;
  }

  public void run() {
    this.scrollView.fullScroll(View.FOCUS_DOWN);
  }
}
