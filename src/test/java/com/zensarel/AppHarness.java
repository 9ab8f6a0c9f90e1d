/*
 * Test base that runs server.RadioServer as a separate Java process on a fresh port, seeds the
 * app's keyvalue table through MessageDb, and starts MainActivity under Robolectric from the
 * launcher intent. Tests call startServer before startApp, so the port is set when startApp stores
 * it. waitFor drives the main looper while the server and the app's background work answer.
 * tearDown takes the activity through its shutdown lifecycle and then stops the server.
 */
package com.zensarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.MessageDb;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the stand-in server in its own JVM and the app as Android does, from the launcher intent. */
public abstract class AppHarness {

    /**
     * Read once per JVM from the radio.server.port system property, 17070 when unset; it is
     * static, so it keeps advancing across the tests of one run.
     */
    static int nextPort = Integer.getInteger("radio.server.port", 17070);

    public Process server;
    public int port;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public void startServer(String... flags) throws Exception {
        port = nextPort;
        // Each server takes the next port in steps of two: 17070, 17072 and so on.
        nextPort += 2;
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=target/native", "-cp", "target/classes", "server.RadioServer", String.valueOf(port)));
        cmd.addAll(Arrays.asList(flags));
        server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
        // Polls up to 100 times, 100 ms apart (about 10 seconds), until a connection is accepted;
        // try-with-resources closes the probe socket at once.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start");
    }

    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to end, so it no longer holds its port when the next test
            // starts.
            server.waitFor();
            server = null;
        }
    }

    /** The server setting and the device id, then App's MainActivity from the launcher intent. */
    public MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Without startServer the port is 0, and 1 is stored instead.
        keep("server_port", String.valueOf(port == 0 ? 1 : port));
        // The user has seen the first-visit hints, unless a test keeps fewer visits.
        for (String visits : new String[]{"main_page_visits", "count_channel_visits"}) {
            // Only a count not yet stored is filled, so a test that keeps a lower value, such as
            // 0, still gets the first-visit hints.
            if (new MessageDb(context).getKeyValue(visits, null) == null) keep(visits, "3");
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the activity is showing
        // when startApp returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        return activity;
    }

    /** A setting kept in the app's keyvalue table, as the app itself keeps it, before the start. */
    public static void keep(String key, String value) {
        MessageDb db = new MessageDb(RuntimeEnvironment.getApplication());
        // createTables runs first, so the write also works on a fresh database.
        db.createTables();
        db.putKeyValue(key, value);
    }

    /** Runs the sign-in screen the app started for a result and hands its result back. */
    public void finishSignIn(GoogleSignInAccount account) throws InterruptedException {
        waitFor("the sign-in screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The account is handed over before the hub is built; its result code and intent then go
        // to receiveResult, which delivers them to MainActivity's onActivityResult.
        SignInHubActivity.setNextAccount(account);
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** Runs the main looper until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds; each round runs the tasks queued on the main looper, checks
        // the condition, then sleeps 50 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Signs in with a stored login and opens the first channel of the main page. */
    void openFirstChannel(String googleId, long stamp) throws Exception {
        // Mode 2 with a stored account id and timestamp makes the app sign in with that account at
        // start.
        keep("app_settings_connection_mode", "2");
        keep("app_settings_google_id", googleId);
        keep("app_settings_block_timestamp", String.valueOf(stamp));
        startApp();
        // Page 2 is the main page; the wait ends once its channel list has at least one row.
        waitFor("the channel rows", () -> activity.currentPage == 2 && group(R.id.ll_page_main_list_channels).getChildCount() > 0);
        group(R.id.ll_page_main_list_channels).getChildAt(0).performClick();
        waitFor("the open channel", () -> activity.findViewById(R.id.fl_page_open_channel_wait).getVisibility() == View.GONE);
    }

    ViewGroup group(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The texts of the page shown, one per line. */
    public static String pageTexts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only visible text views with text are listed; a group that is not visible hides its
        // whole subtree, because the recursion stops there.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(pageTexts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    public static void writePng(View root, File file) throws Exception {
        // Measures and lays out at exactly 480 by 800 pixels before drawing, so the drawing
        // matches the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity's shutdown lifecycle, then stops the server; the null checks skip
        // whichever a test never started.
        if (controller != null) controller.pause().stop().destroy();
        stopServer();
    }
}
