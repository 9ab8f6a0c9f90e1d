package app.ui;

import com.zensarel.MainActivity;
import com.zensarel.UpdateListenCountRunnable;

public class PostOnUiRunnable implements Runnable {
  public final MainActivity activity;
  public final int whichList;

  public PostOnUiRunnable(MainActivity activity, int whichList) {
    this.activity = activity;
    this.whichList = whichList;
  }

  /**
   * May run off the UI thread; it only hands the listen count update for whichList to the UI
   * thread.
   */
  public void run() {
    MainActivity activityWeakReference = this.activity;
    int whichList = this.whichList;
    activityWeakReference.runOnUiThread(new UpdateListenCountRunnable(activityWeakReference, whichList));
  }
}
