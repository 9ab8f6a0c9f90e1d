/*
 * Runnable that delivers an incoming channel message: it adds the message to the channel chat.
 * Unless the chat is being followed, it then raises the unread channel count, refreshes the badges
 * and the chat indicator, and saves the count and channel id to prefs. When the user is not
 * active, it also plays a sound and vibrates if those settings are on.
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

public class NewChannelMessageNotifier implements Runnable {
    public final int channelId;
    public final MainActivity activity;
    public final String message;
    public final String sender;

    public NewChannelMessageNotifier(MainActivity activity, String message, String sender, int channelId) {
        this.activity = activity;
        this.message = message;
        this.sender = sender;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        activity.addTextChatMessage(this.message, this.sender, this.channelId, true, true, System.currentTimeMillis());
        FrameLayout chatLayout = activity.findViewById(R.id.fl_page_open_channel_chat);
        // Skips the unread count, badges and alerts only when autoScroll and autoScrollPending are
        // both set and the chat layout is missing or not GONE.
        if (activity.autoScroll && (chatLayout == null || chatLayout.getVisibility() != View.GONE)) {
            if (!activity.autoScroll || activity.autoScrollPending) {
                return;
            }
        }

        MainActivity.addCounter(activity, 1);
        // The channel recorded here and saved to prefs is activity.channelId, the activity's
        // current channel, not this notifier's channelId.
        activity.lastOpenChannel = activity.channelId;
        activity.unreadChannelMessages++;
        activity.updateUnreadBadges();
        activity.prefs.putKeyValue("count_new_messages", String.valueOf(activity.newMessageCount));
        activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(activity.channelId));
        activity.updateChatIndicator();

        // Sound and vibration are checked against separate settings, so either can fire without
        // the other.
        if (!activity.isActiveUser && activity.settings.soundEnabled) {
            MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.chat1);
            mediaPlayer.setVolume(0.2F, 0.2F);
            // A failed prepare is only printed, and start still runs afterwards.
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            // The player releases itself when playback ends, so no reference to it is kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }

        if (!activity.isActiveUser && activity.settings.vibrationEnabled) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
        }
    }
}
