/*
 * Rebuilds the block-log table on the main list page from a decoded packet, with one table row per
 * log entry. run() clears the target container and builds a header row. For each entry it then
 * splits the text into fields, turns the block type and duration codes into localized text,
 * formats the timestamp given in seconds and adds the row. Cells use the activity's typeface,
 * density-scaled padding and, for a non-zero theme, white text. Once the table is attached, a
 * posted task scrolls the log view to its last row. It creates and changes views, so it must run
 * on the UI thread.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.LayoutHelper;

import com.zensarel.MainActivity;
import com.zensarel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures the activity and the packet at construction. The packet's items are read only when
 * run() executes, so the table shows the list as it is at that moment.
 */
public class BlockLogTableUpdater implements Runnable {
   /**
    * Each item holds one block-log entry as text. run() reads the items by index and does not
    * modify the list.
    */
   public final DecodedPacket logs;
   public final MainActivity activity;

   @Override
   public void run() {
      // The container is looked up on every run. If the page is not inflated, findViewById returns
      // null and nothing is built or scrolled.
      LinearLayout container = (LinearLayout)this.activity.findViewById(R.id.ll_page_main_list_blocks);
      if (container != null) {
         // Clearing first makes each run replace the previous table instead of stacking a second
         // one under it. With an empty items list the result is a table that holds only the header
         // row.
         container.removeAllViews();
         TableLayout table = new TableLayout(this.activity);
         TableRow headerRow = new TableRow(this.activity);
         TextView firstHeader = new TextView(this.activity);
         TextView secondHeader = new TextView(this.activity);
         TextView reasonHeader = new TextView(this.activity);
         TextView dateHeader = new TextView(this.activity);
         TextView extraHeader = new TextView(this.activity);
         firstHeader.setTypeface(this.activity.typeface);
         secondHeader.setTypeface(this.activity.typeface);
         reasonHeader.setTypeface(this.activity.typeface);
         dateHeader.setTypeface(this.activity.typeface);
         extraHeader.setTypeface(this.activity.typeface);
         firstHeader.setText(this.activity.getString(R.string.ru_logs_blocks_th_1));
         secondHeader.setText(this.activity.getString(R.string.ru_logs_blocks_th_2));
         reasonHeader.setText(this.activity.getString(R.string.ru_logs_blocks_th_3));
         dateHeader.setText(this.activity.getString(R.string.ru_logs_blocks_th_4));
         // Padding is given in dp and scaled by screen density: 5 dp left and right, 3 dp top and
         // bottom. At density 2.0 that gives 10 px and 6 px. The int cast truncates, so at density
         // 1.5 the values are 7 px (7.5) and 4 px (4.5).
         firstHeader.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
         secondHeader.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
         reasonHeader.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
         dateHeader.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
         extraHeader.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
         // Any non-zero theme gets white text.
         if (this.activity.settings.theme != 0) {
            firstHeader.setTextColor(Color.WHITE);
            secondHeader.setTextColor(Color.WHITE);
            reasonHeader.setTextColor(Color.WHITE);
            dateHeader.setTextColor(Color.WHITE);
         }

         // Header cells are added in the display order date, first, second, reason, extra, which
         // differs from the order they were filled in. Row cells below are added in the same order
         // so the columns line up. The extra column's header has no text.
         headerRow.addView(dateHeader);
         headerRow.addView(firstHeader);
         headerRow.addView(secondHeader);
         headerRow.addView(reasonHeader);
         headerRow.addView(extraHeader);
         table.addView(headerRow);

         int i;
         // Rows follow the items' list order, so the final scroll lands on the row of the last
         // item.
         for(i = 0; i < this.logs.items.size(); ++i) {
            // entry fields are separated by "||"
            String[] parts = new String(this.logs.items.get(i)).split("\\|\\|");
            TableRow row = new TableRow(this.activity);
            TextView firstCell = new TextView(this.activity);
            TextView secondCell = new TextView(this.activity);
            TextView reasonCell = new TextView(this.activity);
            TextView dateCell = new TextView(this.activity);
            TextView extraCell = new TextView(this.activity);
            firstCell.setTypeface(this.activity.typeface);
            secondCell.setTypeface(this.activity.typeface);
            reasonCell.setTypeface(this.activity.typeface);
            dateCell.setTypeface(this.activity.typeface);
            extraCell.setTypeface(this.activity.typeface);
            // block type and duration are separated by ":"
            String[] blockInfo = parts[2].split("\\:");
            String label;
            // Type codes are compared trimmed and without regard to case, so " block_in_channel "
            // also matches. Each known type selects its own string resource.
            if (blockInfo[0].trim().equalsIgnoreCase("BLOCK_IN_CHANNEL")) {
               label = this.activity.getString(R.string.txt145);
            } else if (blockInfo[0].trim().equalsIgnoreCase("BLOCK_MIC_IN_CHANNEL")) {
               label = this.activity.getString(R.string.txt146);
            } else {
               // An unrecognised type leaves the type text empty, but the duration branches below
               // still run with that empty label.
               label = "";
               if (blockInfo[0].trim().equalsIgnoreCase("BLOCK_BL_IN_CHANNEL")) {
                  label = this.activity.getString(R.string.txt147);
               }
            }

            StringBuilder builder;
            // Each known duration code passes the type label, the " - " separator and that code's
            // string resource to LayoutHelper to form the final label. For
            // "BLOCK_MIC_IN_CHANNEL:10SEC" the label is built from txt146 and ru_10SEC. An unknown
            // duration code matches no branch, and the label stays as the type text alone.
            if (blockInfo[1].trim().equalsIgnoreCase("RESET")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_RESET, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("1MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_1MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("3MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_3MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("5MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_5MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("10MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_10MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("15MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_15MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("20MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_20MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("30MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_30MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("60MIN")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_60MIN, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("5HOUR")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_5HOUR, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("10SEC")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_10SEC, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("15SEC")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_15SEC, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("30SEC")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_30SEC, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("1DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_1DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("3DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_3DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("5DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_5DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("10DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_10DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("20DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_20DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("30DAY")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_30DAY, builder);
            } else if (blockInfo[1].trim().equalsIgnoreCase("ALLTIME")) {
               builder = LayoutHelper.startLabel(label, " - ");
               label = LayoutHelper.formatLabel(this.activity, R.string.ru_ALLTIME, builder);
            }

            // The first two fields are shown exactly as they arrive, without trimming. Only the
            // block field and the timestamp are interpreted.
            firstCell.setText(parts[0]);
            secondCell.setText(parts[1]);
            reasonCell.setText(label);
            // the timestamp is given in seconds
            Long seconds = Long.parseLong(parts[3]);
            // Seconds are multiplied by 1000 in long arithmetic to get the milliseconds Date
            // expects, so 90 becomes 90000 ms. The pattern's kk is the hour from 1 to 24, so the
            // hour after midnight prints as 24. The time uses the device's default time zone and
            // is wrapped in square brackets.
            dateCell.setText("[" + (new SimpleDateFormat("kk:mm:ss dd.MM.yyyy")).format(new Date(seconds * 1000L)) + "]");
            // The fifth field is optional: a four-field entry gets an empty extra cell, and any
            // fields after the fifth are ignored.
            extraCell.setText(parts.length >= 5 ? parts[4] : "");
            firstCell.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
            secondCell.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
            reasonCell.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
            dateCell.setPadding((int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density), (int)(5.0F * this.activity.density), (int)(3.0F * this.activity.density));
            if (this.activity.settings.theme != 0) {
               firstCell.setTextColor(Color.WHITE);
               secondCell.setTextColor(Color.WHITE);
               reasonCell.setTextColor(Color.WHITE);
               dateCell.setTextColor(Color.WHITE);
               extraCell.setTextColor(Color.WHITE);
            }

            // Same column order as the header row, so the date is shown first even though it is
            // the fourth field of the entry.
            row.addView(dateCell);
            row.addView(firstCell);
            row.addView(secondCell);
            row.addView(reasonCell);
            row.addView(extraCell);
            table.addView(row);
         }

         container.addView(table);
         // A missing scroll view only skips the scroll; the table stays attached.
         ScrollView scrollView = (ScrollView)this.activity.findViewById(R.id.vscroll_logs_blocks);
         if (scrollView != null) {
            // Local Runnable that holds the scroll view, so the deferred call acts on the same
            // view that was looked up here.
            class ScrollDown implements Runnable {
               private final ScrollView vscroll;

               ScrollDown(ScrollView vscroll) {
                  this.vscroll = vscroll;
               }

               @Override
               public void run() {
                  // Jumps to the bottom row.
                  this.vscroll.fullScroll(View.FOCUS_DOWN);
               }
            }

            // Posting puts the scroll on the UI thread's message queue instead of scrolling at
            // once, while the table just added has not yet been laid out.
            scrollView.post(new ScrollDown(scrollView));
         }
      }

   }

   /**
    * Both references are stored as given; nothing is read from the packet until run() executes.
    */
   public BlockLogTableUpdater(MainActivity activity, DecodedPacket logs) {
      this.activity = activity;
      this.logs = logs;
   }
}
