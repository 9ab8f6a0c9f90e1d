/*
 * Runnable that puts the txt27 string into the auth error view; when that view is absent from the
 * current layout it does nothing.
 */
package app.ui;

import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Обновляет сообщение об ошибке авторизации в TextView экрана авторизации.
 */
public class AuthErrorUpdater implements Runnable {
    public final MainActivity activity;

    public AuthErrorUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TextView txt = (TextView) this.activity.findViewById(R.id.tv_page_main_0_error_auth_google);
        if (txt != null) txt.setText(this.activity.getString(R.string.txt27));
    }
}
