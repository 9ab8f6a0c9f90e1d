package app.ui;

import android.graphics.Bitmap;

import com.zensarel.MainActivity;

/**
 * Passes the bitmap and the holder's activity to MainActivity.showChatPreview.
 */
public class ShowBitmapTask implements Runnable {
    public final Bitmap bitmap;
    public final ActivityHolder holder;

    public ShowBitmapTask(ActivityHolder holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainActivity.showChatPreview(holder.activity, bitmap);
    }
}
