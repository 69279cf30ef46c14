/*
 * Sends requests from a worker thread that polls every 200 ms, keeping at most the newest waiting
 * request. Each send runs under a TimeoutTimer. The state field (0 idle, 2 sending, 1 cancelled)
 * decides whether the listener hears about a failure.
 */
package unnamed;

import java.util.Vector;

public final class RequestQueue implements Runnable, TimeoutListener {

    private boolean running = false;
    private HttpClient client = null;
    private int timeoutSeconds;
    private int retryLimit;
    private ResponseListener listener = null;
    private TimeoutTimer timer = null;
    private Vector queue = new Vector();
    private volatile int state = 0;
    private static int requestCode = 0;

    public RequestQueue(ResponseListener listener) {
        this(20, 1, listener);
    }

    /**
     * Uses a 20-second timeout and one attempt, and starts the worker thread before returning.
     */
    private RequestQueue(int timeout, int retries, ResponseListener listener) {
        retryLimit = 1;
        timeoutSeconds = 20;
        this.listener = listener;
        running = true;
        client = new HttpClient();
        Thread t = new Thread(this);
        t.start();
    }

    public final void run() {
        while (running) {
            try {
                if (queue.size() > 0) {
                    Request req = null;
                    synchronized (queue) {
                        if (queue.size() > 0) {
                            req = (Request) queue.elementAt(0);
                            queue.removeElementAt(0);
                        }
                    }
                    Response result = sendWithRetry(req);
                    if (result != null) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }
                }
                Thread.sleep(200L);
            } catch (Exception e) {}
        }
    }

    /**
     * Reports only while a send is in progress (state 2): cancel reports before setting state 1,
     * and the final-attempt path before resetting to 0.
     */
    private void notifyError(Exception e) {
        if (listener == null) return;
        if (state != 2) return;
        try {
            listener.onError(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the TimeoutTimer thread. reset terminates the timer and closes the client's
     * connection while the send may still be running, and state 1 makes sendWithRetry's failure
     * path return null without a second report.
     */
    public final void cancel() {
        notifyError(new Exception("timeout"));
        state = 1;
        reset();
    }

    /**
     * Drops any waiting request; a request already being sent is unaffected.
     */
    public final void enqueue(Request req) {
        if (req == null) return;
        synchronized (queue) {
            if (queue.size() > 0) {
                queue.removeAllElements();
            }
            queue.addElement(req);
        }
    }

    /**
     * The timer is created on first use and reused; it is read into a local because reset,
     * possibly on the timer thread, can null the field.
     */
    private Response sendWithRetry(Request req) {
        Response result = null;
        int attempt = 1;
        while (attempt <= retryLimit) {
            try {
                if (timeoutSeconds > 0) {
                    TimeoutTimer t = timer;
                    if (t == null) {
                        timer = t = new TimeoutTimer(this, timeoutSeconds);
                        t.start();
                    }
                    t.arm();
                }
                state = 2;
                result = client.send(req);
                stopTimer();
                state = 0;
                return result;
            } catch (Exception e) {
                stopTimer();
                if (state == 1) {
                    state = 0;
                    return null;
                }
                // notifyError fires here because state is still 2.
                if (attempt >= retryLimit) {
                    reset();
                    notifyError(e);
                    state = 0;
                    return null;
                }
                state = 0;
                attempt++;
            }
        }
        return result;
    }

    public final void reset() {
        try {
            if (timeoutSeconds > 0) {
                TimeoutTimer t = timer;
                if (t != null) t.terminate();
            }
            timer = null;
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        if (timeoutSeconds <= 0) return;
        TimeoutTimer t = timer;
        if (t == null) return;
        t.disarm();
    }

    /**
     * Stores code even when req is null; otherwise this behaves like enqueue.
     */
    public final void enqueueWithCode(Request req, int code) {
        requestCode = code;
        if (req == null) return;
        synchronized (queue) {
            if (queue.size() > 0) {
                queue.removeAllElements();
            }
            queue.addElement(req);
        }
    }

    /**
     * Static, so this returns the code last stored by any queue.
     */
    public static int getRequestCode() {
        return requestCode;
    }
}
