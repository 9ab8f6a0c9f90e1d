/*
 * Clears the speaker display and the connect indicator. An UpdateSpeakerRunnable with an empty
 * name resets the speaker. Then, if the indicator exists, each visible waveform or visualizer view
 * is cleared together with the indicator text.
 */
package app.ui;

import android.view.SurfaceView;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;
import com.zensarel.UpdateSpeakerRunnable;

public class ConnectIndicatorResetTask implements Runnable {

    public final MainActivity activity;

    public ConnectIndicatorResetTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // On the UI thread, runOnUiThread runs this at once, before the steps below.
        activity.runOnUiThread(new UpdateSpeakerRunnable(activity, ""));

        TextView indicator = (TextView) activity.findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        if (indicator == null) {
            return;
        }

        if (activity.waveformView != null && activity.waveformView.getVisibility() == SurfaceView.VISIBLE) {
            activity.waveformView.clear();
            indicator.setText("");
        }

        if (activity.soundVisualizerView != null && activity.soundVisualizerView.getVisibility() == SurfaceView.VISIBLE) {
            activity.soundVisualizerView.clear();
            indicator.setText("");
        }
    }
}
