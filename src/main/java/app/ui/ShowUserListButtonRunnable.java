/*
 * Runnable that reveals the container holding the button that opens the channel's user list; it
 * does nothing if the current layout lacks that container.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowUserListButtonRunnable implements Runnable {
  public final MainActivity activity;

  public ShowUserListButtonRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    LinearLayout linearLayout = (LinearLayout) this.activity
        .findViewById(R.id.ll_page_open_chat_conteoner_btn_open_user_list_in_channel);

    if (linearLayout != null)
      linearLayout.setVisibility(View.VISIBLE);
  }
}
