package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zensarel.MainActivity;

// Mutes playback while a call is ringing or active and restores the previous mute state when the call ends.
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Kept so the call-state handlers can read and change the activity's mute and call fields.
     */
    public final MainActivity activity;

    public PhoneStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phoneState = intent.getStringExtra("state");
            if (phoneState == null) {
                return;
            }
            // lastPhoneState holds the last state handled, so a repeated broadcast of the same state
            // changes nothing.
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) && !phoneState.equals(activity.lastPhoneState)) {
                activity.mutedByCall = true;
                activity.lastPhoneState = phoneState;
                // Saves the mute state from before the call; the idle branch puts it back.
                activity.mutedBeforeCall = activity.isMuted;
                activity.isMuted = true;
                MainActivity.updateMuteIcon(activity);
                // The channel state is reset only when currentPage is 16.
                if (activity.currentPage != 16) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.resetChannelState(true);
                    }
                });
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) && !phoneState.equals(activity.lastPhoneState)) {
                activity.mutedByCall = false;
                activity.lastPhoneState = phoneState;
                activity.isMuted = activity.mutedBeforeCall;
                MainActivity.updateMuteIcon(activity);
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !phoneState.equals(activity.lastPhoneState)) {
                activity.mutedByCall = true;
                // Off-hook after ringing keeps mutedBeforeCall, so idle restores the state saved at
                // ringing; an outgoing call, with no ringing, saves it here.
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(activity.lastPhoneState)) {
                    activity.mutedBeforeCall = activity.isMuted;
                }
                activity.lastPhoneState = phoneState;
                activity.isMuted = true;
                MainActivity.updateMuteIcon(activity);
                if (activity.currentPage != 16) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.resetChannelState(true);
                    }
                });
            }
        }
    }
}
