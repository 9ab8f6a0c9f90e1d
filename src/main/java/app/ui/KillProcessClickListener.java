/*
 * Click handler that ends the app by killing its own process; the constructor argument is ignored.
 */
package app.ui;

import android.os.Process;
import android.view.View;

import com.zensarel.MainActivity;

public class KillProcessClickListener implements View.OnClickListener {
    public KillProcessClickListener(MainActivity a) {
    }

    @Override
    public void onClick(View v) {
        Process.killProcess(Process.myPid());
    }
}
