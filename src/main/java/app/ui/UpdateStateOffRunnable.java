/*
 * Runnable that calls resetChannelState with false, whereas AudioFocusListener passes true when a
 * call mutes the sound.
 */
package app.ui;

import com.zensarel.MainActivity;

public class UpdateStateOffRunnable implements Runnable {
  public final MainActivity activity;

  public UpdateStateOffRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    this.activity.resetChannelState(false);
  }
}
