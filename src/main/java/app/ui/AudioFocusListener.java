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
   * A loss and a duck are ignored; a transient loss may mute after a delay; a gain restores.
   */
  public void onAudioFocusChange(int focusChange) {
    if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
        // Mute while the audio manager reports a call or ringtone mode 100 ms after the loss
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
          public void run() {
            AudioManager audioManager = AudioFocusListener.this.activity.audioManager;
            int mode;

            // Modes other than ringtone, in call and in communication leave the state alone.
            if ((mode = audioManager.getMode()) == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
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
      } else if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && focusChange == AudioManager.AUDIOFOCUS_GAIN && this.activity.mutedByCall) {
        // Restores the mute state saved when a call or a short focus loss muted the sound.
        this.activity.mutedByCall = false;
        this.activity.isMuted = this.activity.mutedBeforeCall;
        MainActivity.updateMuteIcon(this.activity);
      }
    }
  }
}
