package app.chat;

import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.zensarel.other.Service;

/**
 * Detaches a row and then its layout. Both must still have a parent when run, since getParent is
 * cast without a null check.
 */
public class RowLayoutRemover implements Runnable {
    public final TableRow row;
    public final LinearLayout layout;

    public RowLayoutRemover(Service service, TableRow row, LinearLayout layout) {
        // Initialize references to the table row and layout
        this.row = row;
        this.layout = layout;
    }

    public void run() {
        // Remove the table row from its parent container
        ((ViewManager) row.getParent()).removeView(row);

        // Remove the layout from its parent container
        ((ViewManager) layout.getParent()).removeView(layout);
    }
}
