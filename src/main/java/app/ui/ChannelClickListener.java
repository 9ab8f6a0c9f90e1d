/*
 * Click handler for channel entries: it copies the clicked view's tag into the search-info label
 * and then makes the search-info panel visible.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ChannelClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ChannelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String or null, because any other tag type makes this cast throw
        // ClassCastException.
        String clickItem = (String) v.getTag();
        TextView tvOutCh = (TextView) activity.findViewById(R.id.textView_page_search_info_channel);
        if (tvOutCh != null) {
            tvOutCh.setText(clickItem);
        }
        FrameLayout flInfoCh = (FrameLayout) activity.findViewById(R.id.fl_page_search_info_channel);
        if (flInfoCh != null) {
            flInfoCh.setVisibility(View.VISIBLE);
        }
    }
}
