/*
 * Replaces the main list contents with a single message view. If the container is missing, nothing
 * happens.
 */
package app.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class EmptyListMessage implements Runnable {

    public final MainActivity activity;

    public EmptyListMessage(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.ll_page_main_list_blocks);
        if (container == null) {
            return;
        }
        container.removeAllViews();

        TextView messageView = new TextView(activity);
        messageView.setTypeface(activity.appTypeface);
        // The padding is 5 density pixels on each side, so 10 pixels at density 2.0.
        messageView.setPadding(
                (int) (activity.density * 5.0f),
                (int) (activity.density * 5.0f),
                (int) (activity.density * 5.0f),
                (int) (activity.density * 5.0f)
        );
        // The text size is in scaled pixels.
        messageView.setTextSize(16.0f);

        // Only theme modes other than 0 set white text; mode 0 keeps the default color.
        if (activity.settings.themeMode != 0) {
            messageView.setTextColor(Color.WHITE);
        }

        messageView.setText(activity.getString(R.string.txt144));
        container.addView(messageView);
    }
}
