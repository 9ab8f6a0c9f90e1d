package app.ui;

import android.graphics.Bitmap;

import com.zensarel.MainActivity;

public class ShowBitmapRunnable implements Runnable {
    public final Bitmap bitmap;

    public final DecodeImageThread decoder;

    public ShowBitmapRunnable(DecodeImageThread decoder, Bitmap bitmap) {
        this.decoder = decoder;
        this.bitmap = bitmap;
    }

    public void run() {
        // Shows the preview through the activity held by the decoder.
        MainActivity.showChatPreview(this.decoder.activity, this.bitmap);
    }
}
