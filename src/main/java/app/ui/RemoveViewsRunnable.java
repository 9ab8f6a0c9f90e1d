/*
 * Runnable that removes a table row, then a layout, from their parents; the activity argument is
 * not stored.
 */
package app.ui;

import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.zensarel.MainActivity;

public class RemoveViewsRunnable implements Runnable {
  public final LinearLayout layout;
  public final TableRow row;

  public RemoveViewsRunnable(MainActivity activity, TableRow row, LinearLayout layout) {
    this.row = row;
    this.layout = layout;
  }

  /**
   * Each view must still have a parent here, or the call on the parent fails.
   */
  public void run() {
    ((ViewManager) this.row.getParent()).removeView(this.row);
    ((ViewManager) this.layout.getParent())
        .removeView(this.layout);
  }
}
