/*
 * Watchdog thread for a TimeoutListener: callers arm it before a blocking operation and disarm it
 * afterwards, and terminate ends the thread.
 */
package unnamed;

/**
 * Polls every 100 ms. Once armed for longer than timeoutMillis, it calls cancel once and
 * disarms, so detection can lag by up to 100 ms.
 */
public final class TimeoutTimer extends Thread {

    private long timeoutMillis;
    private TimeoutListener target;
    private long armedAt;
    private boolean running = false;
    private boolean armed = false;
    private boolean finished = false;

    public TimeoutTimer(TimeoutListener target, int timeoutSeconds) {
        this.timeoutMillis = timeoutSeconds * 1000;
        this.target = target;
        this.armed = false;
    }

    public final void run() {
        running = true;
        while (running) {
            if (armed) {
                long elapsed = System.currentTimeMillis() - armedAt;
                if (elapsed <= timeoutMillis) {
                    try { sleep(100L); } catch (InterruptedException e) { running = false; }
                } else {
                    // cancel runs on this thread, so any listener callbacks it triggers run here
                    // too.
                    target.cancel();
                    armed = false;
                }
            } else {
                try { sleep(100L); } catch (Exception e) { e.printStackTrace(); running = false; }
            }
        }
    }

    public final void arm() {
        // Arming an already armed timer keeps the original start time, so repeated calls never
        // extend the deadline.
        if (!armed) {
            armedAt = System.currentTimeMillis();
            armed = true;
        }
    }

    public final void disarm() {
        armed = false;
    }

    public final void terminate() {
        // The loop notices running is false after at most one more 100 ms sleep.
        running = false;
        armed = false;
        synchronized (this) { notifyAll(); }
    }
}
