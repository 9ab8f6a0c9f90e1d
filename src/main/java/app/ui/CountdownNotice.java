/*
 * Counts down ten seconds while page 16 is shown, updating the notice timer label about once a
 * second. It then opens the main page only if page 16 is still current.
 */
package app.ui;

import android.widget.TextView;

import com.zensarel.MainActivity;
import com.zensarel.R;

// Обратный отчет до показа основного окна
public class CountdownNotice implements Runnable {
    public final MainActivity activity;

    public CountdownNotice(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long futTs = System.currentTimeMillis() + (10 * 1000);
        // The loop ends after 10 s or as soon as currentPage leaves 16. It blocks in sleep, so it
        // must run off the UI thread.
        while ((futTs - System.currentTimeMillis() > 0) &&  activity.currentPage == 16) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Integer division truncates: about 8998 ms left after the first second shows as 8,
            // and a slightly negative value at the end shows as 0.
            long remaining = futTs - System.currentTimeMillis();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tvTimer = (TextView) activity.findViewById(R.id.textView_page_open_channel_notice_timer);
                    if (tvTimer != null) {
                        String notice = activity.getString(R.string.txt58);
                        String second = activity.getString(R.string.txt19);
                        String output = new StringBuilder().append(notice).append(" ").toString();
                        output = new StringBuilder().append(output).append(String.valueOf(remaining / 1000)).append(" ").toString();
                        output = new StringBuilder().append(output).append(second).toString();
                        tvTimer.setText(output);
                    }
                }
            });
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is rechecked on the UI thread, so leaving page 16 during the countdown
                // skips the switch.
                if (activity.currentPage == 16) {
                    activity.showMainPage();
                }
            }
        });
    }
}
