package unnamed;

import java.util.Vector;

/**
 * The long connection. Kind 3 requests go to AppState.statusLine and are answered with one
 * checksummed record each; kinds 0 and 1 go to AppState.serverAddress, kind 0 answered with one
 * brace frame, kind 1 with one channel record. The kind and protocol id of the request given to
 * connect hold for every send until the next connect. Sends are queued and written by the
 * connecting thread; a second thread reads replies. A TimeoutTimer runs from each connect or send
 * (but the heartbeat) to the next reply.
 */
public final class SocketManager implements Runnable, TimeoutListener {
    private static int requestCode = 0;
    // -1 while connecting, 0 when closed, 1 when connected
    public int connectState = 0;
    private SocketListener listener;
    private QuoteSocket socket = null;
    private TimeoutTimer timer = null;
    private Vector queue = new Vector();
    private int kind;
    private int protocolId;

    public SocketManager(SocketListener listener) {
        this.listener = listener;
    }

    // The code given with the last connectWithCode or sendDataWithCode.
    public static int getRequestCode() {
        return requestCode;
    }

    public final boolean isSocketAvailable() {
        return connectState == 1 && socket.isConnected();
    }

    public final int getQueueSize() {
        return queue.size();
    }

    public final void connect(Request request) {
        disconnect();
        kind = request.kind;
        protocolId = request.protocolId;
        connectState = -1;
        queue.removeAllElements();
        socket = new QuoteSocket();
        timer = new TimeoutTimer(this, 20);
        timer.start();
        timer.arm();
        new Thread(this).start();
    }

    public final void connectWithCode(Request request, int code) {
        requestCode = code;
        connect(request);
    }

    public final void sendData(byte[] data) {
        queue.addElement(data);
    }

    public final void sendDataWithCode(byte[] data, int code) {
        requestCode = code;
        sendData(data);
    }

    public final void disconnect() {
        connectState = 0;
        queue.removeAllElements();
        if (timer != null) {
            timer.terminate();
        }
        if (socket != null) {
            socket.disconnect();
        }
    }

    public final void cancel() {
        if (connectState == -1) {
            listener.onError(this);
        } else {
            listener.onStateChanged(this);
        }
    }

    public final void run() {
        final QuoteSocket s = socket;
        final TimeoutTimer t = timer;
        final int k = kind;
        final int id = protocolId;
        try {
            if (k == 3) {
                s.connectToBackupServer();
            } else {
                s.connectToQuoteServer();
            }
        } catch (Exception e) {
            if (s == socket && connectState == -1) {
                connectState = 0;
                t.terminate();
                listener.onError(this);
            }
            return;
        }
        if (s != socket || connectState != -1) {
            s.disconnect();
            return;
        }
        connectState = 1;
        t.disarm();
        new Thread() {
            public void run() {
                while (s.isConnected()) {
                    try {
                        byte[] data = k == 0 ? s.receiveData() : s.readMessage();
                        if (data != null) {
                            t.disarm();
                            Response response = new Response();
                            if (k != 0) {
                                response.setType(id);
                            }
                            response.parseData(data);
                            listener.onResponse(response);
                        }
                    } catch (Exception e) {
                        s.disconnect();
                    }
                }
            }
        }.start();
        listener.onReady(this);
        while (s.isConnected()) {
            try {
                if (queue.size() > 0) {
                    byte[] data = (byte[]) queue.elementAt(0);
                    queue.removeElementAt(0);
                    // QuoteCanvas hands every reply to the page of its last request, so the
                    // heartbeat (a lone 2207, {9F 08 00 00 00 00}) waits for none.
                    if (data.length != 8 || data[1] != (byte) 0x9F) {
                        t.arm();
                    }
                    s.sendData(data, data.length);
                } else {
                    Thread.sleep(100L);
                }
            } catch (Exception e) {
                s.disconnect();
            }
        }
    }
}
