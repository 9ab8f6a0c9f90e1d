/*
 * Positive-button listener of the block-speaker dialog. On a tap it encodes an S_BLOCK_5_2 packet
 * from the activity's session fields and the channel id captured when the dialog was built. It
 * hands the packet to MainActivity.sendCommand, then confirms with a toast and cancels the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class BlockSpeakerListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Integer channelId;

    public BlockSpeakerListener(MainActivity activity, Integer channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The field order forms the S_BLOCK_5_2 request: user id, channel id, cert hash, token,
        // device id. Unlike S_BLOCK_5, no block target is sent.
        ArrayList<String> parts = new ArrayList<>();
        parts.add(String.valueOf(activity.userId));
        // String.valueOf sends a null channelId as the text "null".
        parts.add(String.valueOf(channelId));
        parts.add(activity.certSha1);
        parts.add(activity.authToken);
        parts.add(activity.deviceId);
        byte[] message = PacketCodec.encodePacket("S_BLOCK_5_2", parts, null, JniApi.dfp2());
        // sendCommand only queues the write on its executor, so the toast below shows whether or
        // not the packet reaches the socket. The two nulls mean no image key is queued and nothing
        // runs after the send.
        activity.sendCommand(message, null, null);
        String toastText = activity.getString(R.string.txt64);
        Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
        dialog.cancel();
    }
}
