/*
 * Confirms a block chosen from a user menu. It reads the target from activity.blockTargetId, which
 * showBlockDialog sets just before showing the dialog, encodes S_BLOCK_5 and sends it through
 * sendCommand, then toasts and cancels.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class BlockUserConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BlockUserConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The field order forms the S_BLOCK_5 request: user, channel, block target, cert hash,
        // token, device id. Reordering changes the message.
        ArrayList<String> parts = new ArrayList<>();
        parts.add(String.valueOf(activity.userId));
        parts.add(String.valueOf(activity.channelId));
        // The target is read at click time rather than captured, so any change to blockTargetId
        // before the tap changes who is blocked.
        parts.add(String.valueOf(activity.blockTargetId));
        parts.add(activity.certSha1);
        parts.add(activity.authToken);
        parts.add(activity.deviceId);
        byte[] message = PacketCodec.encodePacket("S_BLOCK_5", parts, null, JniApi.dfp2());
        activity.sendCommand(message, null, null);
        String toastText = activity.getString(R.string.txt64);
        Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
        dialog.cancel();
    }
}
