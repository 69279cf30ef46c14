package unnamed;

/**
 * Trade timeout guard. Every key and pointer event restarts the idle clock. While a trade login is
 * open, AccountStore.timeoutMinutes minutes without one (0 turns the guard off) log out of trading the
 * way LogoutScreen does.
 */
public final class TradeTimeoutGuard implements Runnable {
    private static final TradeTimeoutGuard instance = new TradeTimeoutGuard();
    private ScreenStackCanvas canvas;
    private long lastUse;
    private boolean running;

    public static TradeTimeoutGuard getInstance() {
        return instance;
    }

    /**
     * Restarts the idle clock, and starts watching once a trade login is open.
     */
    public void register(ScreenStackCanvas canvas) {
        this.canvas = canvas;
        lastUse = System.currentTimeMillis();
        if (!running && TradeTables.isLoggedIn()) {
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * Stops watching, on trade logout.
     */
    public void clear() {
        running = false;
    }

    public void run() {
        while (running && TradeTables.isLoggedIn()) {
            if (AccountStore.timeoutMinutes > 0 && System.currentTimeMillis() - lastUse > AccountStore.timeoutMinutes * 60000L) {
                KeepAliveTimer.getInstance().stop();
                TradeTables.reset();
                canvas.showRoot(1001, false);
                canvas.setScreen(new HomeMenuScreen());
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        running = false;
    }
}
