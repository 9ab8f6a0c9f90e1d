/*
 * Builds one row of the channel list in the settings layout: the channel name as a label and a
 * delete icon beside it. Tapping the icon opens a confirmation dialog whose Yes button sends the
 * command named by string resource cmd_11 through sendCommand, in a packet encoded with
 * JniApi.dfp2().
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.LayoutHelper;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class ChannelRowRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * Index 0 is sent as the channel id and index 1 is shown as the name, so the array needs at
     * least two entries.
     */
    public final String[] channelInfo;

    public ChannelRowRunnable(MainActivity a, String[] ch) {
        this.activity = a;
        this.channelInfo = ch;
    }

    @Override
    public void run() {
        LinearLayout moredaros_layout = (LinearLayout) this.activity.findViewById(R.id.ll_page_main_list_moredaros_settings);
        // When the settings layout is absent, no row is built.
        if (moredaros_layout != null) {
            LinearLayout parent_layout = new LinearLayout(this.activity);
            // Weight 1 lets the label fill the width
            // the delete button leaves.
            LinearLayout.LayoutParams txt_LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            txt_LP.gravity = Gravity.CENTER_VERTICAL;
            TextView txt = new TextView(this.activity);
            int color;
            if (this.activity.settings.theme == 0) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            txt.setTextColor(color);
            txt.setLayoutParams(txt_LP);
            float dens = this.activity.density;
            // Padding is given in dp and turned into pixels by multiplying by density and
            // truncating; at density 1.5 the 5 dp left edge becomes 7 px and each 7 dp edge
            // becomes 10 px.
            txt.setPadding((int) (5.0f * dens), (int) (7.0f * dens), (int) (1.0f * dens), (int) (7.0f * dens));
            txt.setText(this.channelInfo[1]);
            txt.setTextSize(16.0f);
            txt.setTypeface(this.activity.appTypeface);
            parent_layout.addView(txt);
            LinearLayout.LayoutParams img_LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            img_LP.gravity = Gravity.CENTER_VERTICAL;
            ImageView img = new ImageView(this.activity);
            // color is reused here to hold a drawable resource id, chosen per theme just like the
            // text color.
            if (this.activity.settings.theme == 0) {
                color = R.drawable.style_btn_delete_channel;
            } else {
                color = R.drawable.style_btn_delete_channel_night;
            }
            img.setImageResource(color);
            img.setClickable(true);
            img.setLayoutParams(img_LP);
            dens = this.activity.density;
            // At density 2.0 this gives 14, 10, 20 and 10 px for left, top, right and bottom.
            img.setPadding((int) (7.0f * dens), (int) (5.0f * dens), (int) (10.0f * dens), (int) (5.0f * dens));
            // The channel array is stored as the view's tag so the click handler below reads it
            // back from the clicked view.
            img.setTag(this.channelInfo);
            // кнопка удаления канала с подтверждением
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] channelInfo = (String[]) view.getTag();
                    String info = ChannelRowRunnable.this.activity.getString(R.string.txt35);
                    String yes = ChannelRowRunnable.this.activity.getString(R.string.ru_yes);
                    String no = ChannelRowRunnable.this.activity.getString(R.string.ru_no);
                    // The title joins the txt35 text, the fragment " '", the channel name and
                    // "'?".
                    String title = LayoutHelper.startLabel(info, " '").append(channelInfo[1]).append("'?").toString();
                    // The wrapper makes the dialog use the AppTheme style.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ChannelRowRunnable.this.activity, R.style.AppTheme));
                    builder.setTitle(title);
                    // With setCancelable(false), a back press or an outside tap does not dismiss
                    // the dialog; only its two buttons close it.
                    builder.setMessage("").setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int id) {
                            String cmd = ChannelRowRunnable.this.activity.getString(R.string.cmd_11);
                            ArrayList<String> args = new ArrayList<>();
                            // This packet puts certSha1 before authToken and adds accessLevel,
                            // unlike the S_OFF_CHANNEL packet, so each command keeps its own field
                            // layout.
                            args.add(channelInfo[0]);
                            args.add(String.valueOf(ChannelRowRunnable.this.activity.accessLevel));
                            args.add(String.valueOf(ChannelRowRunnable.this.activity.userId));
                            args.add(ChannelRowRunnable.this.activity.certSha1);
                            args.add(ChannelRowRunnable.this.activity.authToken);
                            args.add(ChannelRowRunnable.this.activity.deviceId);
                            ChannelRowRunnable.this.activity.sendCommand(PacketCodec.encodePacket(cmd, args, null, JniApi.dfp2()), null, null);
                            dlg.cancel();
                        }
                    }).setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int id) {
                            dlg.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
            parent_layout.addView(img);
            moredaros_layout.addView(parent_layout);
        }
    }
}
