/*
 * Stand-in for the phone's SMS device. MicroEmulator's Connector opens "sms://NUMBER" through this
 * class (org.microemu.cldc.<scheme>.Connection). A sent text goes to the operator's gateway, which
 * here is the stand-in server of stubs/: an HTTP POST to http://HOST:PORT/sms with the receiving
 * number and the sender's number as parameters and the text as the body. HOST:PORT is the system
 * property sms.gateway (default 127.0.0.1:8100); the phone's own number is sms.sender.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.number = name.substring(name.indexOf("://") + 3);
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String gateway = System.getProperty("sms.gateway", "127.0.0.1:8100");
        String sender = System.getProperty("sms.sender", "13800000000");
        URL url = new URL("http://" + gateway + "/sms?to=" + URLEncoder.encode(number, "UTF-8")
                + "&from=" + URLEncoder.encode(sender, "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        OutputStream out = http.getOutputStream();
        out.write(((TextMessage) message).getPayloadText().getBytes("UTF-8"));
        out.close();
        int status = http.getResponseCode();
        http.disconnect();
        if (status != 200) {
            throw new IOException("SMS not delivered: " + status);
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text = "";

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
