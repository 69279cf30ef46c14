/*
 * Runs the main quote canvas. It forwards key and pointer events to the current BasePage, uses
 * paint as a frame tick for idle refresh and heartbeats, and routes outgoing requests. A request
 * goes over the long SocketManager connection when autoHeartbeat is on or frame is 1 (in
 * sendRequest only for kind 0). Otherwise it goes through the RequestQueue sender after any open
 * socket is closed. Replies and failures come back through the SocketListener and ResponseListener
 * callbacks and reach the screen whose id equals pendingIds[0], so the last send decides which
 * page gets them.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class QuoteCanvas extends ScreenStackCanvas implements SocketListener , ResponseListener {
    /**
     * Queue for requests not sent over the socket. initialize creates it and sendRequest recreates
     * it if null, but sendRequestAt uses it without that check.
     */
    public RequestQueue sender = null;
    public SocketManager connection = null;
    /**
     * {requestType, protocolId} of the latest request. Element 0 is the screen id that
     * activeTradeScreen looks up for replies. onError clears it, so no page gets replies until the
     * next send.
     */
    private int[] pendingIds = null;
    /**
     * Frames counted in paint since the last reply, error or screen switch. Reaching tickScale *
     * tickFrames calls quit.
     */
    private int idleTicks = 0;
    private Request lastRequest = null;
    /**
     * Requests for automatic refresh, keyed by the decimal string of requestType. quit looks them
     * up by the current screen id, so a request of type 1200 is re-sent only while screen 1200 is
     * current. A later request of the same type replaces the earlier one.
     */
    private Hashtable pendingRequests = new Hashtable();
    /**
     * Kind of the last request sent over the socket, or -1 before the first. A different kind
     * closes the connection, and the heartbeat runs only while this is 0.
     */
    private int lastType = -1;

    public QuoteCanvas(MIDlet midlet) {
        super(true, false, midlet);
        setFrameRate(AppState.tickScale);
    }

    public final void initialize() {
        sender = new RequestQueue(this);
    }

    public final Widget createInitialScreen() {
        return new StartupScreen();
    }

    public final void suspend() {
        super.suspend();
    }

    public final void resume() {
        super.resume();
    }

    /**
     * Returns the screen whose id is pendingIds[0]. It returns null when nothing is pending, no
     * such screen exists, or the screen is not a BasePage.
     */
    private BasePage activeTradeScreen() {
        if (pendingIds != null) {
            Widget form = findScreen(pendingIds[0]);
            if (form instanceof BasePage) {
                return (BasePage) form;
            }
        }
        return null;
    }

    public final void paint(Graphics g) {
        QuoteCanvas context = this;
        // 屏幕编号 3000-3088 时不做定时处理
        int code = 0;
        // Screens with getId from 3000 to 3088 neither count idle frames nor send heartbeats.
        if (( ScreenStackCanvas.getInstance().getCurrentScreen() == null)
                || (code = ScreenStackCanvas.getInstance().getCurrentScreen().getId()) < 3000
                || code > 3088) {
            // With tickScale 10 and tickFrames 15, quit fires on exactly the 150th counted frame.
            // The count keeps rising afterwards, so quit fires once until something resets
            // idleTicks.
            context.idleTicks++;
            if (context.idleTicks == AppState.tickScale * AppState.tickFrames) {
                context.quit();
            }
            // For small tickFrames the counter wraps. With tickFrames 5 the limit is 50 and the
            // wrap point 130, so quit repeats every 130 frames.
            if (AppState.tickFrames < 10) {
                if (context.idleTicks >= AppState.tickScale * 13) {
                    context.idleTicks = 0;
                }
            }
            // 长链接定时器
            if ((AppState.autoHeartbeat) || AppState.frame == 1) {
                if (context.connection != null && lastType == 0 && context.connection.isSocketAvailable()) {
                    // touchY and offsetX serve as time marks here. With tickScale 10, a heartbeat
                    // is due once touchY is more than 300 past the last mark.
                    if (AppState.touchY - AppState.offsetX > AppState.tickScale * 30) {
                        // 更新定时器
                        AppState.offsetX = AppState.touchY;
                        // Heartbeat packet 2207 with requestType 100. It is neither stored in
                        // lastRequest nor added to pendingRequests, and it is skipped while the
                        // connection still has queued data.
                        PacketWriter packet = new PacketWriter(2207);
                        Request request = new Request(packet);
                        request.requestType = 100;
                        if (context.connection.getQueueSize() == 0) {
                            Log.log("心跳包 length = " + request.getPayload().length);
                            context.connection.sendData(request.getPayload());
                        }
                    }
                }
            }
        }
        super.paint(g);
    }

    /**
     * The base handler runs first, then the current BasePage gets keyStates. Any Exception is
     * printed and swallowed.
     */
    protected final void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            if (current != null) {
                if (current instanceof BasePage) {
                    ((BasePage) current).handleKeyInput(keyStates);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void keyReleased(int keyCode) {
        try {

            if (current != null) {
                if (current instanceof BasePage) {
                    // The base keyReleased runs only when the current screen is a BasePage, so
                    // releases on other screens never reach it.
                    super.keyReleased(keyCode);
                    ((BasePage) current).handleSymbolInput(keyStates);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void keyRepeated(int keyCode) {
        try {
            super.keyRepeated(keyCode);
            if (current != null) {
                if (current instanceof BasePage) {
                    ((BasePage) current).handleKeyPress(keyStates);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void pointerPressed(int x, int y) {
        try {
            super.pointerPressed(x, y);
            if (current != null) {
                if (current instanceof BasePage) {
                    ((BasePage) current).handlePointerPress(x, y);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 键拖指后重画
        requestRedraw();
    }

    protected final void pointerReleased(int x, int y) {
        try {
            // On release, the page's handlePointerDrag runs before the base handler. Press maps to
            // handlePointerPress and drag to handlePointerRelease, each after the base handler.
            if (current != null) {
                if (current instanceof BasePage) {
                    ((BasePage) current).handlePointerDrag(x, y);
                }
            }
            super.pointerReleased(x, y);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 键拖指后重画
        requestRedraw();
    }

    protected final void pointerDragged(int x, int y) {
        try {
            super.pointerDragged(x, y);
            if (current != null) {
                if (current instanceof BasePage) {
                    ((BasePage) current).handlePointerRelease(x, y);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        requestRedraw();
    }

    /**
     * The idle count restarts only when the base class actually switched screens.
     */
    protected final boolean applyPendingScreen() {
        if (super.applyPendingScreen()) {
            refreshIndices();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-sends the request stored under the current screen's getId. A screen is refreshed
     * only if a request with that requestType went through addPending.
     */
    private void quit() {
        // quit skips screens 3000 to 3088, the same range that paint leaves uncounted.
        if (current.getId() >= 3000
                && current.getId() <= 3088) {
            return;
        }
        Request r = null;
        try {
            r = (Request) pendingRequests.get("" + current.getId());
        } catch (Exception e) {
        }
        // The page reloads first. Then sendRequest re-sends the stored request, which also points
        // pendingIds at it.
        if (r != null) {
            ((BasePage) current).reloadSubPage();
            // 强制刷新
            sendRequest(r);
        }
    }

    public final void addPending(Request r) {
        pendingRequests.put("" + r.requestType, r);
    }

    public final void removePending(Request r) {
        pendingRequests.remove("" + r.requestType);
    }


    public final void removePendingById(int iD) {
        pendingRequests.remove("" + iD);
    }

    public final void sendRequest(Request request) {
        // Recorded before routing, so replies and errors go to the screen with this requestType
        // whichever path is taken.
        pendingIds = new int[]{request.requestType, request.protocolId};
        if ((AppState.autoHeartbeat) || AppState.frame == 1) {
            if (request.kind == 0) {
                // 类型包切换 00 01 03 
                if (lastType == -1) {
                    lastType = request.kind;
                }
                // Here lastType can differ from 0 only after a socket request of another kind sent
                // by sendRequestAt; that connection is closed first.
                if (lastType != request.kind) {
                    lastType = request.kind;
                    connection.disconnect();
                }
                // Kept so that onReady can send it once a new connection is up.
                lastRequest = request;
                if (connection == null) {
                    connection = new SocketManager(this);
                    connection.connect(request);
                    return;
                }
                // With connectState -1, the request is neither sent nor queued. An unusable socket
                // reconnects with the request, and a usable one sends the payload at once.
                if (connection.connectState != -1) {
                    if (!connection.isSocketAvailable()) {
                        connection.connect(request);
                        return;
                    }
                    connection.sendData(request.getPayload());
                }
                return;
            }
        }
        // 如果长链接处理
        if (this.connection != null && this.connection.isSocketAvailable()) {
            this.connection.disconnect();
        }
        if (this.sender == null) {
            this.sender = new RequestQueue(this);
        }
        this.sender.enqueue(request);
    }

    // SocketListener 回调监听
    public final void onReady(SocketManager conn) {
        conn.sendData(lastRequest.getPayload());
    }

    public final void onResponse(Response rsp) {
        byte[] b = null;
        // A first byte of 1 (account logged in elsewhere) or 2 (not connected) in field 2907 shows
        // dialog 914. The reply is still dispatched below.
        if ((b = rsp.getValue(2907)) != null) {
            DataReader reader = new DataReader(b);
            int r = reader.readByte();
            if (r == 1) {
                setScreen(new AlertDialog(914, "很抱歉,该帐号已从其他位置登录,如有疑问可拨打客服热线:000-00000000"));
            } else if (r == 2) {
                setScreen(new AlertDialog(914, "你未正常连接服务器，请重新登录连接。如有疑问可拨打客服热线:000-00000000"));
            }
        }
        try {
            BasePage page = null;
            if (pendingIds != null && (page = activeTradeScreen()) != null) {
                // For screens 3000 to 3999, a reply with parse state 0 returns early, waiting for
                // the next packet. It does not reset idleTicks or redraw.
                if (pendingIds[0] >= 3000
                        && pendingIds[0] < 4000
                        && rsp.getParseState() == 0) {
                    // 解析失败将等待下一包
                    return;
                }
                page.onResponse(rsp);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 重置空闲计数
        idleTicks = 0;
        requestRedraw();
    }

    public final void onError(Exception e) {
        try {
            BasePage page = null;
            if (pendingIds != null) {
                page = activeTradeScreen();
                if (page != null) {
                    page.onError(e);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Cleared even when the page throws, so later replies find no page until the next
            // send.
            pendingIds = null;
        }
        idleTicks = 0;
        requestRedraw();
    }

    /**
     * Both socket failure callbacks close the connection and report through onError(Exception),
     * with the message timeout here and sockettimeout in onStateChanged.
     */
    public final void onError(SocketManager conn) {
        conn.disconnect();
        QuoteCanvas.this.onError(new Exception("timeout"));
    }

    public final void onStateChanged(SocketManager conn) {
        conn.disconnect();
        QuoteCanvas.this.onError(new Exception("sockettimeout"));
    }

    public final void refreshIndices() {
        idleTicks = 0;
    }

    /**
     * Sets idleTicks one short of the limit, for example 10 * 15 - 1 = 149. The next counted frame
     * in paint then reaches 150 and calls quit.
     */
    public final void removePendingScreens() {
        idleTicks = AppState.tickScale * AppState.tickFrames - 1;
    }

    /**
     * Only frame 1 uses the long connection here. Otherwise kinds 3 and 1 are queued with the
     * code and other kinds are dropped. This path needs sender to exist already.
     */
    public final void sendRequestAt(Request r, int code) {
        pendingIds = new int[]{r.requestType, r.protocolId};
        // Unlike sendRequest, this path ignores autoHeartbeat and sends every kind over the
        // socket, passing the code to both connect and send.
        if (AppState.frame == 1) {
            lastRequest = r;
            // A change of kind reconnects, as kind 1 and kind 3 go to different servers.
            if (lastType != r.kind) {
                lastType = r.kind;
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (connection == null) {
                connection = new SocketManager(this);
                connection.connectWithCode(r, code);
                return;
            }
            if (connection.connectState != -1) {
                if (!connection.isSocketAvailable()) {
                    connection.connectWithCode(r, code);
                    return;
                }
                connection.sendDataWithCode(r.getPayload(), code);
            }
            return;
        }
        // 如果长链接处理
        if (this.connection != null && this.connection.isSocketAvailable()) {
            this.connection.disconnect();
        }
        if (r.kind == 3) {
            sender.enqueueWithCode(r, code);
            return;
        }
        if (r.kind == 1) {
            sender.enqueueWithCode(r, code);
        }
    }
}
