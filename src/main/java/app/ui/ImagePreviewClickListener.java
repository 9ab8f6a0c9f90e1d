/*
 * Click handler that opens a full-size preview: it copies the clicked image's bitmap into the
 * zoomable view inside the preview overlay, then shows the overlay.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zensarel.MainActivity;
import com.zensarel.R;
import com.zensarel.ZoomableImageView;

public class ImagePreviewClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ImagePreviewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        FrameLayout previewFrameLayout = (FrameLayout) this.activity.findViewById(R.id.fl_page_open_channel_chat_list_img_preview);
        // If the overlay is absent from the current layout, the click is ignored before any cast.
        if (previewFrameLayout == null)
            return;

        ImageView previewImageView = (ImageView) view;
        ZoomableImageView modalImageView = (ZoomableImageView) this.activity.findViewById(R.id.imageView_fl_page_open_channel_chat_list_img_preview);
        // The clicked view must be an ImageView whose drawable is a BitmapDrawable, or the casts
        // fail.
        modalImageView.setImageBitmap(((BitmapDrawable) previewImageView.getDrawable()).getBitmap());
        previewFrameLayout.setVisibility(View.VISIBLE);
    }
}
