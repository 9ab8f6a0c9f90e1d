/*
 * Finishes nickname editing. It hides the keyboard, shows a confirmation toast and stores the
 * trimmed field text in activity.nickname. Then it returns to the settings page when currentPage
 * is 21, or to the main page otherwise.
 */
package app.ui;

import android.widget.EditText;
import android.widget.Toast;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class NicknameSaveTask implements Runnable {

    public final MainActivity activity;

    public NicknameSaveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.hideKeyboard(activity.getApplicationContext(), activity.findViewById(R.id.et_page_set_nikname_value));
        Toast.makeText(activity, activity.getString(R.string.txt222), Toast.LENGTH_SHORT).show();
        EditText nicknameEdit = (EditText) activity.findViewById(R.id.et_page_set_nikname_value);
        activity.nickname = nicknameEdit.getText().toString().trim();
        if (activity.currentPage == 21) {
            activity.openSettingsPage();
        } else {
            activity.showMainPage();
        }
    }
}
