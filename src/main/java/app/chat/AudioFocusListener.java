package app.chat;

import android.media.AudioManager;

import com.zensarel.other.Service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mutes sound when focus is lost to a call and restores it on focus gain. It shares savedSoundMuted
 * with PhoneStateReceiver.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    // Parent service instance
    public final Service service;

    public AudioFocusListener(Service service) {
        // Store reference to the parent service
        this.service = service;
    }

    public void onAudioFocusChange(int focusChange) {
        // Handle different audio focus events based on the change type
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores savedSoundMuted only when a call or transient loss muted the sound and
                // saved it.
                if (service.muteSignal) {
                    service.muteSignal = false;
                    // Restore the sound mute state saved before focus loss
                    service.soundMuted = service.savedSoundMuted;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Nothing happens in this case
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Check the audio mode after a delay of 100 milliseconds
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(new Runnable() {
                    public void run() {
                        // Runs on a new single-thread executor, not the main thread, once per
                        // transient loss. It mutes only if a ringtone, call or communication mode
                        // is still set when the delay ends.
                        int audioMode = service.audioManager.getMode();
                        // Ringtone, call or communication in progress
                        if (audioMode == AudioManager.MODE_RINGTONE || audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
                            service.muteSignal = true;
                            // Save the current sound mute state
                            service.savedSoundMuted = service.soundMuted;
                            service.soundMuted = true;
                            Service.releaseActiveUser(service, true);
                        }
                    }
                }, 100L, TimeUnit.MILLISECONDS);
                // The scheduled check still runs; the executor's thread ends after it.
                executor.shutdown();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Nothing happens in this case
                break;
        }
    }
}
