/*
 * Validates the nickname typed on the set-nickname page and sends it to the server. The trimmed
 * input is rejected with an error text if it is shorter than two characters or equals the current
 * nickname. Otherwise a wait overlay appears, the keyboard hides, and PacketCodec encodes an
 * S_SET_NICK_NAME_2 packet that goes to sendCommand.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class NicknameSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public NicknameSubmitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        EditText nicknameEditText = this.activity.findViewById(R.id.et_page_set_nikname_value);
        TextView errorView = this.activity.findViewById(R.id.tv_page_set_nikname_error_form);

        // For example, " a " trims to "a", which has length 1 and is rejected.
        if (nicknameEditText.getText().toString().trim().length() < 2) {
            errorView.setText(this.activity.getString(R.string.txt4));
            return;
        }

        // The comparison is case-sensitive, so only an exact match counts as unchanged.
        if (nicknameEditText.getText().toString().trim().equals(this.activity.nickname)) {
            errorView.setText(this.activity.getString(R.string.txt221));
            return;
        }

        FrameLayout waitLayout =
                this.activity.findViewById(R.id.fl_page_set_nikname_wait);

        if (waitLayout != null)
            waitLayout.setVisibility(View.VISIBLE);

        MainActivity.hideKeyboard(this.activity.getApplicationContext(),
                this.activity.findViewById(R.id.et_page_set_nikname_value));

        // The encoder receives the fields in this order: nickname, auth token, user id,
        // certificate hash, device id.
        ArrayList<String> arrayOfStrings = new ArrayList<>();

        arrayOfStrings.add(nicknameEditText.getText().toString().trim());
        arrayOfStrings.add(this.activity.authToken);
        arrayOfStrings.add(String.valueOf(this.activity.userId));
        arrayOfStrings.add(this.activity.certSha1);
        arrayOfStrings.add(this.activity.deviceId);

        byte[] packet =
                PacketCodec.encodePacket("S_SET_NICK_NAME_2", arrayOfStrings, null,
                        JniApi.dfp2());

        this.activity.sendCommand(packet, null, null);
    }
}
