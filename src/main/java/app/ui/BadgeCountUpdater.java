package app.ui;

import android.widget.TextView;

import com.zensarel.MainActivity;

public class BadgeCountUpdater implements Runnable {
    public final MainActivity activity;
    public final int badgeCount;
    public final int index;

    public BadgeCountUpdater(MainActivity activity, int badgeCount, int index) {
        this.activity = activity;
        this.badgeCount = badgeCount;
        this.index = index;
    }

    @Override
    public void run() {
        // Zero or negative counts clear the badge text. index must be a valid position in
        // unreadBadges.
        if (badgeCount > 0) {
            ((TextView) activity.unreadBadges.get(index)).setText(String.valueOf(badgeCount));
        } else {
            ((TextView) activity.unreadBadges.get(index)).setText("");
        }
    }
}
