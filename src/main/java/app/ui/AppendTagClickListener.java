/*
 * Click handler that appends the clicked view's string tag to the end of the chat message field.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class AppendTagClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AppendTagClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        String mTag = (String) view.getTag();
        // The field must exist in the current layout, since the result is used without a null
        // check.
        EditText editText = (EditText) this.activity.findViewById(R.id.editText_page_open_chat_message);
        Editable mCurrentText = editText.getText();
        // The text is replaced as a whole, not inserted at the cursor.
        editText.setText(mCurrentText.toString() + mTag);
    }
}
