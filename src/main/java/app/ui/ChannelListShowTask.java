/*
 * When run, passes the decoded packet's raw item list unchanged to the activity's showChannelList.
 */
package app.ui;

import com.zensarel.MainActivity;

public class ChannelListShowTask implements Runnable {

    public final MainActivity activity;
    public final DecodedPacket channelData;

    public ChannelListShowTask(MainActivity activity, DecodedPacket data) {
        this.activity = activity;
        this.channelData = data;
    }

    @Override
    public void run() {
        activity.showChannelList(channelData.items);
    }
}
