/*
 * Sends one request at a time over a MIDP HttpConnection and builds a Response from the reply.
 * send stores the request in a field and picks a setup method by the request's kind. That method
 * opens the connection, writes any body and opens the input stream. send then reads the reply: for
 * kinds 1 and 3 by the length the connection reported, and for the others to end of stream after
 * checking the status code. The connection, both streams and the current request last only for one
 * send, and its finally block closes and clears them; a cookie captured from a kind-2 reply is
 * kept across sends.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class HttpClient {

    private HttpConnection connection = null;
    private SocketConnection socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private Request request = null;
    /**
     * The last non-empty cookie from a kind-2 reply; it is only ever replaced, never cleared, and
     * handleKind2 sends it on later requests.
     */
    private String cookie = null;
    /**
     * Set by each constructor call, so getInstance returns the most recently created client, or
     * null before any exists.
     */
    private static HttpClient instance;
    private long startTime = 0L;
    /**
     * Set by handleKind1 and handleKind3 from getLength; readBody reads to end of stream when it
     * is zero or the -1 an HttpConnection reports for an unknown length.
     */
    private int expectedLength = 0;
    private int mode = 0;

    public HttpClient() {
        instance = this;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Returns null for a null request or when any step throws an Exception, which is logged rather
     * than passed on. The handlers read this.request rather than their argument, so the field is
     * set before dispatch, and finally clears it again.
     */
    public final Response send(Request reqMsg) {
        if (reqMsg == null) return null;
        try {
            AppState.frameTime = 0;
            AppState.bytesReceived = 0;
            request = reqMsg;
            Response response = new Response();
            switch (reqMsg.kind) {
                case 0:
                    handleKind0(reqMsg);
                    break;
                case 1:
                    handleKind1(reqMsg);
                    break;
                case 2:
                    handleKind2(reqMsg);
                    break;
                case 3:
                    handleKind3(reqMsg);
                    break;
                default: break;
            }
            byte[] data;
            // Kinds 1 and 3 skip the status code and headers and read the body with readBody.
            if (reqMsg.kind == 3 || reqMsg.kind == 1) {
                response.setType(reqMsg.protocolId);
                data = readBody();
            } else {
                response.resultCode = connection.getResponseCode();
                // A 301 or 302 reply returns at once with the redirect target in errorMessage and
                // no parsed body; the finally block still closes the connection.
                if (response.resultCode == HttpConnection.HTTP_MOVED_TEMP || response.resultCode == HttpConnection.HTTP_MOVED_PERM) {
                    String loc = connection.getHeaderField("Location");
                    if (loc != null && loc.startsWith("/")) {
                        if (loc.startsWith("/")) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("http://");
                            sb.append(connection.getHost());
                            sb.append(':');
                            sb.append(connection.getPort());
                            sb.append(loc);
                            loc = sb.toString();
                        }
                    }
                    response.errorMessage = loc;
                    response.setType(reqMsg.protocolId);
                    return response;
                }
                String lenStr = connection.getHeaderField("content-length");
                Log.log("content-length = " + lenStr);
                // parsed only to reject a malformed header
                if (lenStr != null) Integer.parseInt(lenStr);
                // Only kind 2 captures cookies. A non-empty Cookie header overrides a non-empty
                // set-cookie header, and missing or empty headers keep the previous value.
                if (reqMsg.kind == 2) {
                    String cook = connection.getHeaderField("set-cookie");
                    if (cook != null && cook.length() > 0) cookie = cook;
                    cook = connection.getHeaderField("Cookie");
                    if (cook != null && cook.length() > 0) cookie = cook;
                }
                response.info = request.address;
                response.setType(reqMsg.protocolId);
                data = readAll();
            }
            response.parseData(data);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // close also runs in finally; that second call finds every field null and does
            // nothing.
            close();
            return null;
        } finally {
            close();
            request = null;
        }
    }

    /**
     * Opens the kind-0 connection to AppState.serverAddress and sends the payload as an
     * octet-stream POST. When AppState.frame is 2 or 4 it connects to a fixed address and passes
     * the server address in X-Online-Host; any other value connects to the server directly. An
     * already open connection is reused as it is.
     */
    private void handleKind0(Request request) throws IOException {
        Log.log("Globe.serHangIP = " + AppState.serverAddress);
        if (AppState.frame == 2) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.serverAddress);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else if (AppState.frame == 4) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.serverAddress);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://" + AppState.serverAddress, Connector.READ_WRITE, true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestMethod(HttpConnection.POST);
            }
        }
        byte[] data;
        // Content-Length is set before openOutputStream because a MIDP connection ignores request
        // property changes once the output stream is open; with no payload no body is written.
        if ((data = this.request.getPayload()) != null) {
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            outputStream = connection.openOutputStream();
            outputStream.write(data);
        }
        Log.log("send length = " + (data == null ? 0 : data.length));
        // Opening the input stream moves the connection to its connected state, sending the
        // request, so send can then read the status and headers.
        inputStream = connection.openInputStream();
    }

    /**
     * Uses the same connection setup as handleKind0, but also appends timestamped progress lines
     * to AppState.lastMessage and records the reply length for readBody before opening the input
     * stream.
     */
    private void handleKind1(Request request) throws IOException {
        if (AppState.frame == 2) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.serverAddress);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else if (AppState.frame == 4) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.serverAddress);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://" + AppState.serverAddress, Connector.READ_WRITE, true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestMethod(HttpConnection.POST);
            }
        }
        AppState.lastMessage = AppState.lastMessage + AppState.serverAddress + "\n";
        AppState.lastMessage = AppState.lastMessage + "http connet ok ! Time = " + System.currentTimeMillis() + "\n";
        if (this.request.getPayload() != null) {
            connection.setRequestProperty("Content-Length", String.valueOf(this.request.getPayload().length));
            outputStream = connection.openOutputStream();
            outputStream.write(this.request.getPayload());
            new StringBuffer().append("").append(this.request.getPayload().length).toString();
        }
        AppState.lastMessage = AppState.lastMessage + "http send ok ! length = " + this.request.getPayload().length + " Time = " + System.currentTimeMillis() + "\n";
        // getLength also moves the connection to its connected state, so the request is sent here.
        expectedLength = (int) connection.getLength();
        new StringBuffer().append("").append(expectedLength).toString();
        inputStream = connection.openInputStream();
    }

    /**
     * Closes any earlier connection, then opens one for the full URL in request.address. It POSTs
     * request.data as a form body, or sends an empty POST. For frames 2 and 4 the host part goes
     * into X-Online-Host and only the path is appended to a fixed address.
     */
    private void handleKind2(Request request) throws IOException {
        String HostName;
        if (AppState.frame == 2) {
            close();
            String addr = this.request.address;
            String host = addr.substring("http://".length());
            int pathIndex = host.indexOf("/") < 0 ? host.length() : host.indexOf("/");
            HostName = host.substring(0, pathIndex);
            String path = host.substring(pathIndex);
            connection = (HttpConnection) Connector.open("http://10.0.0.172:80" + path, Connector.READ_WRITE, true);
            connection.setRequestProperty("X-Online-Host", HostName);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
        } else if (AppState.frame == 4) {
            close();
            String addr = this.request.address;
            String host = addr.substring("http://".length());
            int pathIndex = host.indexOf("/") < 0 ? host.length() : host.indexOf("/");
            HostName = host.substring(0, pathIndex);
            String path = host.substring(pathIndex);
            connection = (HttpConnection) Connector.open("http://10.0.0.200:80" + path, Connector.READ_WRITE, true);
            connection.setRequestProperty("X-Online-Host", HostName);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
        } else {
            close();
            connection = (HttpConnection) Connector.open(this.request.address, Connector.READ_WRITE, true);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Accept", "text/vnd.sun.j2me.app-descriptor");
        }
        Log.log("url = " + this.request.address);
        if (cookie != null && cookie.length() > 0) {
            connection.setRequestProperty("set-cookie", cookie);
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setRequestMethod(HttpConnection.POST);
        // With no form data, an explicit zero Content-Length is sent and no output stream is
        // opened.
        if (this.request.data == null) {
            connection.setRequestProperty("Content-Length", "0");
            inputStream = connection.openInputStream();
        } else {
            // Replaces the text/xml Content-Type set above for the form body.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(this.request.data.length()));
            outputStream = connection.openOutputStream();
            outputStream.write(this.request.data.getBytes());
            inputStream = connection.openInputStream();
        }
    }

    /**
     * Works like handleKind1, but addressed by AppState.statusLine. Because it calls close first,
     * the null checks below always open a new connection. It clears AppState.frameTime again once
     * the input stream is open.
     */
    private void handleKind3(Request request) throws IOException {
        close();
        if (AppState.frame == 2) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.statusLine);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else if (AppState.frame == 4) {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", AppState.statusLine);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
                connection.setRequestMethod(HttpConnection.POST);
            }
        } else {
            if (connection == null) {
                connection = (HttpConnection) Connector.open("http://" + AppState.statusLine, Connector.READ_WRITE, true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestMethod(HttpConnection.POST);
            }
        }
        AppState.lastMessage = AppState.lastMessage + AppState.statusLine + "\n";
        AppState.lastMessage = AppState.lastMessage + "http connet ok ! Time = " + System.currentTimeMillis() + "\n";
        if (this.request.getPayload() != null) {
            connection.setRequestProperty("Content-Length", String.valueOf(this.request.getPayload().length));
            outputStream = connection.openOutputStream();
            outputStream.write(this.request.getPayload());
        }
        AppState.lastMessage = AppState.lastMessage + "http send ok ! length = " + this.request.getPayload().length + " Time = " + System.currentTimeMillis() + "\n";
        expectedLength = (int) connection.getLength();
        inputStream = connection.openInputStream();
        AppState.frameTime = 0;
    }

    /**
     * Reads to end of stream in 2048-byte chunks, adding each chunk's size to
     * AppState.bytesReceived. Returns null rather than throwing when there is no connection or
     * stream, or when a read fails.
     */
    private byte[] readAll() {
        try {
            byte[] result = null;
            if (connection == null || inputStream == null) return result;
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int chunkSize = 2048;
            byte[] buf = new byte[chunkSize];
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
                AppState.bytesReceived += len;
            }
            result = baos.toByteArray();
            baos.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closes the input stream, output stream and connection, each in its own try so one failure
     * does not stop the rest. Each field becomes null even when its close throws, so repeat calls
     * do nothing.
     */
    public final void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            inputStream = null;
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            outputStream = null;
        }
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
            connection = null;
        }
    }

    /**
     * With a positive expectedLength, each read asks for at most the bytes still missing: for 5000
     * bytes it requests 2048, 2048, then 904. If the stream ends early it throws an IOException
     * carrying the received and expected counts, which send turns into null. Otherwise it reads
     * single bytes until end of stream.
     */
    private byte[] readBody() throws IOException {
        byte[] data = null;
        if (expectedLength > 0) {
            ByteArrayOutputStream received = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[2048];
            int total = 0;
            while (total < expectedLength) {
                int read = inputStream.read(buf, 0, Math.min(buf.length, expectedLength - total));
                if (read == -1) break;
                received.write(buf, 0, read);
                total += read;
            }
            if (total != expectedLength) throw new IOException("\u6570\u636e\u672a\u6536\u5168: " + total + "/" + expectedLength);
            data = received.toByteArray();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            int b;
            while ((b = inputStream.read()) != -1) {
                baos.write(b);
            }
            data = baos.toByteArray();
        }
        return data;
    }
}
