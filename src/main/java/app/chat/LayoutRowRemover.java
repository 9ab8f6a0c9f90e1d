package app.chat;

import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.zensarel.other.Service;

/**
 * Like RowLayoutRemover, but removes the layout first. Both views must still have a parent when
 * run.
 */
public class LayoutRowRemover implements Runnable {
    public final LinearLayout layout;
    public final TableRow row;
    public LayoutRowRemover(Service service, LinearLayout layout, TableRow row) {
        this.layout = layout;  // The layout to be removed
        this.row = row;  // The row (TableRow) to be removed

    }

    @Override
    public void run() {
        // Remove the layout from its parent
        ((ViewManager) layout.getParent()).removeView(layout);

        // Remove the row from its parent
        ((ViewManager) row.getParent()).removeView(row);
    }
}
