/*
 * Handles a block notice for one channel. It raises that channel's entry in blockNoticeCounts,
 * starts a CountdownNotice thread, shows the notice bar with its text, hides the mic icon and
 * posts the notice into the chat. If the chat page is hidden, it then does the same unread-count,
 * preference, sound and vibration handling as a plain chat message. It changes views, so it must
 * run on the UI thread.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

import java.io.IOException;

public class OpenChannelNotifier implements Runnable {
   public final MainActivity activity;
   /**
    * Id whose notice counter is raised. The unread bookkeeping below uses activity.channelId
    * instead, so the two ids can differ.
    */
   public final int channelId;

   @Override
   public void run() {
      boolean found = false;

      int i;
      // blockNoticeCounts counts the block notices of each channel. The first call for id 7 adds
      // (7,1), and a second call raises it to (7,2).
      for(i = 0; i < this.activity.blockNoticeCounts.size(); ++i) {
         if (this.activity.blockNoticeCounts.get(i).channelId == this.channelId) {
            (this.activity.blockNoticeCounts.get(i)).count++;
            found = true;
            // Only the first matching entry is raised. The add below runs only when no entry
            // matched, so this method never adds a second entry for an id already in the list.
            break;
         }
      }

      if (!found) {
         MainActivity.ChannelCount counter = this.activity.new ChannelCount();
         counter.channelId = this.channelId;
         counter.count = 1;
         this.activity.blockNoticeCounts.add(counter);
      }

      (new Thread(new CountdownNotice(this.activity))).start();
      LinearLayout noticeLayout = (LinearLayout)this.activity.findViewById(R.id.ll_page_open_channel_notice_block_account);
      TextView noticeView = (TextView)this.activity.findViewById(R.id.textView_page_open_channel_notice);
      ImageView micView = (ImageView)this.activity.findViewById(R.id.imageView_mic);
      if (micView != null) {
         // INVISIBLE keeps the icon's layout space, unlike GONE.
         micView.setVisibility(View.INVISIBLE);
      }

      if (noticeLayout != null) {
         noticeLayout.setVisibility(View.VISIBLE);
      }

      String message = this.activity.getString(R.string.txt23);
      String sender = this.activity.getString(R.string.txt22);
      if (noticeView != null) {
         noticeView.setText(this.activity.getString(R.string.txt23));
      }

      // The chat entry uses the same txt23 text as the notice bar, with txt22 as the sender.
      MainActivity.appendChatMessage(this.activity, sender, message, true, System.currentTimeMillis());
      FrameLayout chatLayout = (FrameLayout)this.activity.findViewById(R.id.fl_page_open_channel_chat);
      // As with a plain chat message, a missing chat layout skips all unread handling.
      if (chatLayout != null && chatLayout.getVisibility() == View.GONE) {
         MainActivity.addCounter(this.activity, 1);
         this.activity.lastOpenChannel = this.activity.channelId;
         this.activity.prefs.putKeyValue("count_new_messages", String.valueOf(this.activity.newMessageCount));
         this.activity.prefs.putKeyValue("count_new_messages_chid", String.valueOf(this.activity.channelId));
         this.activity.updateChatIndicator();
         if (!this.activity.isActiveUser && this.activity.settings.chatSound) {
            MediaPlayer player = MediaPlayer.create(this.activity, R.raw.chat1);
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

   public OpenChannelNotifier(MainActivity activity, int channelId) {
      this.activity = activity;
      this.channelId = channelId;
   }
}
