/*
 * Runnable that detaches a layout and then a table row from their parents; the activity argument
 * is not kept.
 */
package app.ui;

import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.zensarel.MainActivity;

public class RemoveLayoutAndRowRunnable implements Runnable {
    public final LinearLayout layout;

    public final TableRow row;

    public RemoveLayoutAndRowRunnable(MainActivity activity, LinearLayout layout, TableRow row) {
        this.layout = layout;
        this.row = row;
    }

    /**
     * Both views must still be attached when this runs, because each parent is cast and used
     * directly.
     */
    public void run() {
        ((ViewManager)this.layout.getParent()).removeView(this.layout);
        ((ViewManager)this.row.getParent()).removeView(this.row);
    }
}
