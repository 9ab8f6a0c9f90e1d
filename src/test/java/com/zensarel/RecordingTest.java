/*
 * Checks recording and export of a channel's voice. With recording on, a RawClient speaker sends
 * half a second of Opus-encoded tone; the app must store it as one recording, export it through
 * FileDialog as a WAV of decoded 16-bit samples, release the file and its decoder, and report a
 * failed export. A second test drives FileDialog on its own over a small folder tree: it browses
 * into a folder, picks a file, goes back up and names a new file.
 */
package com.zensarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** The speaker, and a second user's voice recorded while recording is on, exported through FileDialog as one WAV. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppHarness {

    @Test
    public void speakerVoiceIsRecordedAndExportedAsWav() throws Exception {
        startServer();
        keep("app_settings_record", "1");
        openFirstChannel("seed-owner", 1);
        try (RawClient bob = new RawClient(port, "g-bob", 5, "Bob")) {
            String id = String.valueOf(bob.userId);
            bob.send(null, "S_OPEN_CHANNEL", "1");
            bob.send(null, "S_SPEAK_START", id, "1");
            waitFor("Bob speaking", () -> "Bob".equals(text(R.id.textView_current_speak_nick)));
            // 25 frames of 20 ms of a 440 Hz tone, each a 10-byte frame header and the Opus packet
            OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            long bytes = 0;
            for (int f = 0; f < 25; f++) {
                short[] pcm = new short[320];
                // The phase carries on across frames through f * 320 + i, so the tone is unbroken;
                // its amplitude is 8000.
                for (int i = 0; i < 320; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * 320 + i) / 16000.0));
                byte[] frame = new byte[1010];
                // The encoder writes after the 10 header bytes and is limited to 1000 bytes, hence
                // the 1010-byte buffer; length counts header and packet.
                int length = 10 + encoder.encode(pcm, 0, 320, frame, 10, 1000);
                // Each frame sent is expected to add 4 bytes more than its own length to the
                // recording.
                bytes += 4 + length;
                bob.send(Arrays.copyOf(frame, length), "S_VOICE", id, "1");
            }
            bob.send(null, "S_SPEAK_STOP", id, "1");
            long recorded = bytes;
            // The stop must clear the speaker's name and close the recording stream, leaving one
            // recording whose size equals the sum above.
            waitFor("the speaker's stop", () -> text(R.id.textView_current_speak_nick).isEmpty() && activity.recording.outputStream == null && activity.listRecordings(1).size() == 1
                    && activity.listRecordings(1).get(0).byteCount == recorded);
        }
        activity.findViewById(R.id.btn_page_open_channel_export).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The export asks FileDialog to offer only .wav files.
        assertArrayEquals(new String[]{".wav"}, started.intent.getStringArrayExtra("FORMAT_FILTER"));
        File wav = new File(activity.getFilesDir(), "talk.wav");
        int decoders = Opus.decoders.size();
        // The path comes back without an extension, and the export is expected at talk.wav.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", wav.getParent() + "/talk"));
        waitFor("the export", () -> activity.findViewById(R.id.fl_page_open_channel_wait).getVisibility() == View.GONE);
        // the export leaves neither the recording open nor its decoder behind
        assertEquals(decoders, Opus.decoders.size());
        String recording = new File(activity.listRecordings(1).get(0).filePath).getCanonicalPath();
        // /proc/self/fd lists this process's open descriptors, which needs a Linux host. None may
        // resolve to the recording, so the export must have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(recording, fd.getCanonicalPath());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 320 samples of 2 bytes make 640 bytes per frame, so 25 frames give 16000 data bytes
        // after a 44-byte header, 16044 in all.
        assertEquals(44 + 25 * 640, b.capacity());
        // Offset 4 holds the RIFF size, every byte but the first 8, which is 16036; offset 40
        // holds the data size of 16000.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals(25 * 640, b.getInt(40));
        int peak = 0;
        for (int i = 44; i < b.capacity(); i += 2) peak = Math.max(peak, Math.abs(b.getShort(i)));
        // A peak above 2000 shows decoded tone rather than silence; the source tone peaks at 8000.
        assertTrue("peak " + peak, peak > 2000);

        // a folder that isn't there: the user is told the export failed
        activity.findViewById(R.id.btn_page_open_channel_export).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A target inside a folder that does not exist must end with toast txt33.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", wav.getParent() + "/missing/talk"));
        waitFor("the failure", () -> activity.getString(R.string.txt33).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fileDialogBrowsesSelectsGoesUpAndNamesAFile() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fd");
        File sub = new File(root, "sub");
        File wav = new File(sub, "a.wav");
        // Builds fd/sub/a.wav and fd/b.txt; because mkdirs and createNewFile return false for
        // existing entries, all three must be new.
        assertTrue(sub.mkdirs() && wav.createNewFile() && new File(root, "b.txt").createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
                .putExtra("START_PATH", root.getPath()).putExtra("FORMAT_FILTER", new String[]{".wav"});
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        ListView list = dialog.getListView();
        // "/", "../" and sub; b.txt is filtered out
        assertEquals(3, list.getCount());
        // Position 2 is sub; clicking it opens the folder and shows its path.
        shadowOf(list).performItemClick(2);
        assertEquals(sub.getPath(), dialog.pathView.getText().toString());
        // The shadow list is filled again after the contents change, so the next click hits the
        // new items.
        shadowOf(list).populateItems();
        // Inside sub, position 2 is a.wav.
        shadowOf(list).performItemClick(2);
        dialog.selectButton.performClick();
        assertEquals(wav.getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));

        dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        // New opens the name form. The first back key closes the form and shows the select bar
        // again; the second goes up one folder from root.
        dialog.findViewById(R.id.fdButtonNew).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, dialog.selectLayout.getVisibility());
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(root.getParent(), dialog.pathView.getText().toString());
        dialog.findViewById(R.id.fdButtonNew).performClick();
        dialog.fileNameEdit.setText("talk");
        dialog.findViewById(R.id.fdButtonCreate).performClick();
        // The dialog returns the typed name under the current folder as it was typed, with no
        // extension added.
        assertEquals(root.getParent() + "/talk", shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
    }
}
