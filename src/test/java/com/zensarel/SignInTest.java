/*
 * Runs sign-in scenarios against a server started per test, some started with flags that refuse a
 * Google id or demand a newer app version. Some tests seed the three stored keys so that startApp
 * signs in by itself. Others leave them unset and sign in from the auth page (page 1) with
 * finishSignIn and a made-up GoogleSignInAccount. Every outcome is awaited with waitFor on the
 * page number or on shown text, because pages change only after the server answers.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Connecting, signing in, reconnecting and the version refusal. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHarness {

    @Test
    public void storedGoogleLoginSendsCmd2AndOpensNicknamePage() throws Exception {
        // An unseen Google id ends on the nickname page (20), not the main page (2). The server
        // accepted it, as the assigned userId above 1000 and the enabled ping show.
        startServer();
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "g-new");
        keep("app_settings_block_timestamp", "42");
        startApp();
        waitFor("the nickname page", () -> activity.currentPage == 20);
        assertTrue(activity.userId > 1000);
        assertTrue(activity.commandSender.pingEnabled);
    }

    @Test
    public void authPageSignInReachesMainPage() throws Exception {
        startServer();
        startApp();
        waitFor("the auth page", () -> activity.currentPage == 1);
        activity.findViewById(R.id.btn_page_auth_sign_in).performClick();
        // The account's display name "Radio" becomes the nickname, and connection mode becomes 2,
        // the same value the seeded tests store.
        finishSignIn(new GoogleSignInAccount("seed-owner", "owner@example.com", "Radio"));
        waitFor("the main page", () -> activity.currentPage == 2);
        assertEquals("Radio", activity.nickname);
        assertEquals(2, activity.settings.connectionMode);
    }

    @Test
    public void refusedSignInShowsAuthError() throws Exception {
        // The flag names the id that the server refuses. The test then waits for string txt27 in
        // the Google auth error TextView rather than for a page change.
        startServer("--refuse-google-id", "blocked-1");
        startApp();
        waitFor("the auth page", () -> activity.currentPage == 1);
        activity.findViewById(R.id.btn_page_auth_sign_in).performClick();
        finishSignIn(new GoogleSignInAccount("blocked-1", "b@example.com", "B"));
        waitFor("the auth error", () -> activity.getString(R.string.txt27).equals(text(R.id.tv_page_main_0_error_auth_google)));
    }

    @Test
    public void droppedServerReconnectsAndSignsInAgain() throws Exception {
        startServer();
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "seed-owner");
        keep("app_settings_block_timestamp", "1");
        startApp();
        waitFor("the main page", () -> activity.currentPage == 2);
        // Losing the server sends the app back to page 0, where the version line is still shown.
        stopServer();
        waitFor("the connection page", () -> activity.currentPage == 0 && "Version: 1.0".equals(text(R.id.tv_connection_server_version)));
        // The new server reuses the old port, so the app's reconnect reaches it and signs in again
        // without any stored value changing.
        nextPort = port;
        startServer();
        waitFor("the main page again", () -> activity.currentPage == 2);
    }

    @Test
    public void refusedVersionOffersStoreOrExit() throws Exception {
        // --min-version 2 makes the server refuse this app. The test expects a dialog that cannot
        // be cancelled, with txt54 as message and txt55 on the positive button. userId stays 0, so
        // no sign-in happened.
        startServer("--min-version", "2");
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "g-old");
        keep("app_settings_block_timestamp", "7");
        startApp();
        // getLatestDialog stays null until any dialog has been shown, which makes it a wait
        // condition.
        waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt54), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.txt55), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, activity.userId);
    }
}
