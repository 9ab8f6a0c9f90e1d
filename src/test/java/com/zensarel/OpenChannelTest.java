/*
 * Checks the open channel page: its user rows and how they refresh, the user menu and its
 * moderation actions, the volume control and call muting, leaving the channel, and what a blocked
 * user sees. Most tests start the server, open the first channel through the harness and bring in
 * a second user over a RawClient. They then act on the app's views and await the packets that
 * reach that client. Row builders are also run directly, first with a null holder to build a row
 * and then with that holder to refresh it, to prove a refresh reuses its views. clickDialog idles
 * the main looper after pressing a dialog button, so the work the click posts is done before the
 * next assertion.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zensarel.other.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ui.UserRowTask;

/** The open channel's users, volume, leaving and moderation, with a second user (the speaker: RecordingTest). */
@RunWith(RobolectricTestRunner.class)
public class OpenChannelTest extends AppHarness {

    /** The seed owner in channel 1, and Bob joining it. */
    RawClient ownerWithBob() throws Exception {
        startServer();
        openFirstChannel("seed-owner", 1);
        RawClient bob = new RawClient(port, "g-bob", 5, "Bob");
        bob.send(null, "S_OPEN_CHANNEL", "1");
        // Two rows means the app's own user plus Bob. The caller owns the returned client and
        // closes it with try-with-resources.
        waitFor("Bob's row", () -> activity.contactRows.size() == 2);
        return bob;
    }

    static int resId(View image) {
        // The resource id the drawable was created from, so icon changes are checked by resource
        // rather than by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button click posted to the main looper, so its effects are visible before
        // the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usersAreShownRefreshedInPlaceAndRemoved() throws Exception {
        try (RawClient bob = ownerWithBob()) {
            assertEquals("Public 1", text(R.id.tv_page_open_channel_name));
            assertEquals("2", text(R.id.textView_current_channel_count_listen));
            // Bob's holder is kept to prove that the refresh below updates this same object
            // instead of replacing it.
            MainActivity.ContactRowHolder row = activity.contactRows.get(1);
            // Bob's ping at volume 30 reaches the app's list with its own next ping
            bob.send(null, "ECHO", "0", "0", "0", "1", "30", "0", String.valueOf(bob.userId));
            // volume_sound_1 is the icon shown for Bob's reported level of 30.
            waitFor("Bob's volume", () -> resId(row.muteIcon) == R.drawable.volume_sound_1);
            assertSame(row, activity.contactRows.get(1));
            // With 4 children for two users and 2 after one leaves, each user takes two children
            // in this list.
            assertEquals(4, group(R.id.ll_page_open_channel_list_users).getChildCount());
            bob.send(null, "S_CLOSE_CHANNEL", String.valueOf(bob.userId), "1");
            waitFor("Bob's row gone", () -> activity.contactRows.size() == 1 && group(R.id.ll_page_open_channel_list_users).getChildCount() == 2);
            // Back from the channel page leads to page 2.
            activity.onBackPressed();
            assertEquals(2, activity.currentPage);
        }
    }

    @Test
    public void refreshedRowsAttachNewIconsOnceAndHideLostRights() throws Exception {
        startApp();
        activity.accessLevel = 1;
        // A user row built with no volume level shows the level of a refresh, and hides the
        // moderation icons once this user may no longer moderate the row's user.
        LinearLayout users = new LinearLayout(activity);
        // The first run builds the row from a null holder. The refresh passes that holder back
        // with 30 instead of -1 and false instead of true; the asserts show the mute icon joined
        // the row and the moderation icons were hidden.
        new UserRowTask(activity, null, 0, false, "Bob", 5, true, false, 0, -1, 0, 0, 0, users).run();
        MainActivity.ContactRowHolder bob = activity.contactRows.get(0);
        assertEquals(View.VISIBLE, bob.settingsIcon.getVisibility());
        new UserRowTask(activity, bob, 0, false, "Bob", 5, false, false, 0, 30, 0, 0, 0, users).run();
        // After the refresh, the mute icon's parent must be the row's own layout.
        assertSame(bob.rowLayout, bob.muteIcon.getParent());
        assertEquals(View.GONE, bob.settingsIcon.getVisibility());
        assertEquals(View.GONE, bob.muteUserIcon.getVisibility());
        assertEquals(View.GONE, bob.blackListIcon.getVisibility());

        // A moderator row's block icon, first made on a refresh, is added once.
        LinearLayout moderators = new LinearLayout(activity);
        new app.ui.ChannelRowBuilder(activity, null, "Mo", 6, false, false, false, System.currentTimeMillis(), 0, 0, 0, moderators).run();
        MainActivity.ModeratorRowViews mo = activity.moderatorList.get(0);
        int children = mo.rowLayout.getChildCount();
        // Two refreshes with the same flag catch an icon being added on every refresh: the child
        // count would grow by two instead of one.
        for (int i = 0; i < 2; i++) {
            new app.ui.ChannelRowBuilder(activity, mo, "Mo", 6, false, false, true, System.currentTimeMillis(), 0, 0, 0, moderators).run();
        }
        assertEquals(children + 1, mo.rowLayout.getChildCount());

        // The service's copy of the user row shows the level of a refresh too.
        ServiceController<Service> controller = Robolectric.buildService(Service.class).create();
        Service service = controller.get();
        LinearLayout rows = new LinearLayout(service);
        new app.chat.ChannelRowBuilder(service, null, 0, false, "Bob", 0, 5, -1, false, 0, false, rows).run();
        Service.RowHolder row = service.rowHolders.get(0);
        // As with the activity's rows, the refresh passes 50 where the first build had -1, and the
        // mute icon must end up in the row's layout.
        new app.chat.ChannelRowBuilder(service, row, 0, false, "Bob", 0, 5, 50, false, 0, false, rows).run();
        assertSame(row.layout, row.muteIcon.getParent());
        controller.destroy();
    }

    @Test
    public void userMenuShowsAvatarAndMakesModerator() throws Exception {
        try (RawClient bob = ownerWithBob()) {
            // The row's first child opens the user menu.
            activity.contactRows.get(1).rowLayout.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_page_open_channel_user_menu).getVisibility());
            ImageView avatar = activity.findViewById(R.id.iv_page_oppened_channel_user_menu_avatar);
            // Both checks are needed: the avatar's URL must be known and the image must have moved
            // on from the waiting placeholder.
            waitFor("the avatar", () -> activity.avatarUrlsById.containsKey(bob.userId) && resId(avatar) != R.drawable.wait_download_image);
            click(R.id.btn_page_open_channel_user_menu_6);
            // Menu button 6 asks for confirmation, and the positive button gives it.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            waitFor("Bob among the moderators", () -> group(R.id.ll_page_open_channel_moderators).getChildCount() == 4);
        }
    }

    @Test
    public void volumeSeekBarAndMuteIconAndCallMute() throws Exception {
        startServer();
        openFirstChannel("seed-owner", 1);
        SeekBar bar = activity.findViewById(R.id.sb_page_open_channel_volume);
        // The listener is called directly with fromUser set to true, as a drag would call it; the
        // label then shows the progress as a percentage.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        assertEquals("40%", text(R.id.tv_page_open_channel_volume_value));
        View icon = activity.findViewById(R.id.imageView_page_open_channel_indicator);
        icon.performClick();
        assertTrue(activity.isMuted);
        assertEquals(R.drawable.volume_sound_0, resId(icon));
        // The second click unmutes again, so the ringing broadcast starts from an unmuted state
        // and the mute it causes is its own.
        icon.performClick();
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        // A wait rather than an assert: the receiver's effect may land after sendBroadcast
        // returns.
        waitFor("muted by the call", () -> activity.isMuted && resId(icon) == R.drawable.volume_sound_0);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        // Once the call ends the app unmutes and shows volume_sound_3.
        waitFor("unmuted after the call", () -> !activity.isMuted && resId(icon) == R.drawable.volume_sound_3);
    }

    @Test
    public void leaveDialogReportsThenLeavesAndDeletesRecordings() throws Exception {
        startServer();
        openFirstChannel("seed-owner", 1);
        File rec = new File(MainActivity.channelFolder(activity, 1), "1_2.rec");
        // mkdirs returns false for a folder that already exists, so the assert also needs channel
        // 1's folder to be absent beforehand.
        assertTrue(rec.getParentFile().mkdirs() && rec.createNewFile());
        click(R.id.btn_page_open_channel_leave);
        // The neutral button reports instead of leaving, as toast txt16 shows, and the channel
        // stays open for the second try.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.txt16), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_page_open_channel_leave);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Checked at once after the dialog: leaving deletes the channel's recordings before the
        // page change is seen.
        assertFalse(rec.exists());
        waitFor("the main page without channel 1", () -> activity.currentPage == 2 && activity.myChannels.size() == 3
                && !activity.myChannels.get(0)[0].equals("1"));
    }

    @Test
    public void ownerMutesAndBlocksFromUserMenu() throws Exception {
        try (RawClient bob = ownerWithBob()) {
            // The name view is kept so the menu can be reopened for the second action.
            View name = activity.contactRows.get(1).rowLayout.getChildAt(0);
            name.performClick();
            click(R.id.btn_page_open_channel_user_menu_3);
            assertEquals("Bob", text(R.id.textView_page_open_channel_block_user_name_mute));
            click(R.id.checkBox_setting_user_block_time_mute);
            click(R.id.btn_page_open_channel_block_mute_ok);
            // With the time checkbox ticked before OK, Bob receives S_BLOCK_MIC whose item 1 is
            // 300.
            assertEquals("300", new String(bob.await("S_BLOCK_MIC").items.get(1)));
            name.performClick();
            click(R.id.btn_page_open_channel_user_menu_2);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // Menu button 2 blocks Bob in the channel once confirmed. The app shows toast txt64,
            // and Bob's packet carries Radio as item 2.
            assertEquals(activity.getString(R.string.txt64), ShadowToast.getTextOfLatestToast());
            assertEquals("Radio", new String(bob.await("S_BLOCK_IN_CHANNEL").items.get(2)));
            waitFor("Bob put out", () -> activity.contactRows.size() == 1);
        }
    }

    @Test
    public void blockedUserGetsNoticesCountdownAndBlockLog() throws Exception {
        startServer();
        try (RawClient tess = new RawClient(port, "g-tess", 5, "Tess")) {
            // Tess's account adds channel 1 over a raw client, which is closed before the app
            // signs in with that same account.
            tess.send(null, "S_ADD_CHANNEL", "1");
            tess.await("S_ADD_CHANNEL_OK");
        }
        openFirstChannel("g-tess", 5);
        // A null nickname makes RawClient skip setting one; the owner only sends commands here.
        try (RawClient owner = new RawClient(port, "seed-owner", 1, null)) {
            String me = String.valueOf(activity.userId);
            // A microphone block of 10SEC on the app's user must appear in the chat as txt36, the
            // time, and the moderator's name on a second line.
            owner.send(null, "S_BLOCK_USER", "1000", "1", me, "BLOCK_MIC_IN_CHANNEL", "10SEC");
            waitFor("the microphone notice", () -> pageTexts(group(R.id.ll_page_open_chat_messages))
                    .contains(activity.getString(R.string.txt36) + " 10 sec\nModerator: Radio"));
            owner.send(null, "S_BLOCK_5", "1000", "1", me);
            // S_BLOCK_5 puts up notice txt23 with a countdown label that begins with txt58.
            waitFor("the block notice", () -> activity.getString(R.string.txt23).equals(text(R.id.textView_page_open_channel_notice))
                    && text(R.id.textView_page_open_channel_notice_timer).startsWith(activity.getString(R.string.txt58)));
            // The app then goes to page 2, where the blocks list holds one entry of three
            // children.
            waitFor("the main page with two blocks", () -> activity.currentPage == 2 && group(R.id.ll_page_main_list_blocks).getChildCount() == 1
                    && ((ViewGroup) group(R.id.ll_page_main_list_blocks).getChildAt(0)).getChildCount() == 3);
        }
    }
}
