/*
 * Shows the current speaker on both speaker rows of the open-channel page, setting the two nick
 * texts and switching the two speak indicators on or off. speaker must not be null, since its
 * length is read.
 */
package com.zensarel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateSpeakerRunnable implements Runnable {

	private final MainActivity activity;
	private final String speaker;

	public UpdateSpeakerRunnable(MainActivity activity, String speaker) {
		this.activity = activity;
		this.speaker = speaker;
	}

	@Override
	public void run() {
		ImageView speak_indicator = (ImageView) activity.findViewById(R.id.imageView_page_open_channel_speak_indicator);
		TextView speak_nick = (TextView) activity.findViewById(R.id.textView_current_speak_nick);

		ImageView speak_indicator_2 = (ImageView) activity.findViewById(R.id.imageView_page_open_channel_speak_indicator_2);
		TextView speak_nick_2 = (TextView) activity.findViewById(R.id.textView_current_speak_nick_2);

		if (speak_nick != null) {
			speak_nick.setText(speaker);
			// The second nick's visibility follows the raw length, while the indicators below use
			// the trimmed length. A speaker of "  " therefore shows a visible blank nick with no
			// indicator.
			if(speaker.length() == 0) {
				speak_nick_2.setVisibility(View.INVISIBLE);
			} else {
				speak_nick_2.setVisibility(View.VISIBLE);
				speak_nick_2.setText(speaker);
			}
		}

		if (speak_indicator != null) {

			if(speaker.trim().length() > 0) {
				speak_indicator.setImageResource(R.drawable.speak);
				speak_indicator_2.setVisibility(View.VISIBLE);
				speak_indicator_2.setImageResource(R.drawable.speak);
			} else {
				// Resource 0 clears the first indicator, while the second indicator is hidden
				// instead.
				speak_indicator.setImageResource(0);
				speak_indicator_2.setVisibility(View.INVISIBLE);
			}
		}

	}

}
