/*
 * Resets one row's background to transparent. The row is looked up by id in the activity's
 * rowViewsById map, and an id with no row is skipped.
 */
package com.zensarel;

import android.graphics.Color;
import android.widget.LinearLayout;

public class ClearBackgroundRunnable implements Runnable {
    private final MainActivity activity;
    private final Long rowId;

    public ClearBackgroundRunnable(MainActivity activity, Long rowId) {
        this.activity = activity;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        LinearLayout layout = activity.rowViewsById.get(rowId);
        if (layout == null) {
            return;
        }
        layout.setBackgroundColor(Color.TRANSPARENT);
    }
}
