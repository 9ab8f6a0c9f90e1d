/*
 * Runnable that sets a fixed text on a TextView, ignoring the activity argument; String.valueOf
 * shows a null text as "null".
 */
package app.ui;

import android.widget.TextView;

import com.zensarel.MainActivity;

public class SetTextTask implements Runnable {
    public final TextView view;
    public final String text;

    public SetTextTask(MainActivity activity, TextView view, String text) {
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        view.setText(String.valueOf(text));
    }
}
