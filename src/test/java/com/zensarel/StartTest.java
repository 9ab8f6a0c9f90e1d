/*
 * Checks the app's start. The application schedules exactly one job before any activity exists,
 * and the activity opens on page 0 showing the version text. startBesideServer connects to a
 * running server, renders the window to target/screen.png (a real bitmap under the NATIVE graphics
 * mode) and prints the page's texts.
 */
package com.zensarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start as Android does it: App, then MainActivity from the launcher intent. Beside the
 * stand-in server it writes target/screen.png and prints the page's texts (the README's start
 * command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppHarness {

    @Test
    public void startsServiceAndShowsConnectionPageWithVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job count is read before startApp, so the job comes from the application's own
        // start, not the activity's.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        startApp();
        assertEquals(0, activity.currentPage);
        assertEquals("Version: 1.0", text(R.id.tv_connection_server_version));
    }

    @Test
    public void startBesideServer() throws Exception {
        startServer();
        startApp();
        // Any page other than 0 means connecting finished. With nothing stored, that page must be
        // the auth page, 1.
        waitFor("the page after connecting", () -> activity.currentPage != 0);
        assertEquals(1, activity.currentPage);
        File png = new File("target/screen.png");
        writePng(activity.getWindow().getDecorView(), png);
        System.out.println("Page " + activity.currentPage + " (" + png + "):\n" + pageTexts(activity.getWindow().getDecorView()));
        assertTrue(png.length() > 0);
    }
}
