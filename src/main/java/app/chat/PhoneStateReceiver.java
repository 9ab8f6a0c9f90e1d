package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zensarel.other.Service;

/**
 * Mutes sound while the phone rings or a call is active and restores it afterwards, only by
 * writing fields of the given service.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    // Parent service instance
    public final Service service;

    public PhoneStateReceiver(Service service) {
        // Store reference to the parent service
        this.service = service;
    }

    /**
     * Each state is acted on once. A broadcast that repeats the last handled state, kept in
     * lastPhoneState, changes nothing.
     */
    public void onReceive(Context ctx, Intent intent) {

        // Check if the intent is not null and the action matches "android.intent.action.PHONE_STATE"
        if (intent != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            // Phone state value (RINGING, OFFHOOK, IDLE)
            String state;

            // Extract the "state" extra from the intent if it exists
            if (intent.hasExtra("state")) {
                state = intent.getStringExtra("state");
            } else {
                state = null;
            }

            // Without a state, only the phone number extra is read (and discarded)
            if (state == null) {
                intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            }

            else {
                // Incoming call that was not handled yet
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !state.equals(this.service.lastPhoneState)) {
                    this.service.muteSignal = true;
                    // Remember the last handled state
                    this.service.lastPhoneState = state;
                    // Save the current sound mute state
                    this.service.savedSoundMuted = this.service.soundMuted;
                    // A later OFFHOOK keeps this value, so IDLE restores it.
                    this.service.soundMuted = true;
                    Service.releaseActiveUser(this.service, true);
                }

                // The call is over and this state was not handled yet
                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && !state.equals(this.service.lastPhoneState)) {
                    // Restores the value saved at RINGING, at an OFFHOOK without one, or by
                    // AudioFocusListener, which writes the same field.
                    this.service.muteSignal = false;
                    // Remember the last handled state
                    this.service.lastPhoneState = state;
                    // Restore the saved sound mute state
                    this.service.soundMuted = this.service.savedSoundMuted;
                }

                // Call in progress and this state was not handled yet
                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !state.equals(this.service.lastPhoneState)) {
                    this.service.muteSignal = true;
                    // A call answered after ringing keeps savedSoundMuted, so it still returns to the
                    // state from before the ring; an outgoing call saves it here.
                    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(this.service.lastPhoneState)) {
                        this.service.savedSoundMuted = this.service.soundMuted;
                    }
                    // Remember the last handled state
                    this.service.lastPhoneState = state;
                    this.service.soundMuted = true;
                    Service.releaseActiveUser(this.service, true);
                }
            }
        }
    }

}
