/*
 * Covers how the app deals with Android outside its own views: the mic permission rationale and
 * app-settings screen, the exit dialog a server flag triggers, the FileProvider authority
 * com.zensarel.provider, and the package-removed broadcast. startSignedIn seeds the stored keys so
 * startApp reaches the main page. clickLatest presses a button on the newest AlertDialog and idles
 * the main looper, so that started intents, permission requests and process kills are recorded by
 * Robolectric's shadows before the next assert reads them.
 */
package com.zensarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;

/** Permission and app-settings dialogs, the fatal exit, the file provider, package removal. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest extends AppHarness {

    /**
     * The server flags pass straight to startServer; the three keys make startApp sign in as
     * seed-owner.
     */
    void startSignedIn(String... serverFlags) throws Exception {
        startServer(serverFlags);
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", "seed-owner");
        keep("app_settings_block_timestamp", "1");
        startApp();
    }

    /**
     * Returns the clicked dialog so that a caller can still inspect it.
     */
    AlertDialog clickLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void micWithoutPermissionAsksThenOpensAppSettings() throws Exception {
        startSignedIn();
        // The wait also needs a non-empty channel list, because the next line clicks its first
        // child.
        waitFor("the main page", () -> activity.currentPage == 2 && !activity.myChannels.isEmpty());
        ((android.view.ViewGroup) activity.findViewById(R.id.ll_page_main_list_channels)).getChildAt(0).performClick();
        android.view.View mic = activity.findViewById(R.id.imageView_mic);
        // A press without RECORD_AUDIO granted shows a dialog. Its neutral button opens the app's
        // details settings for a result, with the data package:com.zensarel.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        clickLatest(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.zensarel", settings.intent.getDataString());

        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // On the second press the positive button asks for both permissions at once, under request
        // code 6.
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The press did not start a talk while the permission is still pending.
        assertFalse(activity.isActiveUser);

        // Refused for good: no rationale is left, only the app's settings, and the app closes.
        int denied = PackageManager.PERMISSION_DENIED;
        // The results are fed back under the same code 6 with both permissions denied.
        activity.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{denied, denied});
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        // This intent is read from the application's shadow rather than taken as a result from the
        // activity, as happened with the neutral button.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // ShadowProcess records the kill instead of ending the JVM, so the test can still check
        // that commandSender stopped.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.commandSender.running);
    }

    @Test
    public void fatalServerMessageShowsTheExitDialog() throws Exception {
        // The --fatal text must reach the dialog message verbatim, under the title txt59; pressing
        // the positive button kills the process.
        startSignedIn("--fatal", "Closed for maintenance");
        waitFor("the exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closed for maintenance", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.txt59), shadowOf(dialog).getTitle().toString());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.commandSender.running);
    }

    @Test
    public void providerServesAnExportedWav() throws Exception {
        startApp();
        File wav = new File(activity.getFilesDir(), "export.wav");
        // run() is called directly, so the file exists before getUriForFile. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        new app.ui.WavFileExporter(activity, 1, wav.getPath()).run();
        Uri uri = FileProvider.getUriForFile(activity, "com.zensarel.provider", wav);
        assertEquals("content", uri.getScheme());
        // A WAV header is 44 bytes long. Reading them through the content resolver shows that the
        // provider serves the file, and the first four bytes must spell RIFF.
        byte[] head = new byte[44];
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(44, in.read(head));
        }
        assertEquals("RIFF", new String(head, 0, 4));
    }

    @Test
    public void removedPackageIsMarkedUninstalled() throws Exception {
        startApp();
        // A running task whose top activity is MainActivity is registered before the broadcast, so
        // that the app appears in front when the broadcast is handled.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.radio")));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is turned into an activity intent carrying the removed package in
        // package_uninstall.
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.radio", forwarded.getStringExtra("package_uninstall"));
        controller.newIntent(forwarded);
        // The default "1" would come back if newIntent had stored nothing, so "0" proves it was
        // written.
        assertEquals("0", activity.prefs.getKeyValue("installed_com.example.radio", "1"));
    }
}
