/*
 * After the DelayedTask wait, downloads the selected user's avatar and shows it in the user menu
 * avatar view. The URL is looked up in avatarUrlsById by selectedUserId when the wait ends. A null
 * bitmap means no update. The image is set on the UI thread, and a missing view is skipped.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.chat.AppUtils;
import app.chat.DelayedTask;
import com.zensarel.MainActivity;
import com.zensarel.R;

public class UserAvatarUpdater extends DelayedTask {
    public final MainActivity activity;

    public UserAvatarUpdater(MainActivity activity, long delay) {
        super(delay);
        this.activity = activity;
    }

    @Override
    public void onWaitFinished() {
        Bitmap bitmap = AppUtils.downloadBitmap(activity.avatarUrlsById.get(activity.selectedUserId));
        if (bitmap != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ImageView imageView = (ImageView) activity.findViewById(R.id.iv_page_oppened_channel_user_menu_avatar);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.invalidate();
                    }
                }
            });
        }
    }
}
