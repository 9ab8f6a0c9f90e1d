/*
 * Drives the settings page through the activity that AppHarness provides. The test seeds three
 * stored keys so that startApp opens the main page already signed in. It then changes the sound
 * switch, the theme switch and the main colour, and walks the back stack. Next it destroys and
 * restarts the activity to check that those values came back, and finally confirms that sign-out
 * returns to page 1. openSettings and pick act on the live activity, so they only work after
 * startApp.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings page, kept in the keyvalue table across a restart, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

    /**
     * Clicks the settings button, which exists only on the main page, so it first waits for
     * currentPage 2. The assert fails at once if the click did not switch to page 3.
     */
    void openSettings() throws Exception {
        waitFor("the main page", () -> activity.currentPage == 2);
        activity.findViewById(R.id.imageButton_page_main_setting_button).performClick();
        assertEquals(3, activity.currentPage);
    }

    /** Opens the colour picker on the settings page and takes the swatch of that colour. */
    void pick(int color) {
        activity.findViewById(R.id.v_settings_color_main).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The swatch is found by a tag equal to the boxed Integer colour. If no view carries that
        // tag, findViewWithTag returns null and this click throws.
        picker.getWindow().getDecorView().findViewWithTag(color).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the positive click, so that the settings view has
        // its new background before shownColor reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast assumes the swatch background is a ColorDrawable; any other drawable throws
     * ClassCastException here.
     */
    int shownColor() {
        return ((ColorDrawable) activity.findViewById(R.id.v_settings_color_main).getBackground()).getColor();
    }

    @Test
    public void settingsAreKeptAcrossRestartAndSignOutLeadsToAuth() throws Exception {
        startServer();
        // Connection mode 2, a Google id and a block timestamp together make startApp sign in
        // without the auth page.
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "seed-owner");
        keep("app_settings_block_timestamp", "1");
        startApp();
        openSettings();
        // Each click toggles a switch. The asserts expect sound off and theme mode 1 afterwards,
        // so the switches start as sound on and theme 0.
        activity.findViewById(R.id.sw_settings_sound).performClick();
        activity.findViewById(R.id.sw_settings_theme).performClick();
        assertFalse(activity.settings.soundEnabled);
        assertEquals(1, activity.settings.themeMode);
        pick(0xFFF44336);
        assertEquals(0xFFF44336, shownColor());
        // White is too close to white: it becomes light grey.
        pick(0xFFFFFFFF);
        assertEquals(0xFFD0D0D0, shownColor());
        // Blue is picked last, so it is the colour that must survive the restart below.
        pick(0xFF2196F3);
        // Back: from the nickname page opened here to the settings, from them to the main page
        activity.findViewById(R.id.tv_settings_nickname).performClick();
        assertEquals(21, activity.currentPage);
        activity.onBackPressed();
        assertEquals(3, activity.currentPage);
        activity.onBackPressed();
        assertEquals(2, activity.currentPage);

        // After a full destroy and a fresh startApp, the activity holds only what was persisted,
        // which the following asserts read.
        controller.pause().stop().destroy();
        startApp();
        assertFalse(activity.settings.soundEnabled);
        // themeMode 1, set by the switch, comes back as themeIndex 1 after the restart.
        assertEquals(1, activity.themeIndex);
        assertEquals(0xFF2196F3, activity.settings.mainUiColor);
        openSettings();
        assertFalse(((CompoundButton) activity.findViewById(R.id.sw_settings_sound)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.sw_settings_theme)).isChecked());
        assertEquals(0xFF2196F3, shownColor());

        // Sign-out leads to page 1 and stores connection mode "0" in place of the seeded "2".
        activity.findViewById(R.id.tv_settings_sign_out).performClick();
        assertEquals(1, activity.currentPage);
        assertEquals("0", activity.prefs.getKeyValue("app_settings_connection_mode", ""));
    }
}
