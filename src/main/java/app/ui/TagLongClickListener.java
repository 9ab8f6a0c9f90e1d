/*
 * Long-click handler that copies the view's String tag through the activity's clipboard helper and
 * shows a toast.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class TagLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;

    public TagLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String text = (String) v.getTag();
        activity.copyTextToClipboard(activity, activity.appFolderName, text);
        Toast.makeText(activity, activity.getString(R.string.txt109), Toast.LENGTH_SHORT).show();
        // Returning false marks the long click as not consumed.
        return false;
    }
}
