/*
 * Confirmation button listener for a channel: on click it shows the main wait overlay, sends a
 * cmd_5 packet built from the channel id and the activity's identity fields, deletes the channel's
 * local files and closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class ConfirmSendListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int channelId;

    public ConfirmSendListener(MainActivity activity, int channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FrameLayout mainWait = activity.findViewById(R.id.fl_page_main_wait);
        if (mainWait != null) {
            // Shows the wait overlay while the command goes out.
            mainWait.setVisibility(View.VISIBLE);
        }
        String cmd = activity.getString(R.string.cmd_5);
        ArrayList<String> args = new ArrayList<>();
        // Arguments go into the packet in this order: channelId, userId, certSha1, authToken,
        // deviceId.
        args.add(String.valueOf(channelId));
        args.add(String.valueOf(activity.userId));
        args.add(activity.certSha1);
        args.add(activity.authToken);
        args.add(activity.deviceId);
        // encodePacket gets null as its third argument and JniApi.dfp2() as its last; sendCommand
        // gets null for its last two parameters.
        activity.sendCommand(PacketCodec.encodePacket(cmd, args, null, JniApi.dfp2()), null, null);
        // Local files are removed as soon as the send is issued, without waiting for any reply.
        MainActivity.deleteChannelFiles(activity, channelId);
        dialog.cancel();
    }
}
