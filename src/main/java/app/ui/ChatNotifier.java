/*
 * Writes a system notice into the chat. When the channel chat panel is hidden, it counts the
 * notice as unread and saves the count with the channel id. Zero seconds posts a fixed message and
 * may also play a short sound at 0.2 volume and vibrate for 300 ms, gated by isActiveUser and the
 * inner-message settings. A positive duration becomes hours, minutes and seconds, each shown only
 * when above zero, followed by the sender on a new line if non-blank.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.R;

import java.io.IOException;

public class ChatNotifier implements Runnable {
    public final MainActivity activity;
    /**
     * Duration in seconds: 0 selects the fixed message, and positive values are broken into hour,
     * minute and second parts.
     */
    public final int seconds;
    public final String sender;

    public ChatNotifier(MainActivity activity, int seconds, String sender) {
        this.activity = activity;
        this.seconds = seconds;
        this.sender = sender;
    }

    @Override
    public void run() {
        String noticeMessage, notice;
        String moderator, moderator_;
        String left;
        String seconds_;
        int min, hour, sec;
        if (this.seconds == 0) {
            noticeMessage = activity.getString(R.string.txt69);
            notice = activity.getString(R.string.txt22);
            MainActivity.appendChatMessage(activity, notice, noticeMessage, true, System.currentTimeMillis());
            FrameLayout flOpenChannelChat = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat);
            if (flOpenChannelChat != null) {
                // Counting and alerting happen only while the chat panel is GONE, and if the view
                // is not found nothing is counted.
                if (flOpenChannelChat.getVisibility() == View.GONE) {
                    MainActivity.addCounter(activity, 1);
                    activity.lastOpenChannel = activity.channelId;
                    activity.prefs.putKeyValue("count_new_messages", String.valueOf(activity.newMessageCount));
                    activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(activity.channelId));
                    activity.updateChatIndicator();
                    // isActiveUser must be false for either the sound or the vibration, and each
                    // one also needs its own setting.
                    if (!activity.isActiveUser && activity.settings.soundInnerMessages) {
                        MediaPlayer mp = MediaPlayer.create(activity, R.raw.chat1);
                        float v = 0.2F;
                        mp.setVolume(v, v);
                        try {
                            mp.prepare();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Releasing on completion frees the player without keeping a reference to
                        // it.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    }
                    if (!activity.isActiveUser && activity.settings.vibrateInnerMessages) {
                        Vibrator v1 = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        v1.vibrate(300);
                    }
                }
            }
        } else {
            // split the duration into hours, minutes and seconds
            hour = this.seconds / 60 / 60;
            // Example: seconds = 3725 gives hour = 1, then min = (3725 - 3600) / 60 = 2 and sec =
            // 3725 - 3600 - 120 = 5.
            min = (this.seconds - (hour * 60 * 60)) / 60;
            sec = this.seconds - (hour * 60 * 60) - (min * 60);

            noticeMessage = activity.getString(R.string.txt36);
            notice = activity.getString(R.string.txt22);
            // Each part is appended only when positive, so 3600 shows just the hour part and 65
            // shows only minutes and seconds.
            if (hour > 0) {
                seconds_ = String.valueOf(hour);
                noticeMessage = new StringBuilder().append(noticeMessage).append(" ").toString();
                noticeMessage = new StringBuilder().append(noticeMessage).append(seconds_).append(" ").toString();
                // Every appended piece carries its own leading and trailing space, so consecutive
                // parts end up separated by two spaces.
                noticeMessage = new StringBuilder().append(noticeMessage).append(activity.getString(R.string.txt243)).append(" ").toString();
            }
            if (min > 0) {
                seconds_ = String.valueOf(min);
                noticeMessage = new StringBuilder().append(noticeMessage).append(" ").toString();
                noticeMessage = new StringBuilder().append(noticeMessage).append(seconds_).append(" ").toString();
                noticeMessage = new StringBuilder().append(noticeMessage).append(activity.getString(R.string.txt18)).append(" ").toString();
            }
            if (sec > 0) {
                seconds_ = String.valueOf(sec);
                noticeMessage = new StringBuilder().append(noticeMessage).append(" ").toString();
                noticeMessage = new StringBuilder().append(noticeMessage).append(seconds_).append(" ").toString();
                noticeMessage = (new StringBuilder()).append(noticeMessage).append(activity.getString(R.string.txt19)).toString();
            }
            moderator = sender;
            // sender must be non-null because trim is called on it, and a blank sender leaves the
            // message without the second line.
            if (moderator.trim().length() > 0) {
                moderator_ = new StringBuilder().append(noticeMessage).append("\n").toString();
                left = activity.getString(R.string.txt20);
                moderator_ = new StringBuilder().append(moderator_).append(left).append(": ").toString();
                noticeMessage = new StringBuilder().append(moderator_).append(moderator).toString();
            }
            MainActivity.appendChatMessage(activity, notice, noticeMessage, true, System.currentTimeMillis());
            FrameLayout flOpenChat = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat);
            if (flOpenChat != null) {
                // The positive-duration branch counts and persists the unread notice but never
                // plays a sound or vibrates.
                if (flOpenChat.getVisibility() == View.GONE) {
                    MainActivity.addCounter(activity, 1);
                    activity.lastOpenChannel = activity.channelId;
                    activity.prefs.putKeyValue("count_new_messages", String.valueOf(activity.newMessageCount));
                    activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(activity.channelId));
                    activity.updateChatIndicator();
                }
            }
        }
    }
}
