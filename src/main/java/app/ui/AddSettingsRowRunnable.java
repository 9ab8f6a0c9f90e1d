package app.ui;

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
        // Nothing is added when the settings list is not in the current layout.
        if (llSettings != null) {
            TextView txt = new TextView(this.activity);
            int color;
            // -16777216 is 0xFF000000, opaque black, used for theme 0. -1 is opaque white, used
            // for every other theme.
            if (this.activity.settings.theme == 0) {
                color = -16777216;
            } else {
                color = -1;
            }
            txt.setTextColor(color);
            txt.setText(this.activity.getString(R.string.txt15));
            txt.setTypeface(this.activity.typeface);
            llSettings.addView(txt);
        }
    }
}
