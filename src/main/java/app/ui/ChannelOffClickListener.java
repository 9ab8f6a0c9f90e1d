/*
 * Dialog button handler that turns a channel off: it sends an S_OFF_CHANNEL packet encoded with
 * JniApi.dfp2(), removes the channel's local files and closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;

import java.util.ArrayList;

public class ChannelOffClickListener implements DialogInterface.OnClickListener {
    public final int channelId;
    public final MainActivity activity;

    public ChannelOffClickListener(MainActivity a, int ch) {
        this.activity = a;
        this.channelId = ch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Argument order forms the packet fields: channel id, user id, auth token, certSha1,
        // device id.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(this.channelId));
        args.add(String.valueOf(this.activity.userId));
        args.add(this.activity.authToken);
        args.add(this.activity.certSha1);
        args.add(this.activity.deviceId);
        this.activity.sendCommand(PacketCodec.encodePacket("S_OFF_CHANNEL", args, null, JniApi.dfp2()), null, null);
        MainActivity.deleteChannelFiles(this.activity, this.channelId);
        dialog.cancel();
    }
}
