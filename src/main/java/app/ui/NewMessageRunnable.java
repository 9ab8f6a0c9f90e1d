/*
 * Shows a downloaded chat image and may alert the user. The image view registered under viewKey in
 * imageViewsById is sized from AppUtils.ratioPair, using the bitmap's width and height and half
 * the screen width. The chat scroll view follows the new image when autoScrollEnabled is set. A
 * sound or vibration plays when the chat is not being followed, subject to isActiveUser and the
 * chat settings.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zensarel.MainActivity;
import com.zensarel.R;

import app.chat.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class NewMessageRunnable implements Runnable {
  public final Bitmap bitmap;
  public final MainActivity activity;
  public final Object viewKey;

  public NewMessageRunnable(MainActivity activity, Object viewKey, Bitmap bitmap) {
    this.activity = activity;
    this.viewKey = viewKey;
    this.bitmap = bitmap;
  }

  public void run() {
    // The view must already be registered under viewKey; get returns null otherwise.
    ImageView imageView = this.activity.imageViewsById.get(this.viewKey);
    ArrayList<Integer> dimensions = (ArrayList<Integer>) AppUtils.ratioPair(this.bitmap.getWidth(),
        this.bitmap.getHeight(), this.activity.screenWidth / 2);

    // The first element of the pair is used as the width and the second as the height.
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(dimensions.get(0).intValue(), dimensions.get(1).intValue());

    imageView.setLayoutParams(layoutParams);
    imageView.setImageBitmap(this.bitmap);

    final ScrollView scrollView = (ScrollView) this.activity.findViewById(R.id.scrollView_page_open_channel_chat);

    if (this.activity.autoScrollEnabled && scrollView != null) {
      // The scroll is posted to the view's queue so it runs after the pending layout with the
      // resized image.
      scrollView.post(new Runnable() {
        public void run() {
          scrollView.fullScroll(View.FOCUS_DOWN);
        }
      });
    }

    FrameLayout chatLayout =
        (FrameLayout) this.activity.findViewById(R.id.fl_page_open_channel_chat);

    // Alerts fire when autoScroll is off, when the chat frame is GONE, or when autoScroll is on
    // without autoScrollEnabled. For example, with autoScroll and autoScrollEnabled both true and
    // the frame visible, nothing plays.
    if (!this.activity.autoScroll || (
        chatLayout != null
            && chatLayout.getVisibility() == View.GONE)
        || (this.activity.autoScroll && !this.activity.autoScrollEnabled)) {

      // Each alert checks its own setting, and both are skipped while isActiveUser is set.
      if (!this.activity.isActiveUser && this.activity.settings.chatSoundEnabled) {
        MediaPlayer mMediaPlayer = MediaPlayer.create(this.activity, R.raw.chat1);
        mMediaPlayer.setVolume(0.2F, 0.2F);

        // Exceptions from prepare are only printed, and start is still called.
        try {
          mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Each alert creates its own player, and the player releases itself when playback ends.
        mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mMediaPlayer.start();
      }

      if (!this.activity.isActiveUser && this.activity.settings.chatVibrationEnabled) {
        Vibrator v = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts 300 milliseconds.
        v.vibrate(300L);
      }
    }
  }
}
