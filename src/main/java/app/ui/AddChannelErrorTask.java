/*
 * Runnable that reports a failed add-channel attempt on the add-channel page: it shows the txt29
 * error string in red in the form's message view and hides the wait overlay. Each view is changed
 * only when it exists in the current layout.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class AddChannelErrorTask implements Runnable {
    public final MainActivity activity;

    public AddChannelErrorTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TextView messages = activity.findViewById(R.id.textView_page_add_channel_messages_form);
        if (messages != null) {
            messages.setTextColor(Color.parseColor("#f41a1a"));
            messages.setText(activity.getString(R.string.txt29));
        }
        FrameLayout wait = activity.findViewById(R.id.fl_page_add_channel_wait);
        if (wait != null) {
            wait.setVisibility(View.GONE);
        }
    }
}
