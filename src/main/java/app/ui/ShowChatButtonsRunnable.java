package app.ui;

import android.widget.HorizontalScrollView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ShowChatButtonsRunnable implements Runnable {
    public final MainActivity activity;

    public ShowChatButtonsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        HorizontalScrollView chatBtnsScrollView = activity.findViewById(R.id.horizontalScrollView_page_chat_btns_chat2);
        if (chatBtnsScrollView != null) {
            // 0 is View.VISIBLE; nothing happens when the current layout has no such scroll view.
            chatBtnsScrollView.setVisibility(0);
        }
    }
}
