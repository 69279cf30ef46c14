/*
 * Shows a three-item settings menu and opens the matching screen when an item is chosen. update
 * builds the soft keys and title, a timer widget when AppState.zoom is 1, and a numbered
 * ScrollList filled from settingsItems. post maps the select, back and direction key codes onto
 * that list. The chosen item is found by its label text, so the labels in settingsItems must match
 * the ones compared in post.
 */
package unnamed;

public final class SettingsScreen extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;
    private ScrollList settingsMenu;
    private RatingBar timerButton;
    /**
     * The array order sets the menu order; post matches the selected entry by its text, not its
     * position.
     */
    private String[] settingsItems = new String[]{"超时保护", "修改交易密码", "切换账号"};

    public SettingsScreen() {
        super(3079);
    }

    public final void update() {
        commandBar = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
        showWidget(commandBar);
        titleBar = new ClockTitleBar(AppState.homeScreen, "委托设置",false);
        addWidget(titleBar);
        if (AppState.zoom == 1) {
            timerButton = new RatingBar(AppState.newsScreen, 7000);
            addWidget(timerButton);
        }

        settingsMenu = new ScrollList(4000, AppState.accountScreen);
        settingsMenu.setShowIndex(true);
        settingsMenu.setMode(100);
        settingsMenu.addItems(settingsItems);
        showWidget(settingsMenu);

        navigator.repaint();
    }


    public final void post(ArrayPrinter event) {
        if (event.getCode() == 1007 || event.getCode() == 4007 || event.getCode() == 4006) {
            AppState.touchX = 0;
            int selection = settingsMenu.getSelectedIndex();
            if (settingsItems[selection].equals("切换账号")) {
                // Switching account resets TradeTables, runs its two-account check with the
                // navigator, then closes this menu; the other two items open a screen on top of
                // it.
                TradeTables.reset();
                TradeTables.checkTwoAccounts(navigator);
                navigator.removeScreen(this, true);
            } else if (settingsItems[selection].equals("超时保护")) {
                navigator.setScreen(new TimeoutSettingPage());
            } else if (settingsItems[selection]
                    .equals("修改交易密码")) {
                navigator.setScreen(new ChangePasswordScreen());
            }
        } else if (event.getCode() == 1008 || event.getCode() == 4008) {
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 7002 || event.getCode() == 7004) {
            settingsMenu.moveUp();
            setFocusedWidget(settingsMenu);
        } else if (event.getCode() == 7003 || event.getCode() == 7005) {
            settingsMenu.moveDown();
            setFocusedWidget(settingsMenu);
        }
    }
}
