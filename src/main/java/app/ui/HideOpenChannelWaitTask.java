package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Hides the open-channel wait overlay if present. No layout space is kept.
 */
public class HideOpenChannelWaitTask implements Runnable {
   public final MainActivity activity;

   public HideOpenChannelWaitTask(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      FrameLayout waitLayout = (FrameLayout)this.activity.findViewById(R.id.fl_page_open_channel_wait);
      if (waitLayout != null) {
         waitLayout.setVisibility(View.GONE);
      }

   }
}
