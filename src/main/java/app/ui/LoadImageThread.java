/*
 * Fallback for a tapped chat image with no stored bytes: showChatHistory starts it with the row's
 * url. AppUtils.downloadBitmap runs here, off the UI thread.
 */
package app.ui;

import android.graphics.Bitmap;

import app.chat.AppUtils;
import com.zensarel.MainActivity;

/**
 * Downloads a chat image on its own thread, then shows it in the chat preview through
 * ShowBitmapTask on the UI thread. A failed download shows nothing.
 */
public class LoadImageThread extends Thread {
    public final MainActivity activity;
    public final String imageUrl;

    public LoadImageThread(MainActivity activity, String imageUrl) {
        super("LoadImageThread");
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        Bitmap bitmap = AppUtils.downloadBitmap(imageUrl);
        if (bitmap != null) {
            activity.runOnUiThread(new ShowBitmapTask(this, bitmap));
        }
    }
}
