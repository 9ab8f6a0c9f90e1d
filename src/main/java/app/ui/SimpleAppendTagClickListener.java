/*
 * Click handler that appends the clicked view's string tag to the chat message field, doing
 * nothing when the field is absent from the current layout.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class SimpleAppendTagClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public SimpleAppendTagClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    View editText1 = this.activity.findViewById(R.id.editText_page_open_chat_message);
    String mTag = (String) view.getTag();

    if (editText1 != null) {
      EditText editText = (EditText) editText1;
      Editable mCurrentText = editText.getText();
      // The whole text is replaced with old text plus tag, not inserted at the cursor.
      editText.setText(mCurrentText.toString() + mTag);
    }
  }
}
