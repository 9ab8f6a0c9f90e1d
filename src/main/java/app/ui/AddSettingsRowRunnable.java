/*
 * Appends a plain text row showing the txt15 string to the settings list layout, colored black for
 * theme 0 and white for any other theme. When that layout is not in the current view hierarchy,
 * findViewById returns null and nothing is added.
 */
package app.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class AddSettingsRowRunnable implements Runnable {
    public final MainActivity activity;

    public AddSettingsRowRunnable(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        LinearLayout llSettings = (LinearLayout) this.activity.findViewById(R.id.ll_page_main_list_moredaros_settings);
        if (llSettings != null) {
            TextView txt = new TextView(this.activity);
            int color;
            if (this.activity.settings.theme == 0) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            txt.setTextColor(color);
            txt.setText(this.activity.getString(R.string.txt15));
            txt.setTypeface(this.activity.typeface);
            llSettings.addView(txt);
        }
    }
}
