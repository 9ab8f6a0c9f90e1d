/*
 * Builds or refreshes one user's row in a user list, choosing which icons to show from the
 * viewer's rights and the user's state. When rowHolder is null, run creates a horizontal row
 * holding the coloured, tappable name, a status badge, optional volume, block and moderation icons
 * and a trailing spacer. It appends that row and a thin separator to container and registers a new
 * ContactRowHolder in the activity's contact rows list. When rowHolder is given, the same
 * decisions are applied to the views that holder already records: they are re-imaged, shown or
 * hidden, and any icon the holder lacks is created, appended to its row and written back into the
 * first registered holder with the same user id. The task creates and changes views, so run must
 * execute on the UI thread, as Android requires; the avatar download in the name's tap handler
 * posts its result back through runOnUiThread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zensarel.JniApi;
import com.zensarel.MainActivity;
import com.zensarel.R;

import app.chat.AppUtils;
import app.chat.DelayedTask;
import app.util.LayoutHelper;

import java.util.ArrayList;

/**
 * Holds a snapshot of one user's display state taken when the task is built; run combines these
 * final fields with live activity state such as theme, admin flag and moderator ids, which it
 * reads at run time.
 */
public class UserRowTask implements Runnable {

    public final MainActivity activity;
    /**
     * 0, 1 and any other value each pick a colour family for the name in run; only the build path
     * uses it.
     */
    public final int role;
    /**
     * Tested with activity.isAdmin for the name colour and kept in the name's tag for the tap
     * menu; in the admin icon branch it suppresses only the moderator icon.
     */
    public final boolean isSelfUser;
    public final String userName;
    public final int userId;
    /**
     * Lets a non-admin see moderation menu items and icons, but only together with
     * MainActivity.mayModerate and, for icons, only for users not in the moderator ids.
     */
    public final boolean canModerate;
    /**
     * Gates the block icon on the row and, read from this field at tap time, the report item in
     * the user menu.
     */
    public final boolean canManageBlackList;
    /**
     * 0 means no badge; any other value is passed to AppUtils to pick the day or night status
     * drawable.
     */
    public final int badgeType;
    /**
     * -1 means no volume icon is created or touched; other values pick one of four drawables by
     * the thresholds 70, 40 and 3.
     */
    public final int volumeLevel;
    /**
     * For settingsState, muteState and blackListState, only 1 selects the highlighted drawable;
     * any other value falls back to the theme's normal drawable.
     */
    public final int settingsState;
    public final int muteState;
    public final int blackListState;
    /**
     * Receives the new row and its separator on the build path; the update path never adds to it.
     */
    public final LinearLayout container;
    // if null - this object was created to create row view
    // else to change icons views
    public final MainActivity.ContactRowHolder rowHolder;

    /**
     * Only stores its arguments; no view is created or touched until run.
     */
    public UserRowTask(
            MainActivity activity,
            MainActivity.ContactRowHolder rowHolder,
            int role,
            boolean isSelfUser,
            String userName,
            int userId,
            boolean canModerate,
            boolean canManageBlackList,
            int badgeType,
            int volumeLevel,
            int settingsState,
            int muteState,
            int blackListState,
            LinearLayout container
    ) {
        this.activity = activity;
        this.rowHolder = rowHolder;
        this.role = role;
        this.isSelfUser = isSelfUser;
        this.userName = userName;
        this.userId = userId;
        this.canModerate = canModerate;
        this.canManageBlackList = canManageBlackList;
        this.badgeType = badgeType;
        this.volumeLevel = volumeLevel;
        this.settingsState = settingsState;
        this.muteState = muteState;
        this.blackListState = blackListState;
        this.container = container;
    }

    /**
     * Works in stages: the name (build only), the status badge, the volume icon, then the block
     * and moderation icons, followed by the spacer and registration. Each icon follows one
     * pattern: reuse the holder's view if it has one, otherwise create a view and add it to the
     * row, then reapply layout, padding, image and listener.
     */
    public void run() {
        LinearLayout row = null;
        TableRow baseRow = null;
        // On the update path the holder's existing row is reused and no separator is made, so
        // baseRow stays null and nothing is added to container.
        if (rowHolder != null) {
            row = rowHolder.rowLayout;
            baseRow = null;
        } else {
            row = new LinearLayout(activity);
            // The separator is 1dp tall with weight 1; at density 2.0 it is (int)(1f * 2.0) = 2
            // px, and at density 1.5 the cast truncates 1.5 to 1 px.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, // width
                    (int) (1f * activity.density),
                    1f);
            baseRow = new TableRow(activity);
            // Theme 0 gets the lighter grey separator, any other theme the darker one.
            baseRow.setBackgroundColor(Color.parseColor((activity.settings.theme == 0) ? "#aaaaaa" : "#989898"));
            baseRow.setLayoutParams(rowParams);
            baseRow.setPadding(0, 1, 0, 0);

        }


        // FILL_PARENT width with weight 1 makes the name take up whatever width the icons leave in
        // the horizontal row; CENTER_VERTICAL lines it up with the icons.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, // width
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f);
        tvParams.gravity = Gravity.CENTER_VERTICAL;


        // The name view exists only on the build path; an update never changes the shown name, its
        // colour or its tag, so a new userName, role or admin flag is not reflected until the row
        // is rebuilt.
        if (rowHolder == null) {

            TextView textViewContatName = new TextView(activity);
            // role 0 uses the theme's plain text colour, with a distinct colour when an admin
            // sees their own row. role 1 is green, and any other value is blue.
            if (role == 0) {
                // The plain colour is set first and only the admin-viewing-own-row case overrides
                // it; a non-admin always gets black on theme 0 or light grey otherwise.
                if (activity.settings.theme == 0) {
                    textViewContatName.setTextColor(Color.BLACK);
                    if (activity.isAdmin) {
                        if (isSelfUser) {
                            textViewContatName.setTextColor(Color.parseColor("#870a00"));
                        }
                    }
                } else {
                    textViewContatName.setTextColor(Color.parseColor("#e1e1e1"));
                    if (activity.isAdmin) {
                        if (isSelfUser) {
                            textViewContatName.setTextColor(Color.parseColor("#12ff00"));
                        }
                    }
                };

            } else {
                if (role == 1) {
                    textViewContatName.setTextColor((activity.settings.theme == 0) ? Color.parseColor("#096003") : Color.parseColor("#0eb401"));
                } else {
                    textViewContatName.setTextColor((activity.settings.theme == 0) ? Color.parseColor("#132ea2") : Color.parseColor("#197fde"));
                }
            }
            textViewContatName.setLayoutParams(tvParams);
            // Padding is in dp scaled by density: at 2.0 this is 10, 14, 2 and 14 px for left,
            // top, right and bottom.
            textViewContatName.setPadding(
                    (int) (5f * activity.density),
                    (int) (7f * activity.density),
                    (int) (1f * activity.density),
                    (int) (7f * activity.density));
            textViewContatName.setText(userName);
            textViewContatName.setTextSize(16f);
            textViewContatName.setTypeface(activity.appTypeface);
            // The tap handler reads these five values back by index 0 to 4, so their order must
            // match the reads below; they are fixed at build time, while canManageBlackList is
            // read from the task field instead.
            textViewContatName.setTag(new Object[]{userId, activity.isAdmin, activity.userMenuEnabled, canModerate, isSelfUser});

            textViewContatName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The casts expect exactly the array built above; a tag of another shape would
                    // throw ClassCastException.
                    Object[] tags = (Object[]) view.getTag();

                    Integer userId = (Integer) tags[0];

                    Boolean isAdmin = (Boolean) tags[1];
                    Boolean userMenuEnabled = (Boolean) tags[2];
                    Boolean canModerate = (Boolean) tags[3];
                    Boolean isSelfUser = (Boolean) tags[4];

                    MainActivity.containsUser(activity, userId);
                    // The preference is read on every tap, so changing it takes effect without
                    // rebuilding rows; only the string "1" enables the extra items, and a missing
                    // key counts as "0".
                    boolean showModerationItems = activity.prefs.getKeyValue("add_new_f_8" ,"0").equals("1");

                    // With the user menu disabled the tap stops here, after the two calls above
                    // have already run.
                    if (!userMenuEnabled) {

                        return;
                    }
                    // Tapping the row of the signed-in user, whose id equals activity.userId,
                    // opens no menu.
                    if (userId != activity.userId) {
                        Button btnPageOppenedChannelUserMenuBlock = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_2);
                        Button btnPageOppenedChannelUserMenuDisallow = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_3);
                        Button btnPageOppenedChannelUserMenuReport = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_4);
                        Button btnPageOppenedChannelUserMenuAddToContacts = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_6);
                        Button btnPageOppenedChannelUserMenuDeleteFromContacts = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_7);

                        // All five items are hidden first so that visibility left from a previous
                        // user's menu never carries over; the checks below only switch items on.
                        btnPageOppenedChannelUserMenuBlock.setVisibility(View.GONE);
                        btnPageOppenedChannelUserMenuDisallow.setVisibility(View.GONE);
                        btnPageOppenedChannelUserMenuReport.setVisibility(View.GONE);
                        btnPageOppenedChannelUserMenuAddToContacts.setVisibility(View.GONE);
                        btnPageOppenedChannelUserMenuDeleteFromContacts.setVisibility(View.GONE);

                        // The preference alone shows block, disallow and delete-from-contacts, but
                        // never report or add-to-contacts.
                        if (showModerationItems) {
                            btnPageOppenedChannelUserMenuBlock.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDisallow.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDeleteFromContacts.setVisibility(View.VISIBLE);
                        }

                        // Admins get the same three items, plus add-to-contacts unless the row was
                        // flagged isSelfUser. Example: an admin taps another user with isSelfUser
                        // false, so four items show, and report as well if canManageBlackList.
                        if (isAdmin) {
                            btnPageOppenedChannelUserMenuBlock.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDisallow.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDeleteFromContacts.setVisibility(View.VISIBLE);
                            if (!isSelfUser) {
                                btnPageOppenedChannelUserMenuAddToContacts.setVisibility(View.VISIBLE);
                            }
                        } else if (userId != activity.userId && canModerate && !isSelfUser) {
                            // A non-admin needs canModerate from the tag and isSelfUser false to
                            // get the three items.
                            btnPageOppenedChannelUserMenuBlock.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDisallow.setVisibility(View.VISIBLE);
                            btnPageOppenedChannelUserMenuDeleteFromContacts.setVisibility(View.VISIBLE);
                        }



                        // Report depends only on this task's canManageBlackList, whatever the
                        // admin or moderation rights.
                        if (canManageBlackList) {
                            btnPageOppenedChannelUserMenuReport.setVisibility(View.VISIBLE);
                        }

                        // selectedUserId is set before the menu opens and is the key for the
                        // avatar lookup and request below.
                        activity.selectedUserId = userId;
                        MainActivity.showUserMenu(activity);

                        // A cached avatar URL is downloaded and shown; otherwise a placeholder is
                        // shown and the server is asked for the avatar.
                        if (activity.avatarUrlsById.containsKey(activity.selectedUserId)) {
                            // The URL is taken at the tap, so a quick second tap can't make the
                            // task load the later user's avatar.
                            final String avatarUrl = activity.avatarUrlsById.get(activity.selectedUserId);

                            // The download runs in onWaitFinished and the view is changed only
                            // through runOnUiThread; a null bitmap leaves the current image in
                            // place.
                            DelayedTask task = new DelayedTask(0L) {
                                @Override
                                public void onWaitFinished() {
                                    final Bitmap avatarBitmap = AppUtils.downloadBitmap(avatarUrl);

                                    if (avatarBitmap != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The avatar view is looked up again when the bitmap
                                                // is ready, and findViewById returns null if it is
                                                // not in the current layout, hence the check.
                                                ImageView ivMiniProfileCopy = (ImageView) activity.findViewById(R.id.iv_page_oppened_channel_user_menu_avatar);
                                                if (ivMiniProfileCopy != null) {
                                                    ivMiniProfileCopy.setImageBitmap(avatarBitmap);
                                                    ivMiniProfileCopy.invalidate();
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            task.start();
                        } else {
                            // sendCommand gets no callbacks below, so this listener itself never
                            // replaces the placeholder.
                            ImageView ivMiniProfileCopy = (ImageView) activity.findViewById(R.id.iv_page_oppened_channel_user_menu_avatar);
                            if (ivMiniProfileCopy != null) {
                                ivMiniProfileCopy.setImageResource(R.drawable.wait_download_image);
                            }

                            // The list is positional: own user id, authToken, certSha1, then the
                            // requested user id, so the order is part of the command format.
                            ArrayList<String> cmd = new ArrayList<>();

                            cmd.add(String.valueOf(activity.userId));
                            cmd.add(activity.authToken);
                            cmd.add(activity.certSha1);

                            cmd.add(String.valueOf(activity.selectedUserId));


                            // The command name and argument list are encoded into one byte array
                            // before sending.
                            byte[] query = PacketCodec.encodePacket("GET_AVATAR_FROM_USER", cmd, null, JniApi.dfp2());
                            activity.sendCommand(query, null, null);
                        }
                    }

                }
            });
            row.addView(textViewContatName);
        }

        // These params serve the status badge only; each later icon builds its own.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.CENTER_VERTICAL;
        ivParams.rightMargin = (int) (3f * activity.density);

        // The holder's badge is reused when it has one, otherwise a fresh view is made, so
        // statusIcon is never null from here on.
        ImageView statusIcon = (rowHolder != null && rowHolder.statusIcon != null) ? rowHolder.statusIcon : new ImageView(activity);
        // With badge 0 an existing badge is hidden on update. On build the fresh view is still
        // added and recorded, without image or params, so a later update with a non-zero badge can
        // show it in place.
        if (badgeType == 0) {
            if (rowHolder != null) {
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.GONE);
                }
            }
        } else {
            if (statusIcon != null) {

                LayoutHelper.apply(
                        userId,
                        statusIcon, ivParams);
                // At density 2.0 the badge gets 2, 6, 2 and 6 px padding.
                statusIcon.setPadding(
                        (int) (1f * activity.density),
                        (int) (3f * activity.density),
                        (int) (1f * activity.density),
                        (int) (3f * MainActivity.getDensity(activity)));

                // Visibility is set explicitly because an earlier update with badge 0 may have
                // hidden this reused view.
                statusIcon.setVisibility(View.VISIBLE);
                // Theme 0 uses the day set of status drawables, any other theme the night set.
                statusIcon.setImageResource((activity.settings.theme == 0) ? AppUtils.statusIconDay(badgeType) : AppUtils.statusIconNight(badgeType));
            }
        }
        if (rowHolder == null) {
            // Added on build whatever the badge, which keeps the badge slot right after the name.
            row.addView(statusIcon);
        }


        // Only an existing holder icon is reused here; with volumeLevel -1 no icon is made, and an
        // existing one is left as it is rather than hidden.
        ImageView muteIcon = (rowHolder != null && rowHolder.muteIcon != null) ? rowHolder.muteIcon : null;
        if (volumeLevel != -1) {
            LinearLayout.LayoutParams ivParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ivParams3.gravity = Gravity.CENTER_VERTICAL;
            ivParams3.rightMargin = (int) (3f * MainActivity.getDensity(activity));
            muteIcon = (muteIcon != null) ? muteIcon : new ImageView(activity);
            LayoutHelper.apply(
                    userId,
                    muteIcon, ivParams3);
            muteIcon.setPadding(
                    (int) (2f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)),
                    (int) (4f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)));

            // Example: 85 gives level 3, 55 level 2, 10 level 1, and 2 or any other value below 3
            // level 0; theme 0 uses the dark drawables, other themes the white ones.
            if (volumeLevel >= 70) {
                muteIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_3 : R.drawable.volume_sound_white_3);
            } else if (volumeLevel >= 40) {
                muteIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_2 : R.drawable.volume_sound_white_2);
            } else if (volumeLevel >= 3) {
                muteIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_1 : R.drawable.volume_sound_white_1);
            } else {
                muteIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_0 : R.drawable.volume_sound_white_0);
            }
            // The icon is made clickable, but run sets no listener on it.
            muteIcon.setClickable(true);
            // An icon created during an update is added too, after the row's other views.
            if (rowHolder == null || rowHolder.muteIcon == null) {
                row.addView(muteIcon);
            }
        }

        ImageView blockIcon = null;
        // Rows whose user id equals MainActivity.getOwnUserId(activity) get none of the action
        // icons below.
        if (userId != MainActivity.getOwnUserId(activity)) {
            // The block icon needs canManageBlackList; when that is false, an icon shown by an
            // earlier update is not hidden by this task.
            if (canManageBlackList) {
                LinearLayout.LayoutParams ivParams7 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, // width
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ivParams7.gravity = Gravity.CENTER_VERTICAL;
                ivParams7.rightMargin = (int) (3f * MainActivity.getDensity(activity));
                boolean createdLocally = false;
                // createdLocally marks a view made on this run, which is not yet in any row;
                // reused views already sit in the holder's row. On update a new view is appended
                // at the row's end, after the views the build added, including the trailing
                // spacer.
                if (rowHolder == null || rowHolder.blockIcon == null) {
                    createdLocally = true;
                    blockIcon = new ImageView(activity);
                } else
                    blockIcon = rowHolder.blockIcon;
                LayoutHelper.apply(
                        userId,
                        blockIcon, ivParams7);
                blockIcon.setPadding(
                        (int) (2f * MainActivity.getDensity(activity)),
                        (int) (3f * MainActivity.getDensity(activity)),
                        (int) (2f * MainActivity.getDensity(activity)),
                        (int) (3f * MainActivity.getDensity(activity)));

                blockIcon.setImageResource((activity.settings.theme == 0) ? R.drawable.style_btn_block_5 : R.drawable.style_btn_block_5_1);
                blockIcon.setClickable(true);
                if (rowHolder == null || createdLocally) {
                    row.addView(blockIcon);
                }


                // The listener is set on every run, replacing the previous one; it reads the user
                // id from the icon's tag and expects an Integer there.
                blockIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Integer userId = (Integer) view.getTag();
                        MainActivity.showBlockDialog(activity, userId);
                    }
                });
                // A reused icon may have been hidden earlier, so it is shown again; a new view is
                // visible by default.
                if (rowHolder != null) {
                    if (rowHolder.blockIcon != null) {
                        rowHolder.blockIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ImageView moderatorIcon = null;
        ImageView settingsIcon = null;
        ImageView muteUserIcon = null;
        ImageView blackListIcon = null;

        // Admin icons need three things read at run time: the row is not the signed-in user's,
        // activity.isAdmin, and MainActivity.mayModerate.
        if (userId != MainActivity.getOwnUserId(activity) && activity.isAdmin && MainActivity.mayModerate(activity)) {
            // isSelfUser only skips the moderator icon; the settings, mute and black list icons
            // are still set up.
            if (!isSelfUser) {
                LinearLayout.LayoutParams ivParams60 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, // width
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ivParams60.gravity = Gravity.CENTER_VERTICAL;
                ivParams60.rightMargin = (int) (3f * MainActivity.getDensity(activity));

                boolean createdLocally = false;
                if (rowHolder == null || rowHolder.moderatorIcon == null) {
                    createdLocally = true;
                    moderatorIcon = new ImageView(activity);
                } else
                    moderatorIcon = rowHolder.moderatorIcon;

                LayoutHelper.apply(
                        userId,
                        moderatorIcon, ivParams60);
                moderatorIcon.setPadding(
                        (int) (4f * MainActivity.getDensity(activity)),
                        (int) (3f * MainActivity.getDensity(activity)),
                        (int) (2f * MainActivity.getDensity(activity)),
                        (int) (3f * MainActivity.getDensity(activity)));

                moderatorIcon.setImageResource((activity.settings.theme == 0) ? R.drawable.style_btn_add_moderator_channel : R.drawable.style_btn_add_moderator_channel_1);
                moderatorIcon.setClickable(true);
                if (rowHolder == null || createdLocally) {
                    row.addView(moderatorIcon);
                }

                moderatorIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Integer userId = (Integer) view.getTag();
                        activity.showAddModeratorDialog(userId);
                    }
                });
            }


            // The settings icon has 2dp margins on both sides, the mute and black list icons 3dp.
            LinearLayout.LayoutParams ivParams9 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ivParams9.gravity = Gravity.CENTER_VERTICAL;
            ivParams9.rightMargin = (int) (MainActivity.getDensity(activity) * 2f);
            ivParams9.leftMargin = (int) (2f * MainActivity.getDensity(activity));

            boolean createdLocally = false;
            if (rowHolder == null || rowHolder.settingsIcon == null) {
                settingsIcon = new ImageView(activity);
                createdLocally = true;
            } else settingsIcon = rowHolder.settingsIcon;

            LayoutHelper.apply(userId,
                    settingsIcon,
                    ivParams9);
            settingsIcon.setPadding(
                    (int) (4f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)),
                    (int) (2f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)));
            // State 1 selects the highlighted drawable whatever the theme; otherwise theme 0 picks
            // the dark drawable and other themes the white one. Example: settingsState 0 on theme
            // 1 gives style_btn_settings_user_white.
            settingsIcon.setImageResource(settingsState == 1 ? R.drawable.icon_settings_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_settings_user : R.drawable.style_btn_settings_user_white));
            settingsIcon.setClickable(true);
            if (rowHolder == null || createdLocally) {
                row.addView(settingsIcon);
            }

            // Each icon passes its tagged user id to a different activity method: settings to
            // refreshMuteIcon, mute to toggleMutedUser, black list to toggleBlackListed.
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer userId = (Integer) view.getTag();
                    activity.refreshMuteIcon(userId);
                }
            });


            LinearLayout.LayoutParams ivParams12 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ivParams12.gravity = Gravity.CENTER_VERTICAL;
            ivParams12.rightMargin = (int) (MainActivity.getDensity(activity) * 3f);
            ivParams12.leftMargin = (int) (3f * MainActivity.getDensity(activity));

            createdLocally = false;
            if (rowHolder == null || rowHolder.muteUserIcon == null) {
                muteUserIcon = new ImageView(activity);
                createdLocally = true;
            } else muteUserIcon = rowHolder.muteUserIcon;

            LayoutHelper.apply(userId,
                    muteUserIcon,
                    ivParams12);
            muteUserIcon.setPadding(
                    (int) (4f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)),
                    (int) (2f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)));
            // Same rule as the settings icon, driven by muteState.
            muteUserIcon.setImageResource(muteState == 1 ? R.drawable.icon_set_mute_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_icon_set_mute_user_select : R.drawable.style_btn_icon_set_mute_user_select_white));
            muteUserIcon.setClickable(true);
            if (rowHolder == null || createdLocally) {
                row.addView(muteUserIcon);
            }

            muteUserIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer userId = (Integer) view.getTag();
                    activity.toggleMutedUser(userId);
                }
            });

            LinearLayout.LayoutParams ivParams13 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ivParams13.gravity = Gravity.CENTER_VERTICAL;
            ivParams13.rightMargin = (int) (MainActivity.getDensity(activity) * 3f);
            ivParams13.leftMargin = (int) (3f * MainActivity.getDensity(activity));

            createdLocally = false;
            if (rowHolder == null || rowHolder.blackListIcon == null) {
                blackListIcon = new ImageView(activity);
                createdLocally = true;
            } else blackListIcon = rowHolder.blackListIcon;

            LayoutHelper.apply(userId,
                    blackListIcon,
                    ivParams12);
            blackListIcon.setPadding(
                    (int) (4f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)),
                    (int) (2f * MainActivity.getDensity(activity)),
                    (int) (3f * MainActivity.getDensity(activity)));
            // Same rule again, driven by blackListState.
            blackListIcon.setImageResource(blackListState == 1 ? R.drawable.icon_set_black_list_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_icon_set_black_list_user_select : R.drawable.style_btn_icon_set_black_list_user_select_white));
            blackListIcon.setClickable(true);
            if (rowHolder == null || createdLocally) {
                row.addView(blackListIcon);
            }

            blackListIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer userId = (Integer) view.getTag();
                    activity.toggleBlackListed(userId);
                }
            });
            // These re-show any reused icons of this branch, since an earlier update may have
            // hidden them; the moderator icon is included even when isSelfUser skipped its setup.
            if (rowHolder != null) {
                if (rowHolder.settingsIcon != null) {
                    rowHolder.settingsIcon.setVisibility(View.VISIBLE);
                }
            }
            if (rowHolder != null) {
                if (rowHolder.muteUserIcon != null) {
                    rowHolder.muteUserIcon.setVisibility(View.VISIBLE);
                }
            }
            if (rowHolder != null) {
                if (rowHolder.blackListIcon != null) {
                    rowHolder.blackListIcon.setVisibility(View.VISIBLE);
                }
            }
            if (rowHolder != null) {
                if (rowHolder.moderatorIcon != null) {
                    rowHolder.moderatorIcon.setVisibility(View.VISIBLE);
                }
            }
        } else if (userId != MainActivity.getOwnUserId(activity)) {
            // Non-admins with moderation rights get the same three icons, but no moderator icon,
            // and only for users absent from the moderator ids.
            if (canModerate) {
                // Both the task's canModerate and the activity's current mayModerate are needed;
                // when either is false, the block after these checks hides reused icons.
                if (MainActivity.mayModerate(activity)) {
                    boolean isModerator = false;

                    // Linear scan of the moderator ids. Example: ids [4, 9] and userId 9 set
                    // isModerator at j = 1 and stop the loop, so that row gets no moderation icons
                    // from a non-admin.
                    for (int j = 0; j < MainActivity.getModeratorIds(activity).size(); j++) {
                        if (MainActivity.getModeratorIds(activity).get(j) == userId) {
                            isModerator = true;
                            break;
                        }
                    }

                    // This branch is taken when userId was not found in the moderator ids.
                    if (!isModerator) {
                        // если это не история, то

                        LinearLayout.LayoutParams ivParams99 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ivParams99.gravity = Gravity.CENTER_VERTICAL;
                        ivParams99.rightMargin = (int) (MainActivity.getDensity(activity) * 3f);
                        ivParams99.leftMargin = (int) (3f * MainActivity.getDensity(activity));

                        // Same reuse-or-create rule as in the admin branch, but here each reused
                        // icon is re-shown right after its setup rather than at the end.
                        boolean createdLocally = false;
                        if (rowHolder == null || rowHolder.settingsIcon == null) {
                            settingsIcon = new ImageView(activity);
                            createdLocally = true;
                        } else {
                            settingsIcon = rowHolder.settingsIcon;
                        }

                        LayoutHelper.apply(userId,
                                settingsIcon,
                                ivParams99);
                        settingsIcon.setPadding(
                                (int) (4f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)),
                                (int) (2f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)));
                        settingsIcon.setImageResource(settingsState == 1 ? R.drawable.icon_settings_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_settings_user : R.drawable.style_btn_settings_user_white));
                        settingsIcon.setClickable(true);
                        if (rowHolder == null || createdLocally) {
                            row.addView(settingsIcon);
                        }

                        if (rowHolder != null) {
                            if (rowHolder.settingsIcon != null) {
                                rowHolder.settingsIcon.setVisibility(View.VISIBLE);
                            }
                        }

                        // The click actions match the admin branch, keyed by the icon's tagged
                        // user id.
                        settingsIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Integer userId = (Integer) view.getTag();
                                activity.refreshMuteIcon(userId);
                            }
                        });


                        LinearLayout.LayoutParams ivParams12 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ivParams12.gravity = Gravity.CENTER_VERTICAL;
                        ivParams12.rightMargin = (int) (MainActivity.getDensity(activity) * 3f);
                        ivParams12.leftMargin = (int) (3f * MainActivity.getDensity(activity));

                        createdLocally = false;
                        if (rowHolder == null || rowHolder.muteUserIcon == null) {
                            muteUserIcon = new ImageView(activity);
                            createdLocally = true;
                        } else muteUserIcon = rowHolder.muteUserIcon;

                        LayoutHelper.apply(userId,
                                muteUserIcon,
                                ivParams12);
                        muteUserIcon.setPadding(
                                (int) (4f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)),
                                (int) (2f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)));
                        muteUserIcon.setImageResource(muteState == 1 ? R.drawable.icon_set_mute_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_icon_set_mute_user_select : R.drawable.style_btn_icon_set_mute_user_select_white));
                        muteUserIcon.setClickable(true);
                        if (rowHolder == null || createdLocally) {
                            row.addView(muteUserIcon);
                        }

                        if (rowHolder != null) {
                            if (rowHolder.muteUserIcon != null) {
                                rowHolder.muteUserIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        muteUserIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Integer userId = (Integer) view.getTag();
                                activity.toggleMutedUser(userId);
                            }
                        });

                        LinearLayout.LayoutParams ivParams13 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ivParams13.gravity = Gravity.CENTER_VERTICAL;
                        ivParams13.rightMargin = (int) (MainActivity.getDensity(activity) * 3f);
                        ivParams13.leftMargin = (int) (3f * MainActivity.getDensity(activity));

                        createdLocally = false;
                        if (rowHolder == null || rowHolder.blackListIcon == null) {
                            blackListIcon = new ImageView(activity);
                            createdLocally = true;
                        } else blackListIcon = rowHolder.blackListIcon;

                        LayoutHelper.apply(userId,
                                blackListIcon,
                                ivParams12);
                        blackListIcon.setPadding(
                                (int) (4f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)),
                                (int) (2f * MainActivity.getDensity(activity)),
                                (int) (3f * MainActivity.getDensity(activity)));
                        blackListIcon.setImageResource(blackListState == 1 ? R.drawable.icon_set_black_list_user_select : ((activity.settings.theme == 0) ? R.drawable.style_btn_icon_set_black_list_user_select : R.drawable.style_btn_icon_set_black_list_user_select_white));
                        blackListIcon.setClickable(true);
                        if (rowHolder == null || createdLocally) {
                            row.addView(blackListIcon);
                        }

                        if (rowHolder != null) {
                            if (rowHolder.blackListIcon != null) {
                                rowHolder.blackListIcon.setVisibility(View.VISIBLE);
                            }
                        }

                        blackListIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Integer userId = (Integer) view.getTag();
                                activity.toggleBlackListed(userId);
                            }
                        });
                    } else {
                        // For moderators, any icons reused from an earlier
                        // update are hidden. On the build path none are created.
                        if (rowHolder != null) {
                            if (rowHolder.settingsIcon != null) {
                                rowHolder.settingsIcon.setVisibility(View.GONE);
                            }
                        }
                        if (rowHolder != null) {
                            if (rowHolder.muteUserIcon != null) {
                                rowHolder.muteUserIcon.setVisibility(View.GONE);
                            }
                        }
                        if (rowHolder != null) {
                            if (rowHolder.blackListIcon != null) {
                                rowHolder.blackListIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // Without moderation rights, icons an earlier update showed are hidden.
            if (rowHolder != null && !(canModerate && MainActivity.mayModerate(activity))) {
                if (rowHolder.settingsIcon != null) {
                    rowHolder.settingsIcon.setVisibility(View.GONE);
                }
                if (rowHolder.muteUserIcon != null) {
                    rowHolder.muteUserIcon.setVisibility(View.GONE);
                }
                if (rowHolder.blackListIcon != null) {
                    rowHolder.blackListIcon.setVisibility(View.GONE);
                }
            }
        }
        // The trailing spacer is made on every run but added only on build; its padding matches
        // the name's, closing the row after the icons.
        LinearLayout.LayoutParams empty = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                ViewGroup.LayoutParams.WRAP_CONTENT);
        empty.gravity = Gravity.CENTER_VERTICAL;

        TextView textViewNothing = new TextView(activity);
        textViewNothing.setTextColor(Color.BLACK);
        textViewNothing.setLayoutParams(empty);
        textViewNothing.setPadding(
                (int) (5 * MainActivity.getDensity(activity)),
                (int) (7 * MainActivity.getDensity(activity)),
                (int) (1 * MainActivity.getDensity(activity)),
                (int) (7 * MainActivity.getDensity(activity)));
        textViewNothing.setText("");
        textViewNothing.setTypeface(MainActivity.getTypeface(activity));
        textViewNothing.setTextSize(15.0f);
        if (rowHolder == null) {
            row.addView(textViewNothing);
        }


        if (rowHolder == null) {
            // The row goes in first and its separator after it, so each built user adds two
            // children to container, row above separator.
            container.addView(row);
            if (baseRow != null) {
                container.addView(baseRow);
            }
            // ContactRowHolder is an inner class of MainActivity, so it is created through the
            // activity instance.
            MainActivity.ContactRowHolder holder = activity.new ContactRowHolder();
            holder.userId = userId;
            holder.statusIcon = statusIcon;
            // Any icon not created on this run stays null in the holder, for example the
            // moderation icons when the viewer may not moderate, so a later update knows to create
            // them.
            holder.settingsIcon = settingsIcon;
            holder.muteUserIcon = muteUserIcon;
            holder.blackListIcon = blackListIcon;
            holder.muteIcon = muteIcon;
            holder.moderatorIcon = moderatorIcon;
            holder.blockIcon = blockIcon;
            holder.rowLayout = row;
            // row holds the separator, rowLayout the row with the name and icons.
            holder.row = baseRow;
            // Registering the holder lets later update tasks find this row's views by user id.
            MainActivity.getContactRows(activity).add(holder);
        } else {
            // On the update path, the first registered holder whose user id equals userId is
            // patched. Only slots that are still null are filled, so a view already recorded is
            // never replaced. If no holder matches, nothing is registered.
            for (int j = 0; j < MainActivity.getContactRows(activity).size(); j++) {
                if (MainActivity.getContactRows(activity).get(j).userId == userId) {
                    if (MainActivity.getContactRows(activity).get(j).statusIcon == null) {
                        if (statusIcon != null) {
                            MainActivity.getContactRows(activity).get(j).statusIcon = statusIcon;
                        }
                    }
                    if (MainActivity.getContactRows(activity).get(j).settingsIcon == null) {
                        if (settingsIcon != null) {
                            MainActivity.getContactRows(activity).get(j).settingsIcon = settingsIcon;
                        }
                    }
                    if (MainActivity.getContactRows(activity).get(j).muteUserIcon == null) {
                        if (muteUserIcon != null) {
                            MainActivity.getContactRows(activity).get(j).muteUserIcon = muteUserIcon;
                        }
                    }

                    if (MainActivity.getContactRows(activity).get(j).blackListIcon == null) {
                        if (blackListIcon != null) {
                            MainActivity.getContactRows(activity).get(j).blackListIcon = blackListIcon;
                        }
                    }
                    if (MainActivity.getContactRows(activity).get(j).muteIcon == null) {
                        if (muteIcon != null) {
                            MainActivity.getContactRows(activity).get(j).muteIcon = muteIcon;
                        }
                    }
                    if (MainActivity.getContactRows(activity).get(j).moderatorIcon == null) {
                        if (moderatorIcon != null) {
                            MainActivity.getContactRows(activity).get(j).moderatorIcon = moderatorIcon;
                        }
                    }

                    // Only the first matching holder is patched; later entries with the same user
                    // id are left alone.
                    break;
                }
            }
        }

    }
}
