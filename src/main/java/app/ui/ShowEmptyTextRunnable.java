/*
 * Replaces everything in the given layout with one padded text view showing the txt230 string, in
 * black for theme 0 and white otherwise.
 */
package app.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowEmptyTextRunnable implements Runnable {
    public final MainActivity activity;

    public final LinearLayout layout;

    public ShowEmptyTextRunnable(MainActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void run() {
        this.layout.removeAllViews();
        final TextView linkText = new TextView(this.activity);
        linkText.setText(this.activity.getString(R.string.txt230));
        linkText.setTextColor((this.activity.settings.theme == 0) ? Color.BLACK : Color.WHITE);
        // This typeface is overwritten two lines later by activity.typeface, so only the second
        // setting takes effect.
        linkText.setTypeface(this.activity.appTypeface);
        // Padding is given in pixels: 15 on every side.
        linkText.setPadding(15, 15, 15, 15);
        linkText.setTypeface(this.activity.typeface);
        this.layout.addView(linkText);
    }
}
