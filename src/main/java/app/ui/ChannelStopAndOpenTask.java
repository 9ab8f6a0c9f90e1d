/*
 * Switches the channel view to a new speaker. It resets channel state and opens a record file if
 * recording is on. It sets isBusy2 while a timer thread exists, then clears whichever waveform or
 * visualizer view is visible along with the connect indicator text. Last, it shows the speaker's
 * name from userNamesById, or else the trimmed nickname from prefs.
 */
package app.ui;

import android.view.SurfaceView;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class ChannelStopAndOpenTask implements Runnable {

    public final MainActivity activity;
    public final int channelId;
    public final int speakerId;

    public ChannelStopAndOpenTask(MainActivity activity, int channelId, int speakerId) {
        this.activity = activity;
        this.channelId = channelId;
        this.speakerId = speakerId;
    }

    @Override
    public void run() {
        // The reset runs before any record file opens, so the new recording starts from a cleared
        // state.
        activity.resetChannelState(false);

        // Both values reach openRecordFile only when recording is enabled. speakerId is also the
        // key for the name shown at the end.
        if (activity.settings.recordEnabled) {
            activity.openRecordFile(channelId, speakerId);
        }

        if (activity.timerThread != null) {
            activity.isBusy2 = true;
        }

        TextView indicator = (TextView) activity.findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        // Without the indicator view the method returns here, so the visualizers are not cleared
        // and no speaker name is shown.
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

        if (activity.userNamesById.get(speakerId) != null) {
            activity.showSpeaker(activity.userNamesById.get(speakerId));
        } else {
            String nickname = activity.prefs.getNickname(speakerId);
            // A blank nickname shows nothing, so the earlier name stays.
            if (nickname.trim().length() > 0) {
                activity.showSpeaker(nickname.trim());
            }
        }
    }
}
