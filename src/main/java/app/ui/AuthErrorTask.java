/*
 * Runnable that puts string txt27 into the activity's auth error TextView, and does nothing when
 * the current layout has no such view.
 */
package app.ui;

import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class AuthErrorTask implements Runnable {
    public final MainActivity activity;

    public AuthErrorTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TextView txt = activity.findViewById(R.id.tv_page_main_0_error_auth_google);
        if (txt != null) {
            txt.setText(activity.getString(R.string.txt27));
        }
    }
}
