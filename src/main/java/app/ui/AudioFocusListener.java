package app.ui;

import android.media.AudioManager;

import com.zensarel.MainActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  public final MainActivity activity;

  public AudioFocusListener(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * -1 (loss) and -3 (duck) are ignored; -2 (transient loss) may mute after a delay; 1 (gain)
   * restores.
   */
  public void onAudioFocusChange(int i) {
    if (i != -1) {
      if (i == -2) {
        // Mute while the audio manager reports a call or ringtone mode 100 ms after the loss
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
          public void run() {
            AudioManager audioManager = AudioFocusListener.this.activity.audioManager;
            int mode;

            // Modes 1, 2 and 3 are ringtone, in call and in communication; other modes leave the
            // state alone.
            if ((mode = audioManager.getMode()) == 1 || mode == 2 || mode == 3) {
              AudioFocusListener.this.activity.mutedByCall = true;
              // mutedBeforeCall keeps the mute state from before muting so that regaining focus can
              // restore it.
              AudioFocusListener.this.activity.mutedBeforeCall = AudioFocusListener.this.activity.isMuted;
              AudioFocusListener.this.activity.isMuted = true;
              MainActivity.updateMuteIcon(AudioFocusListener.this.activity);

              // This check runs on the executor thread, so the reset is posted to the UI thread.
              if (AudioFocusListener.this.activity.currentPage == 16) {
                AudioFocusListener.this.activity.runOnUiThread(new Runnable() {
                  public void run() {
                    AudioFocusListener.this.activity.resetChannelState(true);
                  }
                });
              }
            }
          }
        }, 100L, TimeUnit.MILLISECONDS);
        // The scheduled check still runs; the executor's thread ends after it.
        executor.shutdown();
      } else if (i != -3 && i == 1 && this.activity.mutedByCall) {
        // Restores the mute state saved when a call or a short focus loss muted the sound.
        this.activity.mutedByCall = false;
        this.activity.isMuted = this.activity.mutedBeforeCall;
        MainActivity.updateMuteIcon(this.activity);
      }
    }
  }
}
