/*
 * Fills a chat image view with a loaded bitmap and then reacts to the new content. The view is
 * looked up in imageViewsById by viewKey and sized with AppUtils.ratioPair against half the screen
 * width before the bitmap is set. If autoScrollPending is set, the chat scroll view is scrolled to
 * the bottom. When autoScroll is on or the chat frame is hidden, a user who is not active gets a
 * chat sound and a vibration, each gated by its own setting.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.chat.AppUtils;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.io.IOException;
import java.util.ArrayList;

public class ChatImageUpdater implements Runnable {

    public final MainActivity activity;
    public final Object viewKey;
    public final Bitmap bitmap;

    public ChatImageUpdater(MainActivity activity, Object viewKey, Bitmap bitmap) {
        this.activity = activity;
        this.viewKey = viewKey;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageView imageView = activity.imageViewsById.get(viewKey);
        // The result is read as width at index 0 and height at index 1.
        ArrayList<Integer> size = (ArrayList<Integer>) AppUtils.ratioPair(bitmap.getWidth(), bitmap.getHeight(), activity.screenWidth / 2);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size.get(0), size.get(1)));
        imageView.setImageBitmap(bitmap);

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollView_page_open_channel_chat_2);
        if (activity.autoScrollPending && scroll != null) {
            // Posting delays the scroll until the new image size has been laid out, so it reaches
            // the real bottom.
            scroll.post(new Runnable() {
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        FrameLayout chatFrame = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat);
        if (activity.autoScroll || (chatFrame != null && chatFrame.getVisibility() == FrameLayout.GONE)) {
            if (!activity.isActiveUser && activity.settings.chatSound) {
                MediaPlayer mp = MediaPlayer.create(activity, R.raw.chat1);
                // The volume is 0.2 on both channels. The completion listener releases each
                // player, so every message gets a fresh one.
                mp.setVolume(0.2f, 0.2f);
                try {
                    mp.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }

            if (!activity.isActiveUser && activity.settings.chatVibration) {
                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // The vibration lasts 300 milliseconds.
                v.vibrate(300L);
            }
        }
    }
}
