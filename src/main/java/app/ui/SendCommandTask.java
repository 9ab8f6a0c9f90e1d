/*
 * Runnable that shows a long txt16 toast, then sends a cmd_10 packet with the activity's user id,
 * channel id, certificate hash, auth token and device id.
 */
package app.ui;

import android.widget.Toast;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class SendCommandTask implements Runnable {
    public final MainActivity activity;

    @Override
    public void run() {
        Toast.makeText(activity, activity.getString(R.string.txt16), Toast.LENGTH_LONG).show();
        String cmd = activity.getString(R.string.cmd_10);
        ArrayList<String> args = new ArrayList<>();
        // In this packet the user id comes before the channel id, the reverse of the cmd_5 packet.
        args.add(String.valueOf(activity.userId));
        args.add(String.valueOf(activity.channelId));
        args.add(activity.certSha1);
        args.add(activity.authToken);
        args.add(activity.deviceId);
        activity.sendCommand(PacketCodec.encodePacket(cmd, args, null, JniApi.dfp2()), null, null);
    }

    public SendCommandTask(MainActivity activity) {
        this.activity = activity;
    }
}
