/*
 * Sleeps delayMillis on a thread named WaitThread, then calls onWaitFinished, whose base body
 * throws NullPointerException unless a subclass overrides it.
 */
package app.chat;

public class DelayedTask extends Thread {
    public long delayMillis = 0L;

    public DelayedTask(long delay) {
        super("WaitThread");
        this.delayMillis = delay;
    }

    // Called once the delay has passed; subclasses override it.
    public void onWaitFinished() {
        throw null;
    }

    @Override
    public void run() {
        try {
            sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        onWaitFinished();
    }
}
