/*
 * Handles clicks on rows built by ChannelListBuilder by reading the row's tag as the split field
 * array.
 */
package app.ui;

import android.view.View;

import com.zensarel.MainActivity;

public class ChannelRowClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ChannelRowClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a String[], or the cast throws ClassCastException.
        String[] channelInfo = (String[]) view.getTag();
        // The parsed channel id is not used any further.
        Integer.parseInt(channelInfo[0]);
    }
}
