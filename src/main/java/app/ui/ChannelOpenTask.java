/*
 * When run, shows the name for speakerId. A name in userNamesById wins; otherwise the trimmed
 * saved nickname from prefs is used, and a blank nickname leaves the display unchanged.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ChannelOpenTask implements Runnable {

    public final MainActivity activity;
    public final int speakerId;

    public ChannelOpenTask(MainActivity activity, int speakerId) {
        this.activity = activity;
        this.speakerId = speakerId;
    }

    @Override
    public void run() {
        if (activity.userNamesById.get(speakerId) != null) {
            activity.showSpeaker(activity.userNamesById.get(speakerId));
        } else {
            String nicknameValue = activity.prefs.getNickname(speakerId);
            if (nicknameValue.trim().length() > 0) {
                activity.showSpeaker(nicknameValue.trim());
            }
        }
    }
}
