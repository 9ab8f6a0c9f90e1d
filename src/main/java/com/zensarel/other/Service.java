/*
 * A JobIntentService whose work loop only keeps it alive. onCreate registers a phone-state
 * receiver and requests audio focus, and onDestroy undoes both. The service publishes itself in
 * the static instance, holds the mute flags that the receiver and focus listener change, and keeps
 * the views and release handler that MainActivity passes in through setStatusViews. The show
 * methods and releaseActiveUser hand their work to App.postToMain and never touch the views on the
 * calling thread.
 */
package com.zensarel.other;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import app.chat.AppUtils;
import app.chat.AudioFocusListener;
import app.chat.ErrorStatusUpdater;
import app.chat.PhoneStateReceiver;
import app.chat.RecordingStatusUpdater;
import app.chat.RedStatusUpdater;

import com.zensarel.App;
import com.zensarel.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio service App enqueues. While it runs it keeps its own PhoneStateReceiver and
 * AudioFocusListener (app.chat), which mute it and end the talk on a call or lost focus, and shows
 * the talk state on the views MainActivity hands it.
 */
public class Service extends JobIntentService {
    // The running service, null before onCreate and after onDestroy
    public static volatile Service instance;

    // Sound state written by PhoneStateReceiver and AudioFocusListener
    public volatile boolean soundMuted;
    public volatile boolean muteSignal;
    // Mute state saved before a call or focus loss
    public volatile boolean savedSoundMuted;
    // Last phone state handled
    public volatile String lastPhoneState;
    /**
     * Set in onCreate and used again in onDestroy to give up focus for the same listener.
     */
    public AudioManager audioManager;

    // Views MainActivity hands over for the status updaters, and its handler for an ended talk
    public ImageView micButton;
    public TextView statusText;
    public Runnable releaseHandler;

    // Channel state read by app.chat.ChannelRowBuilder
    public Settings settings = new Settings();
    public float density = 1.0f;
    public Typeface boldFont = Typeface.DEFAULT_BOLD;
    public int userId;
    public int selectedUserId;
    public boolean alreadyInChannel;
    public boolean moderatorsLoaded;
    public View mutePanel;
    public boolean muteVisible;
    public final ArrayList<Integer> mutedUserIds = new ArrayList<>();
    public final ArrayList<RowHolder> rowHolders = new ArrayList<>();

    private PhoneStateReceiver phoneReceiver;
    private AudioFocusListener focusListener;

    // Views of one user row, found again by userId
    public class RowHolder {
        public int userId;
        public ImageView statusIcon;
        public ImageView muteUserIcon;
        public ImageView muteIcon;
        public LinearLayout layout;
        public TableRow row;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the 1.0 default with the device's pixels per dp.
        density = getResources().getDisplayMetrics().density;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Calls and audio focus are watched for as long as the service lives
        phoneReceiver = new PhoneStateReceiver(this);
        // onDestroy unregisters this receiver unconditionally, so the registration must stay in
        // onCreate; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(phoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        focusListener = new AudioFocusListener(this);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Published last, after the receiver, the focus listener and audioManager exist; the
        // volatile write means a thread that reads a non-null instance also sees those fields set.
        instance = this;
    }

    /**
     * Keeps the service alive while the app runs; returns when the system stops the work, which
     * JobIntentService then schedules again.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Checks isStopped every half second; an interrupt ends the work at once.
        while (!isStopped()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points at this object, so a newer service that has already
        // replaced it stays published.
        if (instance == this) {
            instance = null;
        }
        // The receiver is unregistered and focus abandoned before super.onDestroy, while the
        // service is still a usable Context.
        unregisterReceiver(phoneReceiver);
        audioManager.abandonAudioFocus(focusListener);
        super.onDestroy();
    }

    // Called by MainActivity: the views the status updaters change and what ends its talk
    public void setStatusViews(ImageView micButton, TextView statusText, Runnable releaseHandler) {
        this.micButton = micButton;
        this.statusText = statusText;
        this.releaseHandler = releaseHandler;
    }

    // Talk state on the handed views, shown on the main thread
    public void showRecording() {
        App.postToMain(new RecordingStatusUpdater(this));
    }

    // The server refused the talk (mic blocked)
    public void showTalkRefused() {
        App.postToMain(new RedStatusUpdater(this));
    }

    public void showConnectionLost() {
        App.postToMain(new ErrorStatusUpdater(this));
    }

    /**
     * Ends the talk on a call or lost focus: the muted service hands it to MainActivity's release
     * handler on the main thread. Without notifyUi only the mute stays.
     */
    public static void releaseActiveUser(Service service, boolean notifyUi) {
        // Read once into a local, so a setStatusViews call between the null check and the post
        // cannot make the posted handler null.
        Runnable handler = service.releaseHandler;
        if (notifyUi && handler != null) {
            App.postToMain(handler);
        }
    }

    // Size of an icon scaled to maxWidth, as [width, height]
    public List<Integer> computeRatio(int width, int height, int maxWidth) {
        return AppUtils.ratioPair(width, height, maxWidth);
    }
}
