/*
 * Adds a message to the open channel's chat. If the chat page is hidden, it also raises the unread
 * count, saves that count together with the current channel id to preferences and refreshes the
 * indicator. Sound and vibration follow only when isActiveUser is false and the matching setting
 * is on.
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

public class ChatMessageNotifier implements Runnable {
   public final MainActivity activity;

   @Override
   public void run() {
      MainActivity.appendChatMessage(activity, activity.getString(R.string.txt22), this.activity.getString(R.string.txt69), true, System.currentTimeMillis());
      FrameLayout chatLayout = (FrameLayout)this.activity.findViewById(R.id.fl_page_open_channel_chat);
      // A missing chat layout is treated like a visible one: none of the unread handling runs.
      if (chatLayout != null && chatLayout.getVisibility() == View.GONE) {
         MainActivity.addCounter(this.activity, 1);
         this.activity.lastOpenChannel = this.activity.channelId;
         this.activity.prefs.putKeyValue("count_new_messages", String.valueOf(this.activity.newMessageCount));
         this.activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(this.activity.channelId));
         this.activity.updateChatIndicator();
         if (!this.activity.isActiveUser && this.activity.settings.chatSound) {
            MediaPlayer player = MediaPlayer.create(this.activity, R.raw.chat1);
            // Plays at 0.2 volume on both channels. Releasing the player on completion frees it
            // once the sound ends.
            player.setVolume(0.2F, 0.2F);

            try {
               player.prepare();
            } catch (IllegalStateException e) {
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }

            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
         }

         if (!this.activity.isActiveUser && this.activity.settings.chatVibration) {
            Vibrator vibrator = (Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates once for 300 ms.
            vibrator.vibrate(300L);
         }
      }

   }

   public ChatMessageNotifier(MainActivity activity) {
      this.activity = activity;
   }
}
