package app.ui;

import android.widget.ScrollView;

import com.zensarel.MainActivity;

public class ScrollChatToBottomRunnable implements Runnable {
  public final ScrollView scrollView;

  public ScrollChatToBottomRunnable(MainActivity activity, ScrollView scrollView) {
    this.scrollView = scrollView;
  }

  public void run() {
    // 130 is View.FOCUS_DOWN, scrolling the chat to its bottom.
    this.scrollView.fullScroll(130);
  }
}
