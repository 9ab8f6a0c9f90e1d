/*
 * Puts the txt26 string into the nickname page's error view and hides its wait overlay.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class NicknameErrorReset implements Runnable {
	public final MainActivity activity;

	public NicknameErrorReset(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void run() {
		// The null checks let this run harmlessly when the nickname page's views are not in the
		// current layout.
		TextView view = (TextView) activity.findViewById(R.id.tv_page_set_nikname_error_form);
		if (view != null) {
			view.setText(activity.getString(R.string.txt26));
		}

		FrameLayout waitLayout = (FrameLayout) activity.findViewById(R.id.fl_page_set_nikname_wait);
		if (waitLayout != null) {
			waitLayout.setVisibility(View.GONE);
		}
	}
}
