/*
 * Runnable that makes the horizontal strip of chat buttons visible, looking it up at run time so
 * it acts on whichever layout is current then.
 */
package app.ui;

import android.view.View;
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
            // Nothing happens when the current layout has no such scroll view.
            chatBtnsScrollView.setVisibility(View.VISIBLE);
        }
    }
}
