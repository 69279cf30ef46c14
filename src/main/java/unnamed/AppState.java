/*
 * Holds the program's shared state as public static fields that any class reads and writes
 * directly: login and session strings, request timing and counters, list and paging data, layout
 * sizes, screen rectangles and images. Static initializers run top to bottom at the first use of
 * the class, so the font is set before the widths measured with it. ResourceProperties is also
 * read during this initialization.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class AppState {
  public static String account=null;
    /**
     * Frame rate given to QuoteCanvas.setFrameRate. QuoteCanvas multiplies it by tickFrames for
     * its idle limit (10 * 15 = 150 frames) and by 30 for the heartbeat gap (300).
     */
    public static int tickScale = 10;
    public static int mode = 1;
    public static String serverAddress = "";
    public static byte state = 0;
    public static String userName = "";
    public static String password = "";
    public static String token = "";
    public static String sessionKey = "";
    public static int market = 1;
    public static int period = 1;
    public static InfoRow[] tabs = null;
    public static Vector messages = new Vector();
    public static Vector pendingMessages = new Vector();
    public static Vector listItems = new Vector();
    public static String lastError = null;
    public static String nick = "";
    public static String phone = "";
    public static String email = "";
    /**
     * Read from ResourceProperties during class initialization, so that lookup runs the first time
     * any AppState field is touched.
     */
    public static String flagName = ResourceProperties.getString("flag");
    public static long startTime = 0L;
    public static long lastTime = 0L;
    public static int[] selected = null;
    public static int maxRows = 15;
    public static String note = "";
    public static long lastUpdate = 0L;
    public static String[] columnNames = new String[12];
    public static int scrollOffset = 0;
    public static String[] items = null;
    public static Vector history = new Vector();
    public static Vector queue = new Vector();
    public static int retryCount = 0;
    public static int errorCount;
    public static String statusText = "";
    public static int loadCount = 0;
    public static int saveCount = 0;
    public static int drawCount = 0;
    public static boolean loggedIn = false;
    public static String lastPayload = null;
    public static int[] colors;
    public static boolean soundOn = false;
    public static boolean vibrate = false;
    public static int selectIndex = 0;
    /**
     * Starts 50000 ms before class load, so the first gap measured from it is already at least 50
     * seconds.
     */
    public static long lastRequestTime = System.currentTimeMillis() - 50000L;
    public static int pageIndex = 0;
    public static String title = "";
    public static int sortMode = 0;
    public static boolean showChart = true;
    public static boolean debug = false;
    public static int fontSize = 2;
    /**
     * QuoteCanvas stores touchY here each time it sends a heartbeat, and sends the next one only
     * after touchY - offsetX exceeds tickScale * 30.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * When 1, QuoteCanvas sends requests over its long socket connection and runs the heartbeat in
     * paint. sendRequest does this for kind 0 requests, and sendRequestAt for every request.
     */
    public static int frame = 0;
    public static int page = 0;
    public static int row = 0;
    public static int col = 0;
    public static int zoom = 0;
    public static Font font;
    /**
     * The small plain system font (face 0, style 0, size 8) is assigned to font inside this
     * initializer. hanWidth and digitWidth on the next lines measure with it, so these three lines
     * must keep this order.
     */
    public static int fontHeight = (AppState.font = Font.getFont(0, 0, 8)).getHeight();
    /**
     * Width of one CJK glyph in that font, fixed once at class load, like the digit width below.
     */
    public static int hanWidth = AppState.font.stringWidth("国");
    public static int digitWidth = AppState.font.stringWidth("9");
    /**
     * Multiplied by tickScale to give the idle frame count at which QuoteCanvas refreshes the
     * current screen. Below 10, the count also wraps to zero at tickScale * 13.
     */
    public static int tickFrames = 15;
    public static int maxWidth = 80;
    public static int itemHeight = 15;
    public static int margin = 5;
    public static int rowHeight = 15;
    public static int lineHeight = 15;
    public static String appUrl = "";
    public static String appPath = "";
    public static int hitX = 0;
    public static int hitY = 0;
    public static int touchX = 0;
    public static int touchY = 0;
    public static int lastTouch = 0;
    public static long lastClick = 0L;
    public static boolean paused = false;
    public static boolean running = false;
    public static String lastUrl = null;
    public static String nextUrl = null;
    public static int titleHeight = 20;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Rect homeScreen = null;
    public static Rect marketScreen = null;
    public static Rect detailScreen = null;
    public static Rect loginScreen = null;
    public static Rect settingsScreen = null;
    public static Rect chartScreen = null;
    public static Rect listScreen = null;
    public static Rect menuScreen = null;
    public static Rect helpScreen = null;
    public static Rect aboutScreen = null;
    public static Rect searchScreen = null;
    public static Rect tradeScreen = null;
    public static Rect noticeScreen = null;
    public static Rect errorScreen = null;
    public static Rect infoScreen = null;
    public static Rect bannerScreen = null;
    public static Rect dialogScreen = null;
    public static Rect hintScreen = null;
    public static Rect accountScreen = null;
    public static Rect rankScreen = null;
    public static Rect newsScreen = null;
    public static Rect stockScreen = null;
    public static Rect fundScreen = null;
    public static Rect bondScreen = null;
    public static Rect indexScreen = null;
    public static Rect sectorScreen = null;
    public static Rect quoteScreen = null;
    public static Rect profileScreen = null;
    public static Rect registerScreen = null;
    public static Image[] icons = null;
    public static Image logoImage = null;
    public static Image bgImage = null;
    public static Image arrowImage = null;
    public static Image checkImage = null;
    public static Image closeImage = null;
    public static Image upImage = null;
    public static Image downImage = null;
    public static Image splashImage = null;
    public static Image[] buttonImages = null;
    public static int pageRows = 12;
    public static int pageCols = 13;
    public static String statusLine = "";
    public static int lineStep;
    public static int sessionId;
    public static String[][] tableData;
    public static Rect currentScreen = null;
    public static long frameTime = 0L;
    public static int counter = 0;
    public static String lastMessage = "";
    public static TextBox2 session = null;
    public static boolean isRefreshing = false;
    public static boolean isLoading = false;
    public static boolean isOffline = false;
    /**
     * Like frame == 1, lets QuoteCanvas.sendRequest use the long socket for kind 0 requests and
     * turns on the heartbeat in paint. sendRequestAt looks only at frame.
     */
    public static boolean autoHeartbeat = false;
    public static String deviceId;
    public static String lastSymbol = "";
    public static String channel = "demo";
    /** Account types of the verified phone, built by TradeTables.buildAccountTable. */
    public static String[][] accountTypes = null;
    public static int verifyState = 0;
    /** Sent last in the 1000 bootstrap packet. */
    public static String CLIENT_STATE = "";
    /** Byte counts of the last socket frame and of the HTTP replies read. */
    public static int dataLength = 0;
    public static int bytesReceived = 0;
    /** Pixels a too-wide selected list row moves per marquee step. */
    public static int scrollStep = 2;
    /** Title of the choice page (ListSelectPage). */
    public static String editText = "";
    /** Sent with the 2942 minute-chart request of the quote board. */
    public static int chartType = 0;

    static {
        // Set here because it needs font, which the fontHeight initializer assigns. This block
        // runs after every field initializer above it.
        lineStep = AppState.font.getHeight() + 1;
        new StringBuffer().append("http://news.example/wap/1/qs/").append(channel).append("/index.wml").toString();
    }
}
