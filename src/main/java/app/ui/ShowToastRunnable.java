/*
 * Runnable that shows the txt33 string as a long toast over the activity.
 */
package app.ui;

import android.widget.Toast;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowToastRunnable implements Runnable {
  public final MainActivity activity;

  public ShowToastRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    // Must run on the UI thread.
    Toast.makeText(this.activity, this.activity.getString(R.string.txt33), Toast.LENGTH_LONG).show();
  }
}
