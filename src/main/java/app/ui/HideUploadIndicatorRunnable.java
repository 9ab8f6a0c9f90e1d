/*
 * Runnable that hides the chat image-upload indicator by setting it GONE, so it takes no layout
 * space; it does nothing when the current layout has no such frame.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class HideUploadIndicatorRunnable implements Runnable {
  public final MainActivity activity;

  public HideUploadIndicatorRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    FrameLayout frameLayout = (FrameLayout)
        this.activity.findViewById(R.id.fl_page_chat_indicator_upload_img);

    if (frameLayout != null)
      frameLayout.setVisibility(View.GONE);
  }
}
