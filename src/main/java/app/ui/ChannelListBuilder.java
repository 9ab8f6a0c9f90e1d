/*
 * Rebuilds the search-page channel list from a decoded packet's items each time it runs. Each
 * item's bytes become a string split on "||" into fields: 1 is an owner id compared with the
 * user's id, 2 is the shown name, 3 and 5 add lock and location icons when equal to 1, and 6 is
 * optional info text. Each entry becomes a clickable row with optional icons, the name, an
 * optional info icon and an add icon, followed by a thin separator. Colors and icon variants
 * follow settings.themeMode, where 0 picks the dark-on-light set.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

import java.util.ArrayList;

public class ChannelListBuilder implements Runnable {

    public final MainActivity activity;
    /**
     * Its items list is walked in order, and each element is one entry's raw bytes.
     */
    public final DecodedPacket channelData;

    public ChannelListBuilder(MainActivity activity, DecodedPacket data) {
        this.activity = activity;
        this.channelData = data;
    }

    @Override
    public void run() {
        MainActivity a = this.activity;
        ArrayList<byte[]> items = this.channelData.items;
        // Without the search container, for example when that page is not inflated, nothing is
        // built and the packet is dropped.
        LinearLayout container = (LinearLayout) a.findViewById(R.id.ll_page_search);
        if (container == null) {
            return;
        }

        // Clearing first makes each run replace the list instead of appending to it; an empty
        // items list leaves the container empty.
        container.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            // This decodes with the platform default charset.
            String rawEntry = new String(items.get(i));
            // The delimiter is a regex, so both pipes are escaped. Fields 1, 2, 3 and 5 must
            // exist, and 1, 3 and 5 must be integer text. Otherwise an exception ends the run, and
            // the rows already added stay.
            String[] fields = rawEntry.split("\\|\\|");
            int ownerId = Integer.parseInt(fields[1]);

            LinearLayout row = new LinearLayout(a);
            row.setBackgroundResource(R.drawable.style_select_menu);
            row.setClickable(true);
            // The whole field array rides on the row tag, so the row's click listener can read
            // field 0.
            row.setTag(fields);
            row.setOnClickListener(new ChannelRowClickListener(a));

            LinearLayout iconRow = new LinearLayout(a);

            // The location icon is added first, so it sits left of the lock icon and the name.
            if (Integer.parseInt(fields[5]) == 1) {
                LinearLayout.LayoutParams geoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                geoParams.gravity = Gravity.CENTER_VERTICAL;
                // Margins scale with density: at density 2.0, 3 × 2 gives 6 pixels on each side.
                geoParams.rightMargin = geoParams.leftMargin = (int) (a.density * 3.0f);
                ImageView geoIcon = new ImageView(a);
                geoIcon.setImageResource(R.drawable.geoloc_channel);
                geoIcon.setLayoutParams(geoParams);
                iconRow.addView(geoIcon);
            }

            if (Integer.parseInt(fields[3]) == 1) {
                LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lockParams.gravity = Gravity.CENTER_VERTICAL;
                lockParams.leftMargin = (int) (a.density * 3.0f);
                ImageView lockIcon = new ImageView(a);
                lockIcon.setImageResource(
                        a.settings.themeMode == 0 ? R.drawable.icon_pass_channel : R.drawable.icon_pass_channel_white
                );
                lockIcon.setLayoutParams(lockParams);
                iconRow.addView(lockIcon);
            }

            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            nameParams.gravity = Gravity.CENTER_VERTICAL;
            nameParams.leftMargin = (int) (a.density * 3.0f);
            TextView nameText = new TextView(a);

            if (a.settings.themeMode == 0) {
                nameText.setTextColor(Color.BLACK);
            } else {
                nameText.setTextColor(Color.WHITE);
            }

            nameText.setTypeface(a.appTypeface);
            // The owner color overrides the theme color set just above, so these two steps must
            // stay in this order.
            if (a.userId == ownerId) {
                nameText.setTextColor(Color.parseColor("#0e48db"));
            }

            nameText.setLayoutParams(nameParams);
            // The casts truncate: at density 1.5 this gives 10 top and bottom, 7 left and 1 right.
            int padding = (int) (a.density * 7.0f);
            int lrPadding = (int) (a.density * 5.0f);
            int rPadding = (int) (a.density * 1.0f);
            nameText.setPadding(lrPadding, padding, rPadding, padding);
            nameText.setText(fields[2]);
            iconRow.addView(nameText);

            // The length check guards index 6, since split drops trailing empty fields; blank info
            // text adds no icon.
            if (fields.length >= 7 && fields[6].trim().length() > 0) {
                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                infoParams.gravity = Gravity.CENTER_VERTICAL;
                ImageView infoIcon = new ImageView(a);
                infoIcon.setImageResource(
                        a.settings.themeMode == 0
                                ? R.drawable.style_icon_info_channel_in_list
                                : R.drawable.style_icon_info_channel_in_list_night
                );
                infoIcon.setClickable(true);
                infoIcon.setLayoutParams(infoParams);
                int lp = (int) (5.0f * a.density);
                int lp2 = (int) (7.0f * a.density);
                int rp = (int) (10.0f * a.density);
                infoIcon.setPadding(lp2, lp, rp, lp);
                // The info listener receives the info text through this tag.
                infoIcon.setTag(fields[6]);
                infoIcon.setOnClickListener(new ChannelClickListener(a));
                iconRow.addView(infoIcon);
            }

            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            actionParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView actionIcon = new ImageView(a);
            actionIcon.setLayoutParams(actionParams);
            int actionPad = (int) (a.density * 10.0f);
            actionIcon.setPadding(actionPad, actionPad, actionPad, actionPad);
            actionIcon.setImageResource(
                    a.settings.themeMode == 0 ? R.drawable.add_black : R.drawable.add
            );
            // The add icon carries the same field array as its row.
            actionIcon.setTag(fields);
            actionIcon.setOnClickListener(new ChannelAddClickListener(a));
            iconRow.addView(actionIcon);

            row.addView(iconRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(row);

            // The height is one density pixel truncated, so at density 1.5 it is 1 pixel.
            TableRow.LayoutParams separatorParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (a.density * 1.0f), 1.0f);
            TableRow separator = new TableRow(a);
            separator.setBackgroundColor(
                    Color.parseColor(a.settings.themeMode == 0 ? "#aaaaaa" : "#989898")
            );
            separator.setLayoutParams(separatorParams);
            separator.setPadding(0, 1, 0, 0);
            container.addView(separator);
        }
    }
}
