/*
 * Exercises talking in a channel, using the Service built through Robolectric, the activity, and a
 * RawClient acting as a second user on the same server. openChannelAsOwner must follow
 * startServer. It creates the Service, grants RECORD_AUDIO, seeds a signed-in start and opens the
 * first channel (page 16). rawUser then joins channel 1, and send and await act on the client it
 * leaves in raw. Mic presses are synthetic touch events, and results are read from the channel's
 * status TextView, activity flags and the Service's soundMuted. stopRaw closes whatever a test
 * created.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.zensarel.other.Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;


import java.util.Set;

import app.ui.DecodedPacket;

/** Talk state shown by Service, refused while the mic is blocked, ended by a call. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest extends AppHarness {

    /**
     * Set only by tests that need the Service; otherwise null, which stopRaw allows for.
     */
    ServiceController<Service> service;
    /**
     * The connection used by send and await; only the client from the latest rawUser call is kept
     * here.
     */
    RawClient raw;

    /** Service as App would run it, the owner signed in with the mic allowed, channel 1 open. */
    void openChannelAsOwner() throws Exception {
        // Every media source reports a 300 ms duration with no preparation delay. Without a
        // provider, ShadowMediaPlayer fails on data sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        service = Robolectric.buildService(Service.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "seed-owner");
        keep("app_settings_block_timestamp", "1");
        startApp();
        waitFor("the main page", () -> activity.currentPage == 2 && !activity.myChannels.isEmpty());
        ((android.view.ViewGroup) activity.findViewById(R.id.ll_page_main_list_channels)).getChildAt(0).performClick();
        waitFor("the channel page", () -> activity.currentPage == 16);
    }

    /** A second user on its own connection, in channel 1. */
    int rawUser(String googleId) throws Exception {
        // The client signs in with its own Google id, and the method returns the user id the
        // server assigned to it.
        raw = new RawClient(port, googleId, 1, null);
        raw.send(null, "S_OPEN_CHANNEL", "1");
        raw.await("S_OPEN_CHANNEL_OK");
        return raw.userId;
    }

    void send(String command, String... args) throws Exception {
        raw.send(null, command, args);
    }

    DecodedPacket await(String name) throws Exception {
        return raw.await(name);
    }

    void mic(int action) {
        // Only the action changes between calls; the event's times and position are all zero.
        activity.findViewById(R.id.imageView_mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    String status() {
        return text(R.id.textView_page_open_chat_txt_indicator_connect_efir);
    }

    @After
    public void stopRaw() throws Exception {
        // The null checks let tests that made no client or no Service share this teardown.
        if (raw != null) raw.close();
        if (service != null) service.destroy();
    }

    @Test
    public void holdingMicTalksUnlessTheMicIsBlocked() throws Exception {
        startServer("--admin-google-id", "raw-admin");
        keep("count_channel_visits", "0");
        openChannelAsOwner();
        int admin = rawUser("raw-admin");
        // The admin, in channel 1, blocks the mic of user 1000 for 1MIN. User 1000 is the owner,
        // whose id S_SPEAK_START carries below.
        send("S_BLOCK_USER", String.valueOf(admin), "1", "1000", "BLOCK_MIC_IN_CHANNEL", "1MIN", "", "", "");
        await("S_BLOCK_OK");
        mic(MotionEvent.ACTION_DOWN);
        // While the mic is blocked, the status reads txt226 and the press does not make the owner
        // active.
        waitFor("the refusal", () -> activity.getString(R.string.txt226).equals(status()));
        assertFalse(activity.isActiveUser);
        mic(MotionEvent.ACTION_UP);

        // RESET lifts the block, so the next press puts the owner on air, shown as txt106.
        send("S_BLOCK_USER", String.valueOf(admin), "1", "1000", "BLOCK_MIC_IN_CHANNEL", "RESET", "", "", "");
        await("S_BLOCK_OK");
        mic(MotionEvent.ACTION_DOWN);
        waitFor("on air", () -> activity.getString(R.string.txt106).equals(status()));
        assertTrue(activity.isActiveUser);
        // items.get(1) holds the speaker's id as bytes. The raw client in the channel receives
        // both the start and the stop for user 1000.
        assertEquals("1000", new String(await("S_SPEAK_START").items.get(1)));
        mic(MotionEvent.ACTION_UP);
        assertEquals("1000", new String(await("S_SPEAK_STOP").items.get(1)));
        assertFalse(activity.isActiveUser);
        // After the talk ends, the mic hint popup, field e of the hint, must be showing.
        waitFor("the hints", () -> activity.hintTimer.micHintTarget != null && activity.hintTimer.micHintTarget.e.isShowing());
    }

    @Test
    public void focusLossMutesSoonAndGainRestoresOnlyWhatItMuted() throws Exception {
        // No server is used here; the Service and the activity exist only so that their focus
        // listeners can be driven directly.
        service = Robolectric.buildService(Service.class).create();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The Service's listener is taken from the last focus request, read right after create and
        // before startApp.
        AudioManager.OnAudioFocusChangeListener serviceFocus = shadowOf(audio).getLastAudioFocusRequest().listener;
        startApp();
        // the user's own mute (the open channel's indicator) outlives a focus gain
        activity.isMuted = true;
        activity.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.isMuted);
        activity.isMuted = false;

        // a call 100 ms after a short loss mutes both, the gain gives back the sound, and the
        // checks' threads end
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // In-call mode is set before the loss, so the delayed check finds a call and both
        // listeners mute.
        audio.setMode(AudioManager.MODE_IN_CALL);
        activity.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        serviceFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor("muted by the call", () -> activity.isMuted && service.get().soundMuted);
        // Back in normal mode, the gain gives back only the mute that the focus loss set.
        audio.setMode(AudioManager.MODE_NORMAL);
        activity.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        serviceFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(activity.isMuted || service.get().soundMuted);
        // Threads named pool- come from the default thread factory of Executors. Any that were not
        // present before must end, so each check's executor shuts down.
        waitFor("the checks' threads ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
    }

    @Test
    public void callMutesServiceAndEndsTheTalk() throws Exception {
        startServer();
        openChannelAsOwner();
        rawUser("raw-listener");
        mic(MotionEvent.ACTION_DOWN);
        await("S_SPEAK_START");
        waitFor("on air", () -> activity.getString(R.string.txt106).equals(status()));
        // A RINGING phone state broadcast stands for the incoming call. It must mute the Service,
        // make the owner inactive and stop the talk, which the server relays as S_SPEAK_STOP for
        // user 1000.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        waitFor("the muted service", () -> service.get().soundMuted && !activity.isActiveUser);
        assertEquals("1000", new String(await("S_SPEAK_STOP").items.get(1)));
    }
}
