/*
 * Adds an outgoing image row to the open channel chat and sends an S_DOWNLOAD_IMG command encoded
 * with JniApi.dfp2(). The row's ImageView is stored in imageViewsById under a time-based id, and
 * the same id is passed to sendCommand. Unless the chat is in view with auto-scroll pending, it
 * then bumps the unread counters and saves them to preferences.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class SendImageRunnable implements Runnable {
    public final MainActivity activity;
    public final String chatId;
    public final String userId;
    public final int width;
    public final int height;
    public final String imageUrl;

    public SendImageRunnable(MainActivity a, String chatId_, String userId_, int width_, int height_, String url) {
        this.activity = a;
        this.chatId = chatId_;
        this.userId = userId_;
        this.width = width_;
        this.height = height_;
        this.imageUrl = url;
    }

    @Override
    public void run() {
        MainActivity.ChatRow cvh = this.activity.addChannelImageMessage(null, this.chatId, this.userId, true, System.currentTimeMillis());
        // A null row means nothing was added, and then no command is sent.
        if (cvh != null) {
            // The clock is read again here, so this id can differ from the timestamp given to the
            // row above.
            Long imgId = Long.valueOf(System.currentTimeMillis());
            this.activity.imageViewsById.put(imgId, cvh.imageView);
            ArrayList<String> args = new ArrayList<>();
            // Field order: width, height, chat id, image URL, auth token, certSha1, user id.
            args.add(String.valueOf(this.width));
            args.add(String.valueOf(this.height));
            args.add(this.chatId);
            args.add(this.imageUrl);
            args.add(this.activity.authToken);
            args.add(this.activity.certSha1);
            args.add(String.valueOf(this.activity.userId));
            this.activity.sendCommand(PacketCodec.encodePacket("S_DOWNLOAD_IMG", args, null, JniApi.dfp2()), imgId, null);
            FrameLayout chatLayout = (FrameLayout) this.activity.findViewById(R.id.fl_page_open_channel_chat);
            // The method returns early only when autoScroll is on, the chat layout
            // is missing or not gone, and channelAutoScrollPending is set.
            if (this.activity.autoScroll && (chatLayout == null || chatLayout.getVisibility() != View.GONE)) {
                if (!this.activity.autoScroll || this.activity.channelAutoScrollPending) {
                    return;
                }
            }
            MainActivity.addCounter(this.activity, 1);
            this.activity.lastOpenChannel = this.activity.channelId;
            this.activity.unreadImages++;
            this.activity.updateUnreadBadges();
            // The count and the channel it belongs to are saved together under their preference
            // keys.
            this.activity.prefs.putKeyValue("count_new_messages", String.valueOf(this.activity.newMessageCount));
            this.activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(this.activity.channelId));
            this.activity.updateChatIndicator();
        }
    }
}
