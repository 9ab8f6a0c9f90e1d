/*
 * A no-op completion listener for Void tasks; the activity passed to the constructor is not
 * stored.
 */
package app.ui;

import app.tasks.OnCompleteListener;
import app.tasks.Task;

import com.zensarel.MainActivity;

public class EmptyTaskCompleteListener implements OnCompleteListener<Void> {
    public EmptyTaskCompleteListener(MainActivity activity) {
    }

    @Override
    public void onComplete(Task<Void> task) {
    }
}
