/*
 * Closes the add-channel wait overlay, discards any buffered pendingChunks on the activity, and
 * then returns to the main page.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class AddChannelFinisher implements Runnable {
    public final MainActivity activity;

    public AddChannelFinisher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout flPageAddChannel = (FrameLayout) this.activity.findViewById(R.id.fl_page_add_channel_wait);
        if (flPageAddChannel != null) {
            flPageAddChannel.setVisibility(View.GONE);
        }

        // ConnectionTask.onConnected clears pendingChunks under this same lock, and taking it here
        // keeps the two writers serialized.
        synchronized (this.activity.lock) {
            this.activity.pendingChunks = null;
        }

        this.activity.showMainPage();
    }
}
