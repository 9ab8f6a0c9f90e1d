/*
 * Holds the app's settings as public fields with their defaults, plus a map from user id to name.
 * MainActivity fills and saves them through MessageDb, while the service and the notifiers read
 * the fields directly, so a change made here is seen on the next read but is not stored by itself.
 */
package com.zensarel;

import java.util.HashMap;

/**
 * The app settings MainActivity and Service read, as plain fields. Nothing is saved here;
 * MainActivity loads and stores them through MessageDb.
 */
public class Settings {
    // 0 is the light theme, any other value the dark one
    public int theme = 0;
    // Theme used by the channel lists, kept equal to theme
    public int themeMode = 0;
    // Background colour of the main UI, set by the colour picker
    public int mainUiColor = 0xFFD0D0D0;

    // Google account id and the timestamp of the last sign-in; 0 means none
    public String googleId = "";
    public long blockTimeStamp = 0L;
    // 0 is the default server; connectionMode 2 signs in with the stored Google account
    public int connectionType = 0;
    public int connectionMode = 0;
    // Audio channel sent with every ping
    public int audioChannelIndex = 0;
    // Sends "3" instead of "0" as the visibility flag when signing in
    public boolean hiddenMode = false;
    // Received voice frames are written to recording files
    public boolean recordEnabled = false;

    // Sound and vibration for chat alerts, each pair read by its own notifiers: new text messages
    // (NewMessageNotifier, NewChannelMessageNotifier)
    public boolean soundEnabled = true;
    /**
     * Each notifier group reads only its own pair, so switching one pair off leaves the alerts of
     * the other groups sounding and vibrating.
     */
    public boolean vibrationEnabled = true;
    // chat images and block notices (ChatImageUpdater, ChatMessageNotifier, OpenChannelNotifier)
    public boolean chatSound = true;
    public boolean chatVibration = true;
    // chat images (NewMessageRunnable)
    public boolean chatSoundEnabled = true;
    public boolean chatVibrationEnabled = true;
    // system notices in the open channel (ChatNotifier, ChatAlertRunner)
    public boolean soundInnerMessages = true;
    public boolean vibrateInnerMessages = true;

    // Known user names by user id
    public final HashMap<Integer, String> userNames = new HashMap<>();

    /**
     * Returns the known name of userId, or "" when none is known.
     */
    public String getUserName(int userId) {
        // The lookup boxes userId to an Integer key; an unknown id and a stored null name both
        // give "", so this method never returns null.
        String name = userNames.get(userId);
        return name != null ? name : "";
    }
}
