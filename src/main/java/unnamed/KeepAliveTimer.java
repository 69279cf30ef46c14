/*
 * Runs a background loop through the shared instance that sends an empty request tagged 2 after 30
 * seconds without a reset. update starts the thread once and resets the timer, resetTimer only
 * resets it, and stop ends the loop after its current one-second sleep. Replies are read but not
 * acted on.
 */
package unnamed;

public final class KeepAliveTimer extends BasePage implements Runnable {

    public static KeepAliveTimer getInstance() {
        return instance;
    }

    public KeepAliveTimer() {
        super(4000);
        running = false;
        setHidden(false);
    }

    public final void run() {
        while (running) {
            // Checked once a second, so a send happens between 30 and about 31 seconds after the
            // last reset.
            if (System.currentTimeMillis() - lastRefreshTime >= 30000L) {
                int i;
                // only send the keep-alive while a page in the 3000..3088 range is shown
                if (AppState.frame != 1 || (i = navigator.getCurrentScreen().getId()) >= 3000 && i <= 3088) {
                    new TableDocument("");
                    RecordFile aif[] = {
                            new RecordFile(TableDocument.emptyBytes())
                    };
                    sendRequestWithCode(new Request(aif, 21000, id), 2);
                }
                lastRefreshTime = System.currentTimeMillis();
            }
            try {
                Thread.sleep(1000L);
            } catch (Throwable throwable) {
            }
        }
    }

    public final void onResponse(Response response) {
        RecordFile aif[] = response.getSections();
        if (aif == null) {
            return;
        }
        RecordFile recordfile = aif[0];
        TableDocument doc = TableDocument.fromBytes(recordfile.getPayload());
        if (!doc.isOk())
            return;
    }

    public final void stop() {
        running = false;
    }

    /**
     * synchronized so two concurrent calls cannot both see running as false and start two threads.
     */
    public final synchronized void update() {
        lastRefreshTime = System.currentTimeMillis();
        if (!running) {
            running = true;
            (new Thread(this)).start();
        }
    }

    public final void resetTimer() {
        lastRefreshTime = System.currentTimeMillis();
    }

    private static KeepAliveTimer instance = new KeepAliveTimer();
    /**
     * volatile so a stop call from another thread is seen by the loop.
     */
    private volatile boolean running;
    private long lastRefreshTime;

}
