/*
 * End-to-end tests of the nickname page, the main page's channel lists and the channel search,
 * each against its own server process from AppHarness. The helpers sign in with a stored account
 * and wait for a page number, type into fields, confirm the latest dialog, and find views by
 * predicate or by the tags the search list puts on its icons. The tests use these page numbers: 20
 * for the nickname page, 2 for the main page, 19 for the search list, 3 for the settings and 16
 * for an opened channel.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Predicate;


/** Nickname, main page, finding and adding channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends AppHarness {

    void signIn(String googleId, int page) throws Exception {
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", googleId);
        // A stamp of 1, because 0 stands for no sign-in in Settings.
        keep("app_settings_block_timestamp", "1");
        startApp();
        // The target page tells the two paths apart: 20 when the account still needs a nickname, 2
        // when it already has one.
        waitFor("page " + page, () -> activity.currentPage == page);
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int count(int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    /**
     * Depth-first, parent before children, returning the first view that matches, or null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    /** The add (or, for a String tag, info) icon of a listed channel. */
    View icon(String name, boolean add) {
        // Add icons carry a String[] tag whose third entry is the channel name. Info icons carry a
        // String tag, and for them the name is not checked, so the first info icon in the list is
        // returned.
        return find(activity.findViewById(R.id.ll_page_search), v -> v instanceof ImageView
                && (add ? v.getTag() instanceof String[] && ((String[]) v.getTag())[2].equals(name) : v.getTag() instanceof String));
    }

    void newUserOnMain(String googleId) throws Exception {
        signIn(googleId, 20);
        type(R.id.et_page_set_nikname_value, "Nick " + googleId);
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        waitFor("the main page", () -> activity.currentPage == 2);
    }

    void openSearch() throws Exception {
        activity.findViewById(R.id.imageButton_page_main_menu_add_channel).performClick();
        // The search page is ready once its list holds 8 rows.
        waitFor("the channel list", () -> activity.currentPage == 19 && count(R.id.ll_page_search) == 8);
    }

    @Test
    public void nicknameIsCheckedRefusedAndSaved() throws Exception {
        startServer();
        signIn("g-nick", 20);
        type(R.id.et_page_set_nikname_value, " a ");
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        // The error is asserted without any wait, so this check runs on the device before anything
        // is sent.
        assertEquals(activity.getString(R.string.txt4), text(R.id.tv_page_set_nikname_error_form));
        type(R.id.et_page_set_nikname_value, "Radio");
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        // The server refuses "Radio"; the wait also needs the wait overlay gone, so the reply has
        // been handled.
        waitFor("taken", () -> activity.getString(R.string.txt26).equals(text(R.id.tv_page_set_nikname_error_form))
                && activity.findViewById(R.id.fl_page_set_nikname_wait).getVisibility() == View.GONE);
        type(R.id.et_page_set_nikname_value, " Neo ");
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        waitFor("the main page", () -> activity.currentPage == 2);
        // The surrounding spaces were trimmed before the name was saved in the activity and in
        // prefs.
        assertEquals("Neo", activity.nickname);
        assertEquals("Neo", activity.prefs.getNickname(activity.userId));
        assertEquals(activity.getString(R.string.txt15), ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_page_main_list_moredaros_settings)).getChildAt(0)).getText().toString());
        // the install banner's yes opens the radio app's store page and hides the banner
        activity.findViewById(R.id.tv_page_main_install_app_yes).performClick();
        assertEquals("market://details?id=" + MainActivity.radioAppKey, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_page_main_install_radio_app).getVisibility());
        // from the settings: unchanged is refused, a new one returns to the settings
        activity.findViewById(R.id.imageButton_page_main_setting_button).performClick();
        activity.findViewById(R.id.tv_settings_nickname).performClick();
        // Pressing ok without typing submits the current name, which is refused with txt221.
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        assertEquals(activity.getString(R.string.txt221), text(R.id.tv_page_set_nikname_error_form));
        type(R.id.et_page_set_nikname_value, "Neo2");
        activity.findViewById(R.id.btn_page_set_nikname_ok).performClick();
        waitFor("the settings page", () -> activity.currentPage == 3 && activity.nickname.equals("Neo2"));
    }

    @Test
    public void mainPageListsDeletesAndLeavesChannels() throws Exception {
        // The --alert flag gives the server an alert text, which the main page shows in its alert
        // bar.
        startServer("--alert", "Maintenance at five");
        // Seeded unread counts; the badge at index 1 must show the 3.
        keep("count_new_messages", "3");
        keep("count_new_messages_chid", "2");
        // A visit count of 0 keeps the first-visit hint that startApp would otherwise suppress.
        keep("main_page_visits", "0");
        signIn("seed-owner", 2);
        // The seed owner starts with 4 joined channels and 4 owned rows in the settings list.
        waitFor("the channels", () -> count(R.id.ll_page_main_list_channels) == 4 && count(R.id.ll_page_main_list_moredaros_settings) == 4);
        waitFor("the alert", () -> "Maintenance at five".equals(text(R.id.tv_page_main_server_alert_txt)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_page_main_server_alert_info).getVisibility());
        assertEquals("3", ((TextView) activity.unreadBadges.get(1)).getText().toString());
        assertEquals(activity.getString(R.string.txt153), text(R.id.tv_page_main_install_app_no));
        activity.findViewById(R.id.tv_page_main_install_app_no).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_page_main_install_radio_app).getVisibility());
        // the hint over the add-channel button on a first visit
        waitFor("the hint", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(activity.getString(R.string.ru_list_channels), ((TextView) hint.getContentView()).getText().toString());
        // delete "Public 3" from the owned rows
        ViewGroup own = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_page_main_list_moredaros_settings)).getChildAt(2);
        own.getChildAt(1).performClick();
        yes();
        // Deleting an owned channel also removes it from the joined list, so both counts drop to
        // 3.
        waitFor("three channels", () -> count(R.id.ll_page_main_list_moredaros_settings) == 3 && count(R.id.ll_page_main_list_channels) == 3);
        assertTrue(AppHarness.pageTexts(activity.findViewById(android.R.id.content)).indexOf("Public 3") < 0);
        // leave "Public 2" under the wait overlay
        ((ViewGroup) activity.findViewById(R.id.ll_page_main_list_channels)).getChildAt(1).performLongClick();
        yes();
        // The overlay shows right after the confirmation, before the server has answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_page_main_wait).getVisibility());
        waitFor("two channels", () -> count(R.id.ll_page_main_list_channels) == 2
                && activity.findViewById(R.id.fl_page_main_wait).getVisibility() == View.GONE);
        // a row is the menu: it is marked and opens its channel
        ((ViewGroup) activity.findViewById(R.id.ll_page_main_list_channels)).getChildAt(1).performClick();
        // After the leave, row 1 is channel id 4; clicking it marks menu index 1 and opens page
        // 16.
        assertEquals(1, activity.selectedMenuIndex);
        assertEquals(16, activity.currentPage);
        assertEquals(4, activity.channelId);
    }

    @Test
    public void searchShowsInfoAndAddsAChannel() throws Exception {
        startServer();
        newUserOnMain("g-find");
        openSearch();
        // a listed channel's whole row takes taps
        assertTrue(group(R.id.ll_page_search).getChildAt(0).hasOnClickListeners());
        group(R.id.ll_page_search).getChildAt(0).performClick();
        icon("Public 1", false).performClick();
        assertEquals("Open talk for everyone", text(R.id.textView_page_search_info_channel));
        activity.findViewById(R.id.btn_page_search_info_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_page_search_info_channel).getVisibility());
        icon("Public 2", true).performClick();
        yes();
        // Adding returns to the main page with the new channel as the only row, since this fresh
        // user had none.
        waitFor("Public 2 on the main page", () -> activity.currentPage == 2 && count(R.id.ll_page_main_list_channels) == 1);
        assertEquals("Public 2", ((TextView) ((LinearLayout) ((ViewGroup) activity.findViewById(R.id.ll_page_main_list_channels)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void lockedChannelNeedsItsPassword() throws Exception {
        startServer();
        newUserOnMain("g-lock");
        openSearch();
        icon("Locked", true).performClick();
        yes();
        // Adding a locked channel first asks for its password instead of joining.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_page_search_set_password).getVisibility());
        type(R.id.et_page_search_password, "0000");
        activity.findViewById(R.id.btn_page_search_password_ok).performClick();
        // A wrong password gives txt27 and the overlay closes, leaving the panel open for another
        // try.
        waitFor("access denied", () -> activity.getString(R.string.txt27).equals(text(R.id.textView_page_add_channel_messages_form))
                && activity.findViewById(R.id.fl_page_add_channel_wait).getVisibility() == View.GONE);
        type(R.id.et_page_search_password, "1234");
        // The right password joins the channel and returns to the main page.
        activity.findViewById(R.id.btn_page_search_password_ok).performClick();
        waitFor("Locked on the main page", () -> activity.currentPage == 2 && count(R.id.ll_page_main_list_channels) == 1);
    }

    @Test
    public void addingADeletedChannelFails() throws Exception {
        startServer();
        newUserOnMain("g-gone");
        openSearch();
        // The icon is taken while the channel is still listed, so the tap below targets a channel
        // the server no longer has.
        View add = icon("Public 3", true);
        // the owner deletes it from another connection
        try (RawClient owner = new RawClient(port, "seed-owner", 1, null)) {
            owner.send(null, "S_DELETE_CHANNEL", "3", "2");
            owner.await("S_DELETE_CHANNEL_OK");
        }
        add.performClick();
        yes();
        // The server's refusal shows txt29 on the add-channel form.
        waitFor("could not add", () -> activity.getString(R.string.txt29).equals(text(R.id.textView_page_add_channel_messages_form)));
        // Back from the search page goes to the main page.
        activity.onBackPressed();
        assertEquals(2, activity.currentPage);
    }
}
