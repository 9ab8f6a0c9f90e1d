package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

/**
 * Hides the open-channel wait overlay if present. It frees its layout space.
 */
public class HideChannelWaitTask implements Runnable {
   public final MainActivity activity;

   @Override
   public void run() {
      FrameLayout waitLayout = (FrameLayout)this.activity.findViewById(R.id.fl_page_open_channel_wait);
      if (waitLayout != null) {
         waitLayout.setVisibility(View.GONE);
      }

   }

   public HideChannelWaitTask(MainActivity activity) {
      this.activity = activity;
   }
}
