package app.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.LayoutHelper;

import com.zensarel.R;
import com.zensarel.other.Service;

import java.util.ArrayList;

// Builds a new user row in a channel list, or refreshes a cached one
public class ChannelRowBuilder implements Runnable {
    // Final reference to the parent service
    public final Service service;
    // Cached row holder to reuse (null when a new row is built)
    public final Service.RowHolder cache;
    // Color mode for the row text color
    public final int colorMode;
    // Flag for whether to highlight the name (colorMode 0)
    public final boolean highlighted;
    // Text shown in the row
    public final String label;
    // Status value mapped to the status icon (0 for none)
    public final int status;
    // The user ID associated with this row
    public final int userId;
    // Volume level of the user (-1 for no volume icon)
    public final int volumeLevel;
    // Whether the user is muted
    public final boolean muted;
    // Style of the mute button icon
    public final int muteIconStyle;
    // Whether the mute button may be shown when not in the channel
    public final boolean blocked;
    // Container for the rows
    public final LinearLayout container;

    public ChannelRowBuilder(Service service, Service.RowHolder cache, int colorMode, boolean highlighted, String label, int status, int userId, int volumeLevel, boolean muted, int muteIconStyle, boolean blocked, LinearLayout container) {
        // Initialize the fields with the provided parameters
        this.service = service;
        this.cache = cache;
        this.colorMode = colorMode;
        this.highlighted = highlighted;
        this.label = label;
        this.status = status;
        this.userId = userId;
        this.volumeLevel = volumeLevel;
        this.muted = muted;
        this.muteIconStyle = muteIconStyle;
        this.blocked = blocked;
        this.container = container;
    }

    /**
     * Must run on the UI thread, since it creates and changes views. With a cache, the label text
     * is never changed; only icons are updated or filled in.
     */
    @Override
    public void run() {
        // If cache is available, use it to reuse the existing layout elements
        // If not, create a new layout for the row
        LinearLayout layout;
        TableRow row;

        if (cache != null) {
            // Reuse layout and no need to create a new row
            layout = cache.layout;
            // A cached row adds nothing to the container, so no separator is built.
            row = null;  // No row creation here
        } else {
            // Create a new layout for the row and set its parameters
            layout = new LinearLayout(service);
            // Separator is full width and 1dp high, truncated to int: at density 2.5 it is 2px.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * service.density), 1.0f);

            // Create a new separator row and set background color and layout parameters
            row = new TableRow(service);
            row.setBackgroundColor(Color.parseColor("#989898"));  // Default row color
            row.setLayoutParams(rowParams);
            // This padding is in raw pixels, unlike the density-scaled sizes elsewhere.
            row.setPadding(0, 1, 0, 0);  // Set some padding
        }

        // Set layout parameters for the main linear layout (for the text view)
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;

        // If cache is null, create a new TextView for the label
        if (cache == null) {
            TextView textView = new TextView(service);

            // Set the text color based on the colorMode
            if (colorMode == 0) {
                textView.setTextColor(Color.parseColor("#e1e1e1"));  // Default color
                // highlighted counts only once the user is already in the channel.
                if (service.alreadyInChannel && highlighted) {
                    textView.setTextColor(Color.parseColor("#12ff00"));  // Highlight color
                }
            } else if (colorMode == 1) {
                textView.setTextColor(Color.parseColor("#0eb401"));
            } else {
                // Every colorMode other than 0 or 1 ends up here.
                textView.setTextColor(Color.parseColor("#197fde"));
            }

            // Set text properties
            textView.setLayoutParams(textViewParams);
            // Density-scaled: at density 3.0 this is 6px left and 3px on the other sides.
            textView.setPadding((int) (2.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density));
            textView.setText(label);
            textView.setTextSize(14.0f);
            textView.setTypeface(service.boldFont);

            layout.addView(textView);  // Add the text view to the layout
        }

        // Add icon to represent the user's status
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = (int) (1.0f * service.density);

        // Use the existing ImageView from cache or create a new one
        ImageView statusIcon;
        // With a cache, a missing statusIcon is replaced by a new view, which is stored in the holder
        // at the end.
        if (cache != null && (statusIcon = cache.statusIcon) != null) {
            // Use the existing icon
        } else {
            statusIcon = new ImageView(service);  // Create a new icon
        }

        // Set the status icon based on the user's status
        if (status == 0) {
            // A new row with no status still gets this icon view added below, so every new row has
            // a status icon child.
            if (cache != null) {
                statusIcon.setVisibility(View.GONE);  // Hide if there is no status
            }
        } else {
            // Apply the icon parameters and set the icon image
            LayoutHelper.apply(userId, statusIcon, iconParams);
            statusIcon.setPadding((int) (2.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density));
            statusIcon.setVisibility(View.VISIBLE);

            statusIcon.setImageResource(AppUtils.statusIconNight(status));

            // Compute the size of the icon based on its bitmap size
            Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), AppUtils.statusIconNight(status));
            ArrayList<Integer> dim = (ArrayList<Integer>) service.computeRatio(bitmap.getWidth(), bitmap.getHeight(), (int) (15.0f * service.density));
            statusIcon.setMaxWidth(dim.get(0));
            statusIcon.setMaxHeight(dim.get(1));
            statusIcon.setAdjustViewBounds(true);  // Keep the aspect ratio
        }

        // Add the status icon to the layout if the row is new
        if (cache == null) {
            layout.addView(statusIcon);
        }

        // Set up volume icon (audio level) if applicable
        ImageView volumeIcon;
        // -1 skips the volume icon entirely, and a cached one is left as it was.
        if (volumeLevel != -1) {
            LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            volumeParams.gravity = Gravity.CENTER_VERTICAL;
            volumeParams.rightMargin = (int) (2.0f * service.density);

            // Use the existing volume icon from cache or create a new one
            if (cache != null && (volumeIcon = cache.muteIcon) != null) {
                // Use the existing icon
            } else {
                volumeIcon = new ImageView(service);  // Create a new volume icon
            }

            // Apply the volume icon parameters and set the correct volume icon based on the level
            LayoutHelper.apply(userId, volumeIcon, volumeParams);
            volumeIcon.setPadding((int) (1.0f * service.density), (int) (1.0f * service.density), (int) (2.0f * service.density), (int) (1.0f * service.density));

            // Set the volume icon based on the volume level
            if (volumeLevel >= 70) {
                volumeIcon.setImageResource(R.drawable.volume_sound_white_3);  // High volume
            } else if (volumeLevel >= 40) {
                volumeIcon.setImageResource(R.drawable.volume_sound_white_2);  // Medium volume
            } else if (volumeLevel >= 3) {
                volumeIcon.setImageResource(R.drawable.volume_sound_white_1);  // Low volume
            } else {
                volumeIcon.setImageResource(R.drawable.volume_sound_white_0);
            }

            volumeIcon.setClickable(true);
            volumeIcon.setAdjustViewBounds(true);
            // Capped at 17dp, for example 51px at density 3.0.
            volumeIcon.setMaxWidth((int) (17.0f * service.density));

            // A new icon on a cached row is attached too, after the row's other views.
            if (cache == null || cache.muteIcon == null) {
                layout.addView(volumeIcon);  // Add the volume icon to the layout
            }
        } else {
            volumeIcon = null;
        }

        // Mute button for other users (if applicable)
        ImageView vipIcon;
        // Inside the channel, every other user gets a mute button once moderators are loaded. The
        // own row never gets one.
        if (userId != service.userId && service.alreadyInChannel && service.moderatorsLoaded) {
            LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            vipParams.gravity = Gravity.CENTER_VERTICAL;
            vipParams.leftMargin = vipParams.rightMargin = (int) (1.0f * service.density);

            // Use the existing mute button from cache or create a new one
            boolean created;
            // created marks a view that still has to be attached. A reused muteUserIcon is not added
            // again.
            if (cache != null && (vipIcon = cache.muteUserIcon) != null) {
                created = false;
            } else {
                vipIcon = new ImageView(service);
                created = true;
            }

            // Apply the parameters and set the mute button image
            LayoutHelper.apply(userId, vipIcon, vipParams);
            vipIcon.setPadding((int) (1.0f * service.density), (int) (2.0f * service.density), (int) (2.0f * service.density), (int) (1.0f * service.density));

            // The size always comes from the select drawable, even when the white style is shown,
            // so both styles get the same box.
            Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.icon_set_mute_user_select);
            if (muteIconStyle == 1) {
                vipIcon.setImageResource(R.drawable.icon_set_mute_user_select);
            } else {
                vipIcon.setImageResource(R.drawable.style_btn_icon_set_mute_user_select_white);
            }

            // Compute the size of the mute button
            ArrayList<Integer> dim = (ArrayList<Integer>) service.computeRatio(bitmap.getWidth(), bitmap.getHeight(), (int) (18.0f * service.density));
            vipIcon.setMaxWidth(dim.get(0));
            vipIcon.setMaxHeight(dim.get(1));
            vipIcon.setAdjustViewBounds(true);
            vipIcon.setClickable(true);

            // Add the mute button to the layout if it was just created
            if (cache == null || created) {
                layout.addView(vipIcon);
            }

            // Open the mute panel for the tagged user
            vipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer userId = (Integer) v.getTag();
                    String userName = service.settings.getUserName(userId);
                    service.selectedUserId = userId;
                    if (service.mutePanel != null) {
                        // Opening the panel pre-checks the timed-block checkbox and shows the
                        // chosen user's name. Nothing opens if the panel is absent.
                        service.mutePanel.setVisibility(View.VISIBLE);
                        service.muteVisible = true;
                        ((CheckBox) service.mutePanel.findViewById(R.id.checkBox_setting_user_block_time_mute)).setChecked(true);
                        TextView textView = (TextView) service.mutePanel.findViewById(R.id.textView_page_open_channel_block_user_name_mute);
                        if (textView != null) {
                            textView.setText(service.getString(R.string.txt37) + ": " + userName);
                        }
                    }
                }
            });

            // Show the cached mute button
            if (cache != null && cache.muteUserIcon != null) {
                cache.muteUserIcon.setVisibility(View.VISIBLE);
            }
        } else if (userId != service.userId && blocked && service.moderatorsLoaded) {
            // Check whether the user is in the service's list
            boolean listed = false;
            // Outside the channel, a blocked row gets a button only if its user id is not in
            // mutedUserIds. Boxed ids are compared by value.
            for (int idx = 0; idx < service.mutedUserIds.size(); idx++) {
                if (service.mutedUserIds.get(idx).intValue() == userId) {
                    listed = true;
                    break;
                }
            }

            if (!listed) {
                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                vipParams.gravity = Gravity.CENTER_VERTICAL;
                // 3dp margins on each side, wider than in the in-channel case.
                vipParams.leftMargin = vipParams.rightMargin = (int) (3.0f * service.density);

                // Use the existing mute button from cache or create a new one
                boolean created;
                if (cache != null && (vipIcon = cache.muteUserIcon) != null) {
                    created = false;
                } else {
                    vipIcon = new ImageView(service);
                    created = true;
                }

                // Apply the parameters and set the mute button image
                LayoutHelper.apply(userId, vipIcon, vipParams);
                vipIcon.setPadding((int) (4.0f * service.density), (int) (3.0f * service.density), (int) (2.0f * service.density), (int) (3.0f * service.density));

                Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.icon_set_mute_user_select);
                if (muteIconStyle == 1) {
                    vipIcon.setImageResource(R.drawable.icon_set_mute_user_select);
                } else {
                    vipIcon.setImageResource(R.drawable.style_btn_icon_set_mute_user_select_white);
                }

                // Compute the size of the mute button
                ArrayList<Integer> dim = (ArrayList<Integer>) service.computeRatio(bitmap.getWidth(), bitmap.getHeight(), (int) (18.0f * service.density));
                vipIcon.setMaxWidth(dim.get(0));
                vipIcon.setMaxHeight(dim.get(1));
                vipIcon.setAdjustViewBounds(true);
                vipIcon.setClickable(true);

                // Add the mute button to the layout if it was just created
                if (cache == null || created) {
                    layout.addView(vipIcon);
                }

                // Open the mute panel for the tagged user
                vipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer userId = (Integer) v.getTag();
                        String userName = service.settings.getUserName(userId);
                        service.selectedUserId = userId;
                        if (service.mutePanel != null) {
                            service.mutePanel.setVisibility(View.VISIBLE);
                            service.muteVisible = true;
                            ((CheckBox) service.mutePanel.findViewById(R.id.checkBox_setting_user_block_time_mute)).setChecked(true);
                            TextView textView = (TextView) service.mutePanel.findViewById(R.id.textView_page_open_channel_block_user_name_mute);
                            if (textView != null) {
                                textView.setText(service.getString(R.string.txt37) + ": " + userName);
                            }
                        }
                    }
                });

                // Show the cached mute button
                if (cache != null && cache.muteUserIcon != null) {
                    cache.muteUserIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // Hide the cached mute button for listed users
                if (cache != null && cache.muteUserIcon != null) {
                    // Hidden rather than removed, so a later build can show it again.
                    cache.muteUserIcon.setVisibility(View.GONE);
                }
                vipIcon = null;
            }
        } else {
            // The own row, or moderators not loaded: no button is built, and a cached one keeps
            // its current visibility.
            vipIcon = null;
        }

        // Empty trailing text view
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spacerParams.gravity = Gravity.CENTER_VERTICAL;
        TextView spacer = new TextView(service);
        spacer.setTextColor(Color.BLACK);
        spacer.setLayoutParams(spacerParams);
        spacer.setPadding((int) (1.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density), (int) (1.0f * service.density));
        spacer.setText("");
        spacer.setTypeface(service.boldFont);
        spacer.setTextSize(13.0f);
        if (cache == null) {
            layout.addView(spacer);
        }

        // For a cached row, fill in the holder's missing icons and stop
        if (cache != null) {
            // Finds the holder by userId rather than using cache directly. Only null slots are
            // filled, so existing views are never replaced. If no holder matches, nothing is
            // recorded.
            for (int idx = 0; idx < service.rowHolders.size(); idx++) {
                Service.RowHolder holder = service.rowHolders.get(idx);
                if (holder.userId == userId) {
                    if (holder.statusIcon == null) {
                        holder.statusIcon = statusIcon;
                    }
                    if (holder.muteUserIcon == null && vipIcon != null) {
                        holder.muteUserIcon = vipIcon;
                    }
                    if (holder.muteIcon == null && volumeIcon != null) {
                        holder.muteIcon = volumeIcon;
                    }
                    return;
                }
            }
            return;
        }

        // Add the new row to the container and register its holder
        container.addView(layout);
        if (row != null) {
            container.addView(row);
        }
        // One holder per new row, found later by userId. The lookup above stops at the first
        // match, so a second holder for the same id would never be updated.
        Service.RowHolder holder = service.new RowHolder();
        holder.userId = userId;
        holder.statusIcon = statusIcon;
        holder.muteUserIcon = vipIcon;
        holder.muteIcon = volumeIcon;
        holder.layout = layout;
        holder.row = row;
        service.rowHolders.add(holder);
    }

}
