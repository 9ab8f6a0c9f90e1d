/*
 * Builds the same placeholder text as ShowEmptyTextRunnable but with softer colours, #333333 for
 * theme 0 and #fefefe otherwise.
 */
package app.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowPlaceholderTextRunnable implements Runnable {
    public final MainActivity activity;

    public final LinearLayout layout;

    public ShowPlaceholderTextRunnable(MainActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void run() {
        // A null layout makes the run do nothing.
        if (this.layout != null) {
            this.layout.removeAllViews();
            TextView textView = new TextView(this.activity);
            textView.setTypeface(activity.typeface);
            textView.setText(activity.getString(R.string.txt230));
            textView.setTextColor(Color.parseColor((activity.settings.theme == 0) ? "#333333" : "#fefefe"));
            // Here appTypeface is set last, so it replaces the activity.typeface set above.
            textView.setTypeface(this.activity.appTypeface);
            textView.setPadding(15, 15, 15, 15);
            this.layout.addView(textView);
        }
    }
}
