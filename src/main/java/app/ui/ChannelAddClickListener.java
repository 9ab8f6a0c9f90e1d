/*
 * Asks the user to confirm adding a channel whose data sits in the clicked view's tag. On
 * confirmation it either sends an add-channel packet or opens the password form. The tag is a
 * String array: index 0 is the channel id, index 2 the name shown in the title and index 3 a
 * password flag. With flag 0, S_ADD_CHANNEL goes out with the id, user id, auth token, certificate
 * hash and device id. Any other flag stores the id in pendingChannelId instead.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import app.util.LayoutHelper;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class ChannelAddClickListener implements View.OnClickListener {
   public final MainActivity activity;

   @Override
   public void onClick(View v) {
      // The view's tag must be a String array of at least four entries; any other tag fails on
      // this cast or on the indexing below.
      final String[] channel = (String[])v.getTag();
      String title = this.activity.getString(R.string.txt24);
      String yes = this.activity.getString(R.string.ru_yes);
      String no = this.activity.getString(R.string.ru_no);
      // For a channel named "Lobby" the title becomes the txt24 text followed by " 'Lobby'?".
      title = LayoutHelper.startLabel(title, " '").append(channel[2]).append("'?").toString();
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AppTheme));
      builder.setTitle(title);
      // Because the dialog is not cancelable, back presses don't close it, so the user has to
      // choose one of the two buttons.
      builder.setMessage("").setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // a non-zero flag means the channel needs a password first
            if (Integer.parseInt(channel[3]) == 0) {
               ArrayList<String> params = new ArrayList<>();
               params.add(channel[0]);
               params.add(String.valueOf(activity.userId));
               params.add(activity.authToken);
               params.add(activity.certSha1);
               params.add(activity.deviceId);
               byte[] packet = PacketCodec.encodePacket("S_ADD_CHANNEL", params, null, JniApi.dfp2());
               activity.sendCommand(packet, null, null);
               dialog.cancel();
            } else {
               // Keeps the id for the password form, then shows that
               // form.
               activity.pendingChannelId = Integer.parseInt(channel[0]);
               FrameLayout passwordLayout = (FrameLayout)activity.findViewById(R.id.fl_page_search_set_password);
               if (passwordLayout != null) {
                  passwordLayout.setVisibility(View.VISIBLE);
               }
            }

         }
      }).setNegativeButton(no, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      });
      builder.create().show();
   }

   public ChannelAddClickListener(MainActivity activity) {
      this.activity = activity;
   }
}
