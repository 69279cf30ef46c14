/*
 * Sends one request through RequestQueue over HTTP and through a SocketManager connection. It
 * checks that a reply carrying packet 2963 arrives each way and that each class reports the
 * request code it was given. Listener callbacks hand the response to received, which stores it in
 * a static field and wakes awaitReply. Both methods synchronize on the class object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** A quote request and its reply over HTTP (RequestQueue) and the long socket (SocketManager). */
public class TransportTest {
    /**
     * Set by received and cleared by awaitReply, so one test's reply cannot be taken as the next
     * test's.
     */
    private static Response reply;

    @BeforeClass
    public static void program() throws Exception {
        Phone.start();
        Phone.await(1001);
    }

    private static Request serverTime() {
        // Builds a fresh request on every call, so the two tests share no request object.
        return new Request(new PacketWriter(2963), 100);
    }

    private static synchronized Response awaitReply() throws InterruptedException {
        // Waits at most 100 times for 100 ms each. Waiting releases the class lock so received can
        // set reply. On timeout the method returns null, which the assertNotNull calls then
        // report.
        for (int i = 0; i < 100 && reply == null; i++) {
            TransportTest.class.wait(100);
        }
        Response r = reply;
        reply = null;
        return r;
    }

    private static synchronized void received(Response r) {
        reply = r;
        TransportTest.class.notifyAll();
    }

    @Test
    public void httpQueueDeliversTheReplyAndKeepsItsCode() throws Exception {
        RequestQueue queue = new RequestQueue(new ResponseListener() {
            public void onResponse(Response r) { received(r); }
            public void onError(Exception e) { }
        });
        queue.enqueueWithCode(serverTime(), 7);
        Response r = awaitReply();
        assertNotNull("reply over HTTP", r);
        assertNotNull("server time packet", r.getValue(2963));
        assertEquals(7, RequestQueue.getRequestCode());
    }

    @Test
    public void longSocketSendsOnReadyAndDeliversTheReply() throws Exception {
        final Request request = serverTime();
        SocketManager socket = new SocketManager(new SocketListener() {
            // The payload is sent only after onReady reports the connection usable.
            public void onReady(SocketManager conn) { conn.sendData(request.getPayload()); }
            public void onError(SocketManager conn) { }
            public void onStateChanged(SocketManager conn) { }
            public void onResponse(Response r) { received(r); }
            public void onError(Exception e) { }
        });
        socket.connectWithCode(request, 4);
        Response r = awaitReply();
        // Disconnecting before the assertions means the socket is closed even when one of them
        // fails.
        socket.disconnect();
        assertNotNull("reply over the socket", r);
        assertNotNull("server time packet", r.getValue(2963));
        assertEquals(4, SocketManager.getRequestCode());
    }
}
