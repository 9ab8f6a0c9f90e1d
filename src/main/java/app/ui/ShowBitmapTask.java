/*
 * Carries a bitmap from a LoadImageThread to MainActivity.showChatPreview; loader.activity is read
 * when the task runs, not when it is built.
 */
package app.ui;

import android.graphics.Bitmap;

import com.zensarel.MainActivity;

/**
 * Passes the bitmap and the loader's activity to MainActivity.showChatPreview.
 */
public class ShowBitmapTask implements Runnable {
    public final Bitmap bitmap;
    public final LoadImageThread loader;

    public ShowBitmapTask(LoadImageThread loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainActivity.showChatPreview(loader.activity, bitmap);
    }
}
