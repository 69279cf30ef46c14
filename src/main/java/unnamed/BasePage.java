package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. The id given to the constructor is kept in id, where the canvas looks
 * screens up and QuoteCanvas routes replies. Controls added here get this page as their listener;
 * keys go to the focused control, pointer events to the topmost control under the point.
 */
public abstract class BasePage extends Widget implements ActionListener {

    protected QuoteCanvas navigator;
    protected QuoteCanvas view;
    /**
     * The loading animation. Pages built before StartupScreen has laid out the screen regions
     * (StartupScreen itself) have none.
     */
    protected LoadingBar subPage;
    protected LoadingBar loadingView;
    protected Control focusedWidget;
    /** The page id under the other names the screens read it by; each equals id. */
    protected final int pageId, screenId, pageKey, requestHandler, requestCode, protocolId;
    private Vector widgets = new Vector();
    private Vector popups = new Vector();
    /**
     * The control that took the last pointer press; the release and drags go to it.
     */
    private Control pressed;

    public BasePage() {
        this(0);
    }

    public BasePage(int id) {
        this.id = id;
        pageId = screenId = pageKey = requestHandler = requestCode = protocolId = id;
        view = navigator = (QuoteCanvas) ScreenStackCanvas.getInstance();
        if (AppState.detailScreen != null) {
            subPage = new LoadingBar();
        }
    }

    public void update() {}

    public void layout() {}

    /**
     * Adds c once to the controls drawn on full redraws.
     */
    public void addWidget(Control c) {
        c.setListener(this);
        if (!widgets.contains(c)) {
            widgets.addElement(c);
        }
    }

    /**
     * Adds c and gives it the keys.
     */
    public void showWidget(Control c) {
        addWidget(c);
        focusedWidget = c;
    }

    public void attachWidget(Control c) {
        showWidget(c);
    }

    public void removeWidget(Control c) {
        widgets.removeElement(c);
        popups.removeElement(c);
        if (focusedWidget == c) {
            focusedWidget = null;
        }
    }

    public boolean containsWidget(Control c) {
        return widgets.contains(c);
    }

    public void setFocusedWidget(Control c) {
        focusedWidget = c;
    }

    public boolean isFocused(Control c) {
        return c == focusedWidget;
    }

    /**
     * Pages call this, as setFocusedWidget, after moving their content control from the
     * on-screen buttons.
     */
    public void repaintWidget(Control c) {
        setFocusedWidget(c);
    }

    public void refreshWidget(Control c) {
        setFocusedWidget(c);
    }

    /**
     * Adds c once to the controls drawn last, on every frame.
     */
    public void addPopup(Control c) {
        c.setListener(this);
        if (!popups.contains(c)) {
            popups.addElement(c);
        }
    }

    public void showPopup(Control c) {
        addPopup(c);
    }

    public void removePopup(Control c) {
        popups.removeElement(c);
    }

    public void paintOverlay(Graphics g) {
        draw(widgets, g);
        draw(popups, g);
    }

    public void paintForeground(Graphics g) {
        draw(popups, g);
    }

    private static void draw(Vector controls, Graphics g) {
        for (int i = 0; i < controls.size(); i++) {
            ((Control) controls.elementAt(i)).draw(g);
        }
    }

    /**
     * The focused control reads the keys; they are left set for the page to test afterwards. The
     * page is redrawn, and key repeats wait for that redraw.
     */
    public void handleKeyInput(boolean[] keys) {
        if (focusedWidget != null) {
            focusedWidget.handleKeys(keys);
        }
        navigator.requestRedraw();
    }

    public void handleKeyPress(boolean[] keys) {
        if (focusedWidget != null) {
            focusedWidget.handleKeys(keys);
        }
        navigator.requestRedraw();
    }

    public void handleSymbolInput(boolean[] keys) {
        if (focusedWidget != null) {
            focusedWidget.releaseKeys(keys);
        }
    }

    public void handlePointerPress(int x, int y) {
        pressed = null;
        // Popups lie above the widgets, and later ones above earlier ones.
        for (int i = widgets.size() + popups.size() - 1; i >= 0 && pressed == null; i--) {
            Control c = (Control) (i < widgets.size() ? widgets.elementAt(i) : popups.elementAt(i - widgets.size()));
            if (x >= c.x && y >= c.y && x < c.x + c.width && y < c.y + c.height) {
                pressed = c;
                c.pointerPressed(x, y);
            }
        }
    }

    /**
     * Called by QuoteCanvas on pointer release.
     */
    public void handlePointerDrag(int x, int y) {
        if (pressed != null) {
            pressed.pointerReleased(x, y);
            pressed = null;
        }
    }

    /**
     * Called by QuoteCanvas on pointer drag.
     */
    public void handlePointerRelease(int x, int y) {
        if (pressed != null) {
            pressed.pointerDragged(x, y);
        }
    }

    public void sendRequest(Request r) {
        navigator.sendRequest(r);
    }

    public void setRefreshRequest(Request r) {
        sendRequest(r);
    }

    public void sendRequest(Request r, int code) {
        sendRequestWithCode(r, code);
    }

    /**
     * The code comes back in onResponse through SocketManager.getRequestCode() or
     * RequestQueue.getRequestCode(). Each send restarts the trade keep-alive's 30 s wait.
     */
    public void sendRequestWithCode(Request r, int code) {
        KeepAliveTimer.getInstance().resetTimer();
        navigator.sendRequestAt(r, code);
    }

    /**
     * Makes r this page's refresh request, which QuoteCanvas sends again while the page is idle,
     * after the interval set for K-line, minute chart or list pages (刷新间隔).
     */
    public void dispatchRequest(Request r) {
        AppState.tickFrames = this instanceof StockChartScreen ? AppState.rowHeight : this instanceof StockDetailPage ? AppState.margin : AppState.lineHeight;
        navigator.addPending(r);
    }

    /**
     * Shows the loading animation before QuoteCanvas sends the refresh request again.
     */
    public void reloadSubPage() {
        subPage.start();
        addPopup(subPage);
    }

    public void onResponse(Response r) {}

    public void onError(Exception e) {
        subPage.stop();
        removePopup(subPage);
    }

    public void post(ArrayPrinter event) {}

    public void onStateChanged(int value, boolean flag) {}

    /**
     * InputForm stores the returned text of field index; null drops the edit.
     */
    public String decorateTitle(int index, String text) {
        return text;
    }

    /**
     * InputForm keeps the returned choice of field item; -1 refuses the step.
     */
    public int getPageOffset(int item, int index) {
        return index;
    }

    /**
     * Whether the user owns paid module bit module of AppState.lastTime.
     */
    public boolean checkModuleAccess(int module) {
        return (AppState.lastTime >>> module & 1L) == 1L;
    }

    public boolean checkAccess(int module) {
        return checkModuleAccess(module);
    }

    public QuoteCanvas getController() {
        return navigator;
    }

    public void navigate(Widget w) {
        navigator.setScreen(w);
    }

    /** A message page over this one, closed by its own keys. */
    protected void showMessage(String text) {
        MessagePage page = new MessagePage(text);
        page.markLoaded(true);
        navigator.setScreen(page);
    }

    public void navigate(Widget w, boolean selectTop) {
        navigator.removeScreen(w, selectTop);
    }

    public void navigateTo(Widget w) {
        navigator.setScreen(w);
    }

    public void navigateTo(Widget w, boolean selectTop) {
        navigator.removeScreen(w, selectTop);
    }

    /**
     * The community page. The server date that callers pass is not part of the address.
     */
    public String buildMarketUrl(String date) {
        return "http://news.example/wap/1/qs/" + AppState.channel + "/index.wml";
    }
}
