/*
 * Background decode step for a tapped chat image. showChatHistory starts it with the image's
 * stored bytes, and only the UI-thread hand-off touches views.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zensarel.MainActivity;

/**
 * Decodes a stored chat image (the img column of MessageDb's messages) on its own thread, then
 * shows it in the chat preview through ShowBitmapRunnable on the UI thread. Data that doesn't
 * decode shows nothing.
 */
public class DecodeImageThread extends Thread {
    public final MainActivity activity;
    public final byte[] imageData;

    public DecodeImageThread(MainActivity activity, byte[] imageData) {
        super("DecodeImageThread");
        this.activity = activity;
        this.imageData = imageData;
    }

    @Override
    public void run() {
        // The null test comes first because imageData.length would throw on a null array.
        // decodeByteArray itself returns null for bytes it cannot read.
        Bitmap bitmap = imageData == null ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            activity.runOnUiThread(new ShowBitmapRunnable(this, bitmap));
        }
    }
}
