package app.ui;

import com.zensarel.MainActivity;
import com.zensarel.UpdateListenCountRunnable;

public class PostOnUiRunnable implements Runnable {
  public final MainActivity activity;
  public final int listenCount;

  public PostOnUiRunnable(MainActivity activity, int listenCount) {
    this.activity = activity;
    this.listenCount = listenCount;
  }

  /**
   * May run off the UI thread; it only hands the listen count update to the UI
   * thread.
   */
  public void run() {
    activity.runOnUiThread(new UpdateListenCountRunnable(activity, listenCount));
  }
}
