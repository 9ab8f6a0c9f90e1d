package app.ui;

import android.graphics.Bitmap;

import com.zensarel.MainActivity;

public class ShowBitmapRunnable implements Runnable {
    public final Bitmap bitmap;

    public final ChatImageHolder chatImageHolder;

    public ShowBitmapRunnable(ChatImageHolder chatImageHolder, Bitmap bitmap) {
        this.chatImageHolder = chatImageHolder;
        this.bitmap = bitmap;
    }

    public void run() {
        // Shows the preview through the activity held by the image holder.
        MainActivity.showChatPreview(this.chatImageHolder.activity, this.bitmap);
    }
}
