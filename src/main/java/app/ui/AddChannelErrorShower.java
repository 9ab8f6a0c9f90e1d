package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Shows txt27 in red (#f41a1a) on the add-channel form and hides that form's wait overlay. Each
 * view is skipped if absent.
 */
public class AddChannelErrorShower implements Runnable {
   public final MainActivity activity;

   @Override
   public void run() {
      TextView messageView = (TextView)this.activity.findViewById(R.id.textView_page_add_channel_messages_form);
      if (messageView != null) {
         messageView.setTextColor(Color.parseColor("#f41a1a"));
         messageView.setText(this.activity.getString(R.string.txt27));
      }

      FrameLayout waitLayout = (FrameLayout)this.activity.findViewById(R.id.fl_page_add_channel_wait);
      if (waitLayout != null) {
         waitLayout.setVisibility(View.GONE);
      }

   }

   public AddChannelErrorShower(MainActivity activity) {
      this.activity = activity;
   }
}
