/*
 * Shows the listener count on the open-channel page. Both count text views are cleared first. For
 * a count above zero they then get the number and the listen icon is chosen by theme; for zero or
 * less the icon is cleared.
 */
package com.zensarel;

import android.widget.ImageView;
import android.widget.TextView;

public class UpdateListenCountRunnable implements Runnable {
	
	private final MainActivity activity;
	private final int count;
	
	public UpdateListenCountRunnable(MainActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
        ImageView listen_indicator = (ImageView) activity.findViewById(R.id.imageView_page_open_channel_current_channel_count_listen);
        TextView listen_count = (TextView) activity.findViewById(R.id.textView_current_channel_count_listen);
        TextView listener_info = (TextView) activity.findViewById(R.id.textView_page_open_channel_list_users_info);
        
        // findViewById returns null when the page is not in the current layout, and then the texts
        // are left alone. listener_info is written under the same check as listen_count.
        if (listen_count != null) {
            listen_count.setText("");
            listener_info.setText("");
        }
        
        if (listen_indicator != null) {
            if (count > 0) {
            	if (listen_count != null) {
            		listen_count.setText(String.valueOf(count));
            		listener_info.setText(String.valueOf(count));
            	}
            	
            	// Theme 1 always gets the plain icon. Any other theme gets it only when it is not
            	// 2 and invertColors is off, so theme 0 with inverted colors, or theme 2, gets
            	// listen_black.
            	if (activity.themeIndex == 1) {
                    listen_indicator.setImageResource(R.drawable.listen);
                } else if (activity.themeIndex != 2 && !activity.invertColors) {
                    listen_indicator.setImageResource(R.drawable.listen);
                } else {
                    listen_indicator.setImageResource(R.drawable.listen_black);
                }
            } else {
            	// Resource id 0 clears the image.
            	listen_indicator.setImageResource(0);
            }
        }

	}

}
