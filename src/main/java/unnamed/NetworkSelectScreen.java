/*
 * Builds a form where the user picks a network mode and a main station, and then applies the
 * choice when it is confirmed. In debug mode the form also lets the user edit quote and order
 * address and port rows. update lays out the soft keys, the title and an InputForm from parallel
 * titles, modes and values arrays. The two lookup helpers read those arrays back together with the
 * form's current selections. On confirm, post either hands both indexes to the StartupScreen
 * listener or stores the network choice in AppState and a RecordCache, then closes the screen.
 */
package unnamed;

public final class NetworkSelectScreen extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;
    private int[] modes;
    private Object[] values;
    private InputForm optionList;
    private RatingBar timerButton;
    /**
     * Optional receiver of the chosen network and station indexes; when it is null, post saves the
     * choice itself.
     */
    private StartupScreen listener;
    /**
     * Set by the second constructor or switched on in update from the "debug" resource; it widens
     * the form from two rows to six.
     */
    private boolean debugMode;

    public NetworkSelectScreen(StartupScreen listener) {
        super(3067);
        this.listener = listener;
    }

    public NetworkSelectScreen(boolean debugMode) {
        super(3067);
        this.debugMode = debugMode;
    }

    public final void update() {
        commandBar = new SoftKeyBar(1000, AppState.marketScreen, "确认", "退出");
        showWidget(commandBar);
        titleBar = new ClockTitleBar(AppState.homeScreen, "联网&主站选择",false);
        addWidget(titleBar);
        // The resource can only turn debug on, so a screen built with debugMode true keeps it
        // whatever the resource says.
        if (!debugMode) {
            String str = ResourceProperties.getString("debug");
            if (str != null && str.equals("是")) {
                debugMode = true;
            }
        }
        String[] titles = {"联网选择", "主站选择"};
        if (debugMode) {
            titles = new String[]{"联网选择", "主站选择", "行情地址", "行情端口", "委托地址",
                    "委托端口"};
        }

        // modes and values are indexed like titles, so rows 2 to 5 exist only in debug mode, which
        // is why their assignments are guarded.
        modes = new int[titles.length];
        // Mode 3 rows hold a String[] of choices read through the form's selection index, while
        // the mode 0 rows hold a single String (see getOptionValue).
        modes[0] = 3;
        modes[1] = 3;

        if (debugMode) {
            modes[2] = 0;
            modes[3] = 0;
            modes[4] = 0;
            modes[5] = 0;
        }
        values = new Object[titles.length];

        values[0] = new String[]{"自动", "NET", "WAP", "CTNET", "CTWAP"};

        if (debugMode) {
            // A stored address is split at its first colon: the text before it fills the quote
            // address row and the text after it fills the quote port row. With no colon, or a
            // colon at index 0, both rows stay null.
            if (AppState.serverAddress != null
                    && AppState.serverAddress.length() > 0) {
                int index = AppState.serverAddress.indexOf(":");
                if (index > 0) {
                    values[2] = AppState.serverAddress.substring(0, index);
                    values[3] = AppState.serverAddress.substring(index + 1,
                            AppState.serverAddress.length());
                }
            } else {
                // Without a stored address only the default quote port is set; row 4 is never
                // filled here, so it reads back as an empty string.
                values[3] = "12345";
            }
            values[5] = "8843";

        }
        // The station list comes from the resources "num" and "name0" up to "name" plus num minus
        // one. When num is 0 or less, row 1 stays null and getSelectedIndex(1) returns -1.
        int sum = ResourceProperties.getInt("num");
        if (sum > 0) {
            String[] strs = new String[sum];
            for (int i = 0; i < strs.length; i++) {
                strs[i] = ResourceProperties.getString("name" + i);
            }
            values[1] = strs;
        }
        optionList = new InputForm(AppState.currentScreen,
                this, titles, modes, values, 2000);
        showWidget(optionList);
        addPopup(optionList);
        if (AppState.zoom == 1) {
            timerButton = new RatingBar(AppState.newsScreen, 7000);
            addWidget(timerButton);
            addPopup(timerButton);
        }
    }

    /**
     * Returns the form's selected index for a choice row, or -1 when that row has no values, is
     * not mode 3, or has an empty choice list.
     */
    private int getSelectedIndex(int selection) {
        if (optionList.values[selection] == null
                || optionList.itemTypes[selection] != 3) {
            return -1;
        }

        String[] options = (String[]) optionList.values[selection];
        if (options.length == 0)
            return -1;

        return optionList.selections[selection];
    }

    /**
     * Reads this screen's values array: it returns the selected choice for mode 3 rows, the stored
     * string otherwise, and "" for null rows or empty choice lists.
     */
    private String getOptionValue(int selection) {
        if (values[selection] == null)
            return "";
        if (modes[selection] == 3) {
            String[] options = (String[]) values[selection];
            if (options.length == 0)
                return "";
            return options[optionList.selections[selection]];
        } else {
            return ((String) values[selection]);
        }
    }

    public final void post(ArrayPrinter event) {
        if (event.getCode() == 1007 || event.getCode() == 2007) {
            // Debug edits are written into AppState before the branch below, so the persisted
            // "SHSI" entry holds the newly joined address and port.
            if (debugMode) {
                AppState.serverAddress = getOptionValue(2) + ":"
                        + getOptionValue(3);
                AppState.statusLine = getOptionValue(4) + ":"
                        + getOptionValue(5);
            }

            // With a listener, both indexes go to connectTo, and either may be -1. Without one,
            // only the network index is kept, in AppState.frame and in the record store.
            if (listener != null) {
                listener.connectTo(getSelectedIndex(0), getSelectedIndex(1));
            } else {
                AppState.frame = getSelectedIndex(0);
                RecordCache settings = new RecordCache("DZHtianyuan1");
                settings.putInt("GPRS_CHOICE", AppState.frame);
                settings.putString("SHSI", AppState.serverAddress);
            }

            // Both branches close the screen once the choice has been applied.
            this.navigator.removeScreen(this, true);
        } else if (event.getCode() == 1008 || event.getCode() == 2008) {
            this.navigator.setScreen(new AlertDialog(913, ""));
        } else if (event.getCode() == 7002) {
            optionList.selectPrevious();
        } else if (event.getCode() == 7003) {
            optionList.selectNext();
        } else if (event.getCode() == 7004) {
            optionList.pressLeft();
        } else if (event.getCode() == 7005) {
            optionList.pressRight();
        }

    }

}
