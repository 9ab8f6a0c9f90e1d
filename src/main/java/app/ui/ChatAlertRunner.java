/*
 * Posts a system notice to the chat for a duration and a sender. If the channel chat panel is
 * hidden, it also raises the unread counter and saves that count with the current channel id. A
 * duration of zero posts a fixed message, and only that case may also play a sound or vibrate. A
 * positive duration is formatted as minutes and seconds, with the sender added on a second line
 * when it is non-blank.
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

public class ChatAlertRunner implements Runnable {
    public final MainActivity activity;
    /**
     * Duration in seconds: zero selects the fixed-text branch, and positive values are rendered as
     * minutes and seconds.
     */
    public final int seconds;
    public final String sender;

    public ChatAlertRunner(MainActivity activity, int seconds, String sender) {
        this.activity = activity;
        this.seconds = seconds;
        this.sender = sender;
    }

    @Override
    public void run() {
        String chatModerator;
        String checkEmpty;
        String seconds_;
        String chatInfo;
        String notice;
        int sec, min;
        if (this.seconds == 0) {
            chatInfo = activity.getString(R.string.txt70);
            notice = activity.getString(R.string.txt22);
            MainActivity.appendChatMessage(activity, notice, chatInfo, true, System.currentTimeMillis());
            FrameLayout flOpenChannelChat = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat);
            if (flOpenChannelChat != null) {
                if (flOpenChannelChat.getVisibility() == View.GONE) {
                    // Counting happens only while the chat panel is GONE, and a missing panel view
                    // skips counting entirely.
                    MainActivity.addCounter(activity, 1);
                    activity.lastOpenChannel = activity.channelId;
                    // These writes follow addCounter, so prefs store newMessageCount as it stands
                    // after that call, paired with the channel it belongs to.
                    activity.prefs.putKeyValue("count_new_messages", String.valueOf(activity.newMessageCount));
                    activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(activity.channelId));
                    activity.updateChatIndicator();
                    // Sound and vibration fire only when isActiveUser is false and the matching
                    // setting is on. The two checks are independent, so both can happen together.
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
                        // The player releases itself when playback completes, so no reference is
                        // kept after start.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    }
                    if (!activity.isActiveUser && activity.settings.vibrateInnerMessages) {
                        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrator.vibrate takes milliseconds, so this buzzes for 300 ms.
                        v.vibrate(300);
                    }
                }
            }
        } else {
            // Example: seconds = 125 gives min = 2 and sec = 5. With seconds = 60, min = 1 and sec
            // = 0, so the seconds part is left out below.
            min = this.seconds / 60;
            sec = this.seconds - (min * 60);
            String moderator = sender;
            String s = activity.getString(R.string.txt21);
            chatInfo = new StringBuilder().append(" ").toString();
            chatInfo = new StringBuilder().append(chatInfo).append(s).append(": ").toString();
            if (min > 0) {
                seconds_ = String.valueOf(min);
                chatInfo = new StringBuilder().append(chatInfo).append(" ").toString();
                chatInfo = new StringBuilder().append(chatInfo).append(seconds_).append(" ").toString();
                chatInfo = (new StringBuilder()).append(chatInfo).append(activity.getString(R.string.txt18)).append(" ").toString();
            }
            if (sec > 0) {
                seconds_ = String.valueOf(sec);
                chatInfo = new StringBuilder().append(chatInfo).append(" ").toString();
                chatInfo = new StringBuilder().append(chatInfo).append(seconds_).append(" ").toString();
                chatInfo = (new StringBuilder()).append(chatInfo).append(activity.getString(R.string.txt19)).toString();
            }

            chatModerator = moderator;
            checkEmpty = chatModerator.trim();
            // sender must be non-null because trim is called on it, and an empty or
            // whitespace-only sender adds no second line.
            if (checkEmpty.length() > 0) {
                chatInfo = new StringBuilder().append(chatInfo).append("\n").toString();
                chatInfo = new StringBuilder().append(chatInfo).append(activity.getString(R.string.txt20)).append(": ").toString();
                chatInfo = new StringBuilder().append(chatInfo).append(chatModerator).toString();
            }

            notice = activity.getString(R.string.txt22);
            MainActivity.appendChatMessage(activity, notice, chatInfo, true, System.currentTimeMillis());
            FrameLayout flOpenChannelChat = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat);
            if (flOpenChannelChat != null) {
                // Unlike the zero case, this branch only counts and persists the unread notice,
                // with no sound or vibration.
                if (flOpenChannelChat.getVisibility() == View.GONE) {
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
