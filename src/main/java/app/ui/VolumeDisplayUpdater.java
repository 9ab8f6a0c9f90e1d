/*
 * Moves the channel volume seek bar to activity.getVolumePercent and writes the bar's value with a
 * percent sign into the label.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

public class VolumeDisplayUpdater implements Runnable {
    public final MainActivity activity;

    public VolumeDisplayUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_page_open_channel_volume);
        if (seekBar != null) {
            seekBar.setProgress(activity.getVolumePercent());
            TextView volumeText = (TextView) activity.findViewById(R.id.tv_page_open_channel_volume_value);
            // The label reads the progress back from the bar, so it shows the clamped value; for
            // example, a percent above the bar's max shows that max.
            volumeText.setText(String.valueOf(seekBar.getProgress()) + "%");
        }
    }
}
