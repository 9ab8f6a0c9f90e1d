/*
 * Builds or refreshes one user row of the channel list. All inputs are captured in final fields by
 * the constructor. run() then either creates a new horizontal layout plus a one-dp divider row, or
 * reuses the views recorded in a ModeratorRowViews holder. The row holds a clickable title, an
 * elapsed-time label and, depending on the viewer's role and the target's state, block, add,
 * settings, mute and black-list icons. Because run() changes views, it belongs on the UI thread.
 * New rows are appended to the container and recorded in activity.moderatorList, while refreshes
 * fill the empty slots of the matching record there.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

import app.util.LayoutHelper;

public class ChannelRowBuilder implements Runnable {
	public final MainActivity activity;
	/**
	 * Null makes run() build a fresh row and register it. Non-null makes it update the recorded
	 * views in place and leave container untouched.
	 */
	public final MainActivity.ModeratorRowViews holder;
	public final String title;
	/**
	 * Compared with activity.userId throughout run(), so the viewer's own row never gets action
	 * icons and its title click opens no menu.
	 */
	public final int userId;
	/**
	 * Read only through the title's tag and in the non-admin icon branch; admins get icons
	 * whatever this holds.
	 */
	public final boolean canModerate;
	public final boolean isPinned;
	/**
	 * Gates both the block icon in the row and menu button 4 in the title's click menu.
	 */
	public final boolean canBlock;
	/**
	 * Milliseconds on the System.currentTimeMillis clock, since the label subtracts it from that
	 * clock.
	 */
	public final long startTime;
	/**
	 * For this and the next two fields, the value 1 picks the highlighted drawable, and any other
	 * value falls back to the theme-dependent drawable.
	 */
	public final int settingsSelected;
	public final int muteSelected;
	public final int blackListSelected;
	/**
	 * Used only when holder is null, to receive the new row and its divider.
	 */
	public final LinearLayout container;

	/**
	 * Only stores the arguments, so no view work happens until run() is called.
	 */
	public ChannelRowBuilder(MainActivity activity,
			MainActivity.ModeratorRowViews holder,
			String title, int userId, boolean canModerate,
			boolean isPinned, boolean canBlock, long startTime,
			int settingsSelected, int muteSelected, int blackListSelected,
			LinearLayout container) {
		this.activity = activity;
		this.holder = holder;
		this.title = title;
		this.userId = userId;
		this.canModerate = canModerate;
		this.isPinned = isPinned;
		this.canBlock = canBlock;
		this.startTime = startTime;
		this.settingsSelected = settingsSelected;
		this.muteSelected = muteSelected;
		this.blackListSelected = blackListSelected;
		this.container = container;
	}

	@Override
	public void run() {
		LinearLayout linearLayout;
		TableRow tableRow;
		// An existing holder means the row is being refreshed, so its views are reused
		if (holder != null) {
			linearLayout = holder.rowLayout;
			tableRow = null;
		} else {
			linearLayout = new LinearLayout(activity);
			// Width fills the parent and height is density * 1 px, a divider one dp tall; at
			// density 2.0 that is 2 px, and the cast truncates fractions.
			TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (activity.density * 1.0f), 1.0f);
			tableRow = new TableRow(activity);
			// Theme 0 gets the lighter grey, and every other theme value gets the darker one.
			tableRow.setBackgroundColor(Color.parseColor(activity.settings.theme == 0 ? "#aaaaaa" : "#989898"));
			tableRow.setLayoutParams(layoutParams2);
			tableRow.setPadding(0, 1, 0, 0);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		TextView textView = new TextView(activity);
		textView.setTextColor(Color.parseColor(activity.settings.theme == 0 ? "#8f8e8e" : "#807f7f"));
		textView.setLayoutParams(layoutParams);
		textView.setPadding((int) (activity.density * 5.0f), (int) (activity.density * 7.0f), (int) (activity.density * 1.0f), (int) (activity.density * 7.0f));
		textView.setText(title);
		textView.setTextSize(16.0f);
		textView.setTypeface(activity.appTypeface);
		// The tag snapshots the id and the four flags as they are at build time. The click handler
		// reads them back by position, so this order and the casts below must stay in step.
		textView.setTag(new Object[] { userId, activity.isAdmin, activity.moderatorMenuEnabled, canModerate, isPinned });
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				Object[] tag = (Object[]) clicked.getTag();
				Integer clickedId = (Integer) tag[0];
				Boolean adminFlag = (Boolean) tag[1];
				Boolean menuFlag = (Boolean) tag[2];
				Boolean moderatorFlag = (Boolean) tag[3];
				Boolean pinnedFlag = (Boolean) tag[4];
				// Runs on every click, before the menu flag is checked.
				MainActivity.containsUser(activity, clickedId);
				// When this preference holds the string "1", menu buttons 2, 3 and 7 are shown
				// regardless of the role flags.
				boolean showIcons = activity.prefs.getKeyValue("add_new_f_8", "0").equals("1");
				// If the moderator menu was disabled when the row was built, a click does nothing
				// more, even if the activity flag has changed since.
				if (!menuFlag) {
					return;
				}
				// A click on the viewer's own row opens no menu.
				if (clickedId.intValue() != activity.userId) {
					Button menu2Button = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_2);
					Button menu3Button = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_3);
					Button menu4Button = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_4);
					Button menu6Button = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_6);
					Button menu7Button = (Button) activity.findViewById(R.id.btn_page_open_channel_user_menu_7);
					// All five buttons start hidden on each click, so buttons shown for a
					// previously clicked user do not carry over.
					menu2Button.setVisibility(View.GONE);
					menu3Button.setVisibility(View.GONE);
					menu4Button.setVisibility(View.GONE);
					menu6Button.setVisibility(View.GONE);
					menu7Button.setVisibility(View.GONE);
					if (showIcons) {
						menu2Button.setVisibility(View.VISIBLE);
						menu3Button.setVisibility(View.VISIBLE);
						menu7Button.setVisibility(View.VISIBLE);
					}
					// Example: admin and not pinned shows 2, 3, 6 and 7; admin and pinned shows 2,
					// 3 and 7; a pinned moderator shows none of these unless showIcons is set.
					if (adminFlag) {
						menu2Button.setVisibility(View.VISIBLE);
						menu3Button.setVisibility(View.VISIBLE);
						menu7Button.setVisibility(View.VISIBLE);
						if (!pinnedFlag) {
							menu6Button.setVisibility(View.VISIBLE);
						}
					} else if (moderatorFlag && !pinnedFlag) {
						menu2Button.setVisibility(View.VISIBLE);
						menu3Button.setVisibility(View.VISIBLE);
						menu7Button.setVisibility(View.VISIBLE);
					}
					// Uses this builder's canBlock field rather than a value from the tag.
					if (canBlock) {
						menu4Button.setVisibility(View.VISIBLE);
					}
					// The clicked id is stored on the activity before showUserMenu is called.
					activity.selectedUserId = clickedId;
					MainActivity.showUserMenu(activity);
				}
			}
		});
		// On a refresh the new title view is not attached, and the holder's layout keeps its
		// existing children.
		if (holder == null) {
			linearLayout.addView(textView);
		}
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER_VERTICAL;
		// Example: at density 3.0 the right margin is 15 px.
		layoutParams1.rightMargin = (int) (activity.density * 5.0f);
		TextView timeLabel;
		// A refresh reuses the recorded label if there is one. Otherwise a new label is created
		// here, though it is only attached when holder is null.
		if (holder != null && holder.label != null) {
			timeLabel = holder.label;
		} else {
			timeLabel = new TextView(activity);
		}
		timeLabel.setTypeface(activity.typeface);
		timeLabel.setTextColor(Color.GRAY);
		timeLabel.setTextSize(12.0f);
		timeLabel.setLayoutParams(layoutParams1);
		timeLabel.setPadding((int) (activity.density * 3.0f), (int) (activity.density * 7.0f), (int) (activity.density * 1.0f), (int) (activity.density * 7.0f));
		// Integer division truncates. Example: 125 s elapsed gives minutes 2 and seconds 5; 120 s
		// gives seconds 0, so only the minutes part is used; under 1 s, both parts are skipped and
		// the text is empty.
		long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
		long minutes = elapsedSeconds / 60L;
		long seconds = elapsedSeconds - 60L * minutes;
		String minutesText = "";
		// The minutes part, with the txt18 unit string, is built only for a positive minute count.
		if (minutes > 0L) {
			minutesText = LayoutHelper.startLabel("").append(String.valueOf(minutes)).append(" ").append(activity.getString(R.string.txt18)).append(" ").toString();
		}
		String timeText = minutesText;
		// The seconds part, with the txt19 unit string, is built on top of minutesText, so
		// timeText stays equal to minutesText when seconds is 0.
		if (seconds > 0L) {
			timeText = LayoutHelper.startLabel(minutesText).append(String.valueOf(seconds)).append(" ").append(activity.getString(R.string.txt19)).append(" ").toString();
		}
		timeLabel.setText(timeText);
		timeLabel.setTypeface(activity.appTypeface);
		timeLabel.setTextSize(14.0f);
		if (holder == null) {
			linearLayout.addView(timeLabel);
		}
		ImageView blockIcon = null;
		// The block icon appears only for other users and only when canBlock is set. When this
		// fails on a refresh, an existing block icon keeps whatever visibility it had.
		if (userId != activity.userId && canBlock) {
			LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			blockParams.gravity = Gravity.CENTER_VERTICAL;
			blockParams.rightMargin = (int) (activity.density * 3.0f);
			boolean created;
			if (holder != null && holder.blockIcon != null) {
				blockIcon = holder.blockIcon;
				created = false;
			} else {
				blockIcon = new ImageView(activity);
				created = true;
			}
			// The click handler casts the icon's tag to Integer, so the icon must carry the user
			// id as its tag by the time it is clicked.
			LayoutHelper.apply(userId, blockIcon, blockParams);
			blockIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
			blockIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.style_btn_block_5 : R.drawable.style_btn_block_5_1);
			// When holder is null, created is always true, so each new icon is added. On a
			// refresh, only an icon the holder lacked is appended, after the row's existing
			// children.
			if (holder == null || created) {
				linearLayout.addView(blockIcon);
			}
			blockIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					Integer tag = (Integer) clicked.getTag();
					MainActivity.showBlockDialog(activity, tag);
				}
			});
			// Undoes any earlier hiding of a reused block icon.
			if (holder != null) {
				if (holder.blockIcon != null) {
					holder.blockIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		ImageView addIcon = null;
		ImageView settingsIcon = null;
		ImageView muteIcon = null;
		ImageView blackListIcon = null;
		// Admins with moderatorMenuEnabled get four icons: add, settings, mute and black list.
		// Moderators with moderatorMenuEnabled fall to the next branch and get the same set without add.
		if (userId != activity.userId && activity.isAdmin && activity.moderatorMenuEnabled) {
			boolean alreadySelected = false;
			// A user whose id is already in mutedUserIds gets no action icons. Any icons a reused
			// row has are hidden rather than removed, so they can be shown again later.
			for (int index = 0; index < activity.mutedUserIds.size(); index++) {
				if (activity.mutedUserIds.get(index).intValue() == userId) {
					alreadySelected = true;
					break;
				}
			}
			if (!alreadySelected) {
				// Icons go in the order add, settings, mute, black list, after the block icon.
				LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				addParams.gravity = Gravity.CENTER_VERTICAL;
				addParams.rightMargin = (int) (activity.density * 3.0f);
				boolean addCreated;
				if (holder != null && holder.addIcon != null) {
					addIcon = holder.addIcon;
					addCreated = false;
				} else {
					addIcon = new ImageView(activity);
					addCreated = true;
				}
				LayoutHelper.apply(userId, addIcon, addParams);
				addIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				addIcon.setImageResource(activity.settings.theme == 0 ? R.drawable.style_btn_add_moderator_channel
						: R.drawable.style_btn_add_moderator_channel_1);
				// Like the other icons, the add icon's click handler passes the user id from the
				// view's tag to the activity.
				addIcon.setClickable(true);
				if (holder == null || addCreated) {
					linearLayout.addView(addIcon);
				}
				addIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.showAddModeratorDialog(tag);
					}
				});
				LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				settingsParams.gravity = Gravity.CENTER_VERTICAL;
				settingsParams.leftMargin = settingsParams.rightMargin = (int) (activity.density * 3.0f);
				boolean settingsCreated;
				if (holder != null && holder.settingsIcon != null) {
					settingsIcon = holder.settingsIcon;
					settingsCreated = false;
				} else {
					settingsIcon = new ImageView(activity);
					settingsCreated = true;
				}
				LayoutHelper.apply(userId, settingsIcon, settingsParams);
				settingsIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				// A selected state overrides the theme choice, and theme 0 versus any other value
				// only matters when the value is not 1.
				settingsIcon.setImageResource(settingsSelected == 1 ? R.drawable.icon_settings_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_settings_user
						: R.drawable.style_btn_settings_user_white);
				settingsIcon.setClickable(true);
				if (holder == null || settingsCreated) {
					linearLayout.addView(settingsIcon);
				}
				settingsIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.showBlockUserDialog(tag);
					}
				});
				LinearLayout.LayoutParams muteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				muteParams.gravity = Gravity.CENTER_VERTICAL;
				muteParams.leftMargin = muteParams.rightMargin = (int) (activity.density * 3.0f);
				boolean muteCreated;
				if (holder != null && holder.muteUserIcon != null) {
					muteIcon = holder.muteUserIcon;
					muteCreated = false;
				} else {
					muteIcon = new ImageView(activity);
					muteCreated = true;
				}
				LayoutHelper.apply(userId, muteIcon, muteParams);
				muteIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				// Same selection rule as the settings icon, driven by muteSelected.
				muteIcon.setImageResource(muteSelected == 1 ? R.drawable.icon_set_mute_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_icon_set_mute_user_select
						: R.drawable.style_btn_icon_set_mute_user_select_white);
				muteIcon.setClickable(true);
				if (holder == null || muteCreated) {
					linearLayout.addView(muteIcon);
				}
				muteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.toggleMutedUser(tag);
					}
				});
				LinearLayout.LayoutParams blackListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				blackListParams.gravity = Gravity.CENTER_VERTICAL;
				blackListParams.leftMargin = blackListParams.rightMargin = (int) (activity.density * 3.0f);
				boolean blackListCreated;
				if (holder != null && holder.blackListIcon != null) {
					blackListIcon = holder.blackListIcon;
					blackListCreated = false;
				} else {
					blackListIcon = new ImageView(activity);
					blackListCreated = true;
				}
				LayoutHelper.apply(userId, blackListIcon, muteParams);
				blackListIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				// Same selection rule, driven by blackListSelected.
				blackListIcon.setImageResource(blackListSelected == 1 ? R.drawable.icon_set_black_list_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_icon_set_black_list_user_select
						: R.drawable.style_btn_icon_set_black_list_user_select_white);
				blackListIcon.setClickable(true);
				if (holder == null || blackListCreated) {
					linearLayout.addView(blackListIcon);
				}
				blackListIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.toggleBlackListed(tag);
					}
				});
				// Reused icons are shown again, undoing a GONE set by an earlier refresh while the
				// user was in mutedUserIds.
				if (holder != null) {
					if (holder.settingsIcon != null) {
						holder.settingsIcon.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null) {
					if (holder.muteUserIcon != null) {
						holder.muteUserIcon.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null) {
					if (holder.blackListIcon != null) {
						holder.blackListIcon.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null) {
					if (holder.addIcon != null) {
						holder.addIcon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (holder != null) {
					if (holder.settingsIcon != null) {
						holder.settingsIcon.setVisibility(View.GONE);
					}
				}
				if (holder != null) {
					if (holder.muteUserIcon != null) {
						holder.muteUserIcon.setVisibility(View.GONE);
					}
				}
				if (holder != null) {
					if (holder.blackListIcon != null) {
						holder.blackListIcon.setVisibility(View.GONE);
					}
				}
				if (holder != null) {
					if (holder.addIcon != null) {
						holder.addIcon.setVisibility(View.GONE);
					}
				}
			}
		} else if (userId != activity.userId && canModerate && activity.moderatorMenuEnabled) {
			boolean alreadySelected = false;
			for (int index = 0; index < activity.mutedUserIds.size(); index++) {
				if (activity.mutedUserIds.get(index).intValue() == userId) {
					alreadySelected = true;
					break;
				}
			}
			// As in the admin branch, a user in mutedUserIds gets no icons, and the holder's icons
			// are hidden.
			if (!alreadySelected) {
				LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				settingsParams.gravity = Gravity.CENTER_VERTICAL;
				settingsParams.leftMargin = settingsParams.rightMargin = (int) (activity.density * 3.0f);
				boolean settingsCreated;
				if (holder != null && holder.settingsIcon != null) {
					settingsIcon = holder.settingsIcon;
					settingsCreated = false;
				} else {
					settingsIcon = new ImageView(activity);
					settingsCreated = true;
				}
				LayoutHelper.apply(userId, settingsIcon, settingsParams);
				settingsIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				settingsIcon.setImageResource(settingsSelected == 1 ? R.drawable.icon_settings_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_settings_user
						: R.drawable.style_btn_settings_user_white);
				settingsIcon.setClickable(true);
				if (holder == null || settingsCreated) {
					linearLayout.addView(settingsIcon);
				}
				settingsIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.showBlockUserDialog(tag);
					}
				});
				LinearLayout.LayoutParams muteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				muteParams.gravity = Gravity.CENTER_VERTICAL;
				muteParams.leftMargin = muteParams.rightMargin = (int) (activity.density * 3.0f);
				boolean muteCreated;
				if (holder != null && holder.muteUserIcon != null) {
					muteIcon = holder.muteUserIcon;
					muteCreated = false;
				} else {
					muteIcon = new ImageView(activity);
					muteCreated = true;
				}
				LayoutHelper.apply(userId, muteIcon, muteParams);
				muteIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				muteIcon.setImageResource(muteSelected == 1 ? R.drawable.icon_set_mute_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_icon_set_mute_user_select
						: R.drawable.style_btn_icon_set_mute_user_select_white);
				muteIcon.setClickable(true);
				if (holder == null || muteCreated) {
					linearLayout.addView(muteIcon);
				}
				muteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.toggleMutedUser(tag);
					}
				});
				LinearLayout.LayoutParams blackListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				blackListParams.gravity = Gravity.CENTER_VERTICAL;
				blackListParams.leftMargin = blackListParams.rightMargin = (int) (activity.density * 3.0f);
				boolean blackListCreated;
				if (holder != null && holder.blackListIcon != null) {
					blackListIcon = holder.blackListIcon;
					blackListCreated = false;
				} else {
					blackListIcon = new ImageView(activity);
					blackListCreated = true;
				}
				LayoutHelper.apply(userId, blackListIcon, muteParams);
				blackListIcon.setPadding((int) (activity.density * 4.0f), (int) (activity.density * 3.0f), (int) (activity.density * 2.0f), (int) (activity.density * 3.0f));
				blackListIcon.setImageResource(blackListSelected == 1 ? R.drawable.icon_set_black_list_user_select
						: activity.settings.theme == 0 ? R.drawable.style_btn_icon_set_black_list_user_select
						: R.drawable.style_btn_icon_set_black_list_user_select_white);
				blackListIcon.setClickable(true);
				if (holder == null || blackListCreated) {
					linearLayout.addView(blackListIcon);
				}
				blackListIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						Integer tag = (Integer) clicked.getTag();
						activity.toggleBlackListed(tag);
					}
				});
				if (holder != null) {
					if (holder.settingsIcon != null) {
						holder.settingsIcon.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null) {
					if (holder.muteUserIcon != null) {
						holder.muteUserIcon.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null) {
					if (holder.blackListIcon != null) {
						holder.blackListIcon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (holder != null) {
					if (holder.settingsIcon != null) {
						holder.settingsIcon.setVisibility(View.GONE);
					}
				}
				if (holder != null) {
					if (holder.muteUserIcon != null) {
						holder.muteUserIcon.setVisibility(View.GONE);
					}
				}
				if (holder != null) {
					if (holder.blackListIcon != null) {
						holder.blackListIcon.setVisibility(View.GONE);
					}
				}
			}
		}
		// On a refresh, only the slots that were still empty are filled on the first list entry
		// whose index matches userId. If no entry matches, the new views are not recorded.
		if (holder != null) {
			// Store newly created views on the matching entry of the row list
			for (int index = 0; index < activity.moderatorList.size(); index++) {
				if (activity.moderatorList.get(index).userId == userId) {
					MainActivity.ModeratorRowViews channelRowViews = activity.moderatorList.get(index);
					// Icons not built in this run stay null and never overwrite a slot.
					if (channelRowViews.settingsIcon == null && settingsIcon != null) {
						channelRowViews.settingsIcon = settingsIcon;
					}

					if (channelRowViews.muteUserIcon == null && muteIcon != null) {
						channelRowViews.muteUserIcon = muteIcon;
					}

					if (channelRowViews.blackListIcon == null && blackListIcon != null) {
						channelRowViews.blackListIcon = blackListIcon;
					}

					// timeLabel is never null at this point, so an empty label slot is always
					// filled.
					if (channelRowViews.label == null) {
						channelRowViews.label = timeLabel;
					}

					if (channelRowViews.addIcon == null && addIcon != null) {
						channelRowViews.addIcon = addIcon;
					}

					if (channelRowViews.blockIcon == null && blockIcon != null) {
						channelRowViews.blockIcon = blockIcon;
					}

					// Only the first matching record is updated.
					return;
				}
			}

			// With no matching record, nothing is stored and the row views stay unregistered.
			return;
		} else {
			// A new row is added as the layout followed by its divider. The record added below is
			// what later refreshes look up by userId.
			container.addView(linearLayout);
			// tableRow is always set when holder is null, so the divider always follows the row
			// directly.
			if (tableRow != null) {
				container.addView(tableRow);
			}

			// ModeratorRowViews is an inner class, so it is created through the activity instance.
			MainActivity.ModeratorRowViews channelRowViews = activity.new ModeratorRowViews();
			channelRowViews.userId = userId;
			channelRowViews.settingsIcon = settingsIcon;
			channelRowViews.muteUserIcon = muteIcon;
			channelRowViews.blackListIcon = blackListIcon;
			channelRowViews.addIcon = addIcon;
			channelRowViews.blockIcon = blockIcon;
			channelRowViews.label = timeLabel;
			channelRowViews.rowLayout = linearLayout;
			// The divider is kept alongside the layout in the record, with null icon slots for
			// icons that were not built.
			channelRowViews.row = tableRow;
			// Appending means a later refresh's search by userId finds the earliest record for
			// that user.
			activity.moderatorList.add(channelRowViews);
		}
	}
}
