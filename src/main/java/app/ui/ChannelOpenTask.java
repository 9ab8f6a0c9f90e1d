package app.ui;

import com.zensarel.MainActivity;

public class ChannelOpenTask implements Runnable {

    public final MainActivity activity;
    public final int channelIndex;

    public ChannelOpenTask(MainActivity activity, int index) {
        this.activity = activity;
        this.channelIndex = index;
    }

    @Override
    public void run() {
        // A cached user name wins. Otherwise the stored nickname is shown trimmed, and a blank
        // nickname shows nothing.
        if (activity.userNamesById.get(channelIndex) != null) {
            activity.showSpeaker(activity.userNamesById.get(channelIndex));
        } else {
            String nicknameValue = activity.prefs.getNickname(channelIndex);
            if (nicknameValue.trim().length() > 0) {
                activity.showSpeaker(nicknameValue.trim());
            }
        }
    }
}
