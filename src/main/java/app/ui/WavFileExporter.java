/*
 * Exports a channel's recordings as one WAV file. Each recording is a stream of length-prefixed
 * Opus frames, which are decoded to 16 kHz mono 16-bit PCM and appended after a 44-byte header.
 * The header's two size fields are written as zero first and patched at the end, once the total
 * PCM byte count is known. The wait overlay is hidden on the UI thread afterwards, whether the
 * export succeeded or failed.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.zensarel.MainActivity;
import com.zensarel.Opus;
import com.zensarel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class WavFileExporter implements Runnable {
   public final MainActivity activity;
   public final int channelId;
   public final String outputPath;

   @Override
   public void run() {
      // Recordings are concatenated in the order listRecordings returns them.
      ArrayList<MainActivity.RecordingFile> recordings = activity.listRecordings(channelId);
      // isExporting stays true for the whole export and is reset afterwards, even if the export
      // failed.
      this.activity.isExporting = true;

      // The file is closed however the export ends.
      try (RandomAccessFile file = new RandomAccessFile(this.outputPath, "rw")) {
         // Truncating first removes any older, longer file content that would otherwise remain
         // after the new data.
         file.setLength(0L);
         // WAV header for 16 kHz mono 16-bit PCM; the size fields are filled in at the end
         file.writeBytes("RIFF");
         file.writeInt(0);
         file.writeBytes("WAVE");
         file.writeBytes("fmt ");
         // RandomAccessFile writes big-endian, while WAV fields are little-endian, hence
         // reverseBytes. The byte rate 32000 is 16000 samples × 1 channel × 2 bytes, and the block
         // align 2 is 1 channel × 2 bytes.
         file.writeInt(Integer.reverseBytes(16));
         file.writeShort(Short.reverseBytes((short)1));
         file.writeShort(Short.reverseBytes((short)1));
         file.writeInt(Integer.reverseBytes(16000));
         file.writeInt(Integer.reverseBytes(32000));
         file.writeShort(Short.reverseBytes((short)2));
         file.writeShort(Short.reverseBytes((short)16));
         file.writeBytes("data");
         file.writeInt(0);
         int dataSize = 0;

         for(int i = 0; i < recordings.size(); ++i) {
            MainActivity.RecordingFile recording = recordings.get(i);
            File source = new File(recording.filePath);

            FileInputStream stream = null;
            try {
               stream = new FileInputStream(source);
            } catch (FileNotFoundException e) {
               e.printStackTrace();
            }

            // A fresh decoder is created per recording and destroyed after it, so decoder state
            // never carries from one file into the next. A file that cannot be opened still gets a
            // decoder created and destroyed.
            long decoder = Opus.decoder_create(16000, 1);
            if (stream != null) {
               while(true) {
                  // each frame is preceded by its 4-byte length
                  byte[] lengthBytes = new byte[4];

                  int read;
                  try {
                     read = stream.read(lengthBytes);
                  } catch (IOException e) {
                     e.printStackTrace();
                     read = -1;
                  }

                  // End of stream or a short length read ends this recording. Frames decoded so
                  // far stay in the output.
                  if (read == -1 || read != 4) {
                     break;
                  }

                  int length = PacketCodec.toInt(lengthBytes);
                  if (length < 0) {
                     break;
                  }

                  byte[] frame = new byte[length];

                  try {
                     read = stream.read(frame);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  if (read == -1 || read != length) {
                     break;
                  }

                  // the Opus payload starts after a 10-byte frame header
                  int samples = Opus.decoder_get_nb_samples(decoder, frame, 10, length - 10);
                  // Each 16-bit mono sample takes 2 bytes, so 320 samples give 640 bytes. Results
                  // of 0 or 1, or negative values, write nothing.
                  if (samples > 1) {
                     int pcmSize = samples * 2;
                     byte[] pcm = new byte[pcmSize];
                     Opus.decode(decoder, frame, 10, length - 10, pcm, 0, samples, 0);
                     file.write(pcm);
                     dataSize += pcmSize;
                  }
               }
               stream.close();
            }
            Opus.decoder_destroy(decoder);
         }

         // Offset 4 holds the RIFF size, which is the file length minus 8: with the 44-byte header
         // that is dataSize + 36, so 1920 data bytes store 1956. Offset 40 holds the data chunk
         // length.
         file.seek(4L);
         file.writeInt(Integer.reverseBytes(dataSize + 36));
         file.seek(40L);
         file.writeInt(Integer.reverseBytes(dataSize));
      } catch (Exception e) {
         // A failed export leaves no truncated file, and the user is told it failed.
         e.printStackTrace();
         // Try-with-resources closes the file before the catch block runs, so the delete acts on a
         // closed file.
         new File(this.outputPath).delete();
         this.activity.runOnUiThread(new ShowToastRunnable(this.activity));
      }

      this.activity.isExporting = false;
      this.activity.runOnUiThread(new WavFileExporter.OnExportFinished());
   }

   public WavFileExporter(MainActivity activity, int channelId, String outputPath) {
      this.activity = activity;
      this.channelId = channelId;
      this.outputPath = outputPath;
   }

   private class OnExportFinished implements Runnable {
      private OnExportFinished() {
      }

      @Override
      public void run() {
         // Runs on the UI thread after both success and failure, so the overlay never stays up
         // after an export.
         FrameLayout waitLayout = (FrameLayout)WavFileExporter.this.activity.findViewById(R.id.fl_page_open_channel_wait);
         if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
         }

      }
   }
}
