/*
 * Drives the channel chat end to end under Robolectric: the app opens channel 1 against a server
 * started by the harness, while a RawClient signed in as Two joins the same channel and swaps
 * packets with it. Every test calls openChannelWithTwo first. It stores the settings, fixes every
 * media file at 300 ms so alert sounds can finish, opens the channel page through openChannel1 and
 * blocks until Two is listed. The view helpers search the chat rows depth first for a text or an
 * image. Each test then waits on the UI or awaits Two's packets to check texts, unread counts,
 * tags, the clipboard, images, alert sound release and history kept across an activity restart.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import app.ui.DecodedPacket;

/** Channel chat with a second user on a raw connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHarness {

    /**
     * Set by openChannelWithTwo; null until it runs.
     */
    RawClient two;

    /** The seed owner's app on channel 1's page (row 0 of the main page), and user Two in it. */
    void openChannelWithTwo(String... serverFlags) throws Exception {
        // The flags go straight to the server start; alertSoundsAreReleasedAfterPlaying passes
        // --admin-google-id with g-two, the account Two signs in with.
        startServer(serverFlags);
        // These settings are stored before openChannel1 starts the app.
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "seed-owner");
        keep("app_settings_block_timestamp", "1");
        // Every media source reports a 300 ms duration and no preparation delay, so an alert sound
        // completes once the main looper runs past 300 ms, as alertSoundsAreReleasedAfterPlaying
        // does with 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        openChannel1();
        // Two signs in with stamp 5 and sets its nickname, the name the app later shows as "Two:"
        // on rows and "@Two" on the tag button.
        two = new RawClient(port, "g-two", 5, "Two");
        two.send(null, "S_OPEN_CHANNEL", "1");
        // Each pass blocks in await for the next S_USERS and drops other packets on the way. The
        // loop ends on a list of at least three items; if none comes, the 20 s socket timeout
        // throws.
        while (two.await("S_USERS").items.size() < 3) {
            // until both users are in channel 1
        }
    }

    /**
     * Needs startServer and any keep calls to have run first, since it starts the app and expects
     * the main page and channel rows to appear.
     */
    void openChannel1() throws InterruptedException {
        startApp();
        waitFor("the main page", () -> activity.currentPage == 2);
        // The first ping, queued at sign-in with channel 0, goes out before the channel opens.
        long signedIn = System.currentTimeMillis();
        // An empty queue alone could be seen before the ping is even queued, so the wait also
        // needs 600 ms since this point, and both must hold at once.
        waitFor("the first ping", () -> System.currentTimeMillis() - signedIn > 600 && activity.commandSender.outgoing.isEmpty());
        ViewGroup list = activity.findViewById(R.id.ll_page_main_list_channels);
        // Rows arrive asynchronously; without this wait getChildAt(0) would return null and the
        // click would throw.
        waitFor("the channel rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        waitFor("the channel page", () -> activity.currentPage == 16);
    }

    ViewGroup chatRows() {
        return activity.findViewById(R.id.ll_page_open_chat_messages);
    }

    /**
     * Depth-first, pre-order search that tests the root itself first and returns the first match,
     * or null when nothing matches. For views that are not groups the instanceof test fails at
     * once, so the loop never runs.
     */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static TextView textView(View root, String text) {
        // Whole-text, exact match. The predicate accepts only TextViews, so the cast always holds.
        // The null result for "no such text" is what the waitFor lambdas treat as "not yet".
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static Bitmap bitmapOf(View view) {
        // Throws ClassCastException when the view is not an ImageView or its drawable is not a
        // BitmapDrawable; that is why the wait on the received image tests the drawable type
        // first.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every pixel is left at zero. Tests tell images apart only by size: 20 by 20, 40 by 30,
        // 50 by 10 and 60 by 20.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    void say(String text) {
        ((EditText) activity.findViewById(R.id.editText_page_open_chat_message)).setText(text);
        // The text is set first because sending goes through the button's click handler, the same
        // path a user takes, and that handler reads the field.
        activity.findViewById(R.id.btn_page_open_chat_send).performClick();
    }

    @Test
    public void textBothWaysCountsUnreadWhileChatClosed() throws Exception {
        // An unread count kept for channel 2 doesn't carry over to channel 1.
        keep("count_new_messages", "5");
        keep("count_new_messages_chid", "2");
        openChannelWithTwo();
        // A row with string txt230 is already in the chat when the channel page opens.
        assertNotNull(textView(chatRows(), activity.getString(R.string.txt230)));
        say("hello two");
        // await drops any earlier packets, so this is Two's copy of the app user's message. Items
        // 0 to 3 are compared as one list so that a failure shows all four.
        DecodedPacket msg = two.await("S_MSG");
        assertEquals(Arrays.asList("1", "1000", "Radio", "hello two"), Arrays.asList(
                MainActivity.item(msg, 0), MainActivity.item(msg, 1), MainActivity.item(msg, 2), MainActivity.item(msg, 3)));
        // Two addresses the message with its own id and channel 1, and the app must show it as a
        // new chat row.
        two.send(null, "S_SEND_MSG", String.valueOf(two.userId), "1", "hi radio");
        waitFor("the reply", () -> textView(chatRows(), "hi radio") != null);
        assertNotNull(textView(chatRows(), "hello two"));
        // a message to all, seen in the open chat, is not unread
        int unread = activity.newMessageCount;
        two.send(null, "S_M_SEND_MSG", String.valueOf(two.userId), "1", "hi all");
        waitFor("the message to all", () -> textView(chatRows(), "hi all") != null);
        assertEquals(unread, activity.newMessageCount);

        View toggle = activity.findViewById(R.id.btn_page_open_channel_chat_toggle);
        // Closing the chat is what makes the next messages count as unread.
        toggle.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_page_open_channel_chat).getVisibility());
        two.send(null, "S_SEND_MSG", String.valueOf(two.userId), "1", "one");
        two.send(null, "S_SEND_MSG", String.valueOf(two.userId), "1", "two");
        // Reaching exactly 2 shows that the 5 kept for channel 2 was not the starting value. The
        // stored count then becomes 2 and its channel becomes 1.
        waitFor("two unread", () -> activity.newMessageCount == 2);
        // While unread messages exist, the toggle's label carries their count in brackets.
        assertEquals("Chat (2)", ((TextView) toggle).getText().toString());
        assertEquals("2", activity.prefs.getKeyValue("count_new_messages", ""));
        assertEquals("1", activity.prefs.getKeyValue("count_new_messages_chid", ""));

        // Reopening the chat clears the count in memory, on the label and in the stored setting.
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_page_open_channel_chat).getVisibility());
        assertEquals(0, activity.newMessageCount);
        assertEquals("Chat", ((TextView) toggle).getText().toString());
        assertEquals("0", activity.prefs.getKeyValue("count_new_messages", ""));
    }

    @Test
    public void alertSoundsAreReleasedAfterPlaying() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is captured through its shadow, so its state can be read
        // after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openChannelWithTwo("--admin-google-id", "g-two");
        activity.findViewById(R.id.btn_page_open_channel_chat_toggle).performClick();
        String id = String.valueOf(two.userId);
        // a lifted microphone block (the notice with no time left) and an image to all
        two.send(null, "S_BLOCK_USER", id, "1", "1000", "BLOCK_MIC_IN_CHANNEL", "RESET", "", "", "");
        two.send(png(20, 20), "S_M_DOWNLOAD_IMG", "20", "20", "c3", "", "", "", id);
        // One player per alert: the lifted block notice and the image to all each create exactly
        // one.
        waitFor("two alert sounds", () -> players.size() == 2);
        // 400 ms of main-looper time runs past the 300 ms duration set in openChannelWithTwo, so
        // both sounds complete. END is the state a released player is left in, so each sound must
        // release its player once done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void senderTagIsAppendedAndLongPressCopies() throws Exception {
        openChannelWithTwo();
        two.send(null, "S_SEND_MSG", String.valueOf(two.userId), "1", "tag me");
        waitFor("the message", () -> textView(chatRows(), "tag me") != null);
        // By the time the message shows, the bar of sender buttons is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollView_page_chat_btns_chat2).getVisibility());
        EditText input = activity.findViewById(R.id.editText_page_open_chat_message);
        input.setText("hi ");
        // The @Two button appends the tag and a trailing space after what is already typed.
        textView(activity.findViewById(R.id.ll_page_chat_btns), "@Two").performClick();
        assertEquals("hi @Two ", input.getText().toString());
        // Clicking the sender label on the message row appends the same tag again, after that
        // trailing space.
        textView(chatRows(), "Two:").performClick();
        assertEquals("hi @Two @Two ", input.getText().toString());

        // A long press copies the message text to the clipboard and shows toast txt109.
        textView(chatRows(), "tag me").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tag me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.txt109), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSentAndReceivedAndPreviewed() throws Exception {
        openChannelWithTwo();
        // a picked file that is no image sends nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "picked.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        activity.findViewById(R.id.btn_page_open_chat_img).performClick();
        // The picked file is returned through receiveResult as if the picker had finished with
        // RESULT_OK.
        ShadowActivity.IntentForResult pickText = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pickText.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_page_chat_indicator_upload_img).getVisibility());

        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 30));
        }
        activity.findViewById(R.id.btn_page_open_chat_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The indicator is on while the upload runs; the wait below checks that it goes off again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_page_chat_indicator_upload_img).getVisibility());
        DecodedPacket sent = two.await("S_IMG");
        // loadScaledBitmap fits the image into 800 x 800
        assertEquals("800", MainActivity.item(sent, 3));
        // 40 by 30 is multiplied by 20 to give 800 by 600: the 4:3 shape is kept, the long side
        // meets the 800 limit, and a smaller image is scaled up rather than left at its own size.
        assertEquals("600", MainActivity.item(sent, 4));
        assertNotNull(sent.data);
        waitFor("the upload indicator hidden", () -> activity.findViewById(R.id.fl_page_chat_indicator_upload_img).getVisibility() == View.GONE);

        two.send(png(60, 20), "S_DOWNLOAD_IMG", "60", "20", "c1", "", "", "", String.valueOf(two.userId));
        // The received image must be the only entry in imageViewsById. The && order tests the
        // drawable type before bitmapOf reads the width of 60, so no cast is tried too early.
        waitFor("the received bitmap", () -> activity.imageViewsById.size() == 1
                && activity.imageViewsById.values().iterator().next().getDrawable() instanceof BitmapDrawable
                && bitmapOf(activity.imageViewsById.values().iterator().next()).getWidth() == 60);
        assertNotNull(textView(chatRows(), "Two:"));

        // Clicking the image opens the preview with the same 60-pixel-wide bitmap; the close
        // button hides it again.
        activity.imageViewsById.values().iterator().next().performClick();
        View preview = activity.findViewById(R.id.fl_page_open_channel_chat_list_img_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(60, bitmapOf(activity.findViewById(R.id.imageView_fl_page_open_channel_chat_list_img_preview)).getWidth());
        activity.findViewById(R.id.btn_page_open_channel_img_preview_close).performClick();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void historyShownAgainAfterRestart() throws Exception {
        openChannelWithTwo();
        say("kept mine");
        // Awaiting Two's copy makes sure the app's message went through before the restart.
        two.await("S_MSG");
        two.send(null, "S_SEND_MSG", String.valueOf(two.userId), "1", "kept yours");
        two.send(png(50, 10), "S_DOWNLOAD_IMG", "50", "10", "c2", "", "", "", String.valueOf(two.userId));
        waitFor("the received image", () -> activity.imageViewsById.size() == 1 && textView(chatRows(), "kept yours") != null);

        // Destroying the activity drops every view, so whatever shows after reopening must come
        // from kept history.
        controller.pause().stop().destroy();
        // A fresh app start and channel open, going through the same waits as the first time.
        openChannel1();
        assertNotNull(textView(chatRows(), "kept mine"));
        assertNotNull(textView(chatRows(), "kept yours"));
        // The first ImageView under the chat rows is the kept image, at its received width of 50.
        View image = find(chatRows(), v -> v instanceof ImageView);
        assertEquals(50, bitmapOf(image).getWidth());
        image.performClick();
        View preview = activity.findViewById(R.id.fl_page_open_channel_chat_list_img_preview);
        // The preview of the kept image is waited for rather than asserted straight after the
        // click.
        waitFor("the kept image in the preview", () -> preview.getVisibility() == View.VISIBLE);
        assertEquals(50, bitmapOf(activity.findViewById(R.id.imageView_fl_page_open_channel_chat_list_img_preview)).getWidth());
        // Three rows in all, the two texts and the image, so nothing kept is shown twice.
        assertEquals(3, chatRows().getChildCount());
    }
}
