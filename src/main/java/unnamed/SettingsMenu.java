/*
 * Builds and runs a settings screen whose content depends on the page id passed to the
 * constructor: `update` picks the title, widgets and list items for that id, and `post` acts on
 * the user's choice. Menu pages turn the selected row into a new `SettingsMenu` through the id
 * arrays below. Choice pages show the stored value preselected, then write the picked value back
 * to `AppState` and to a `RecordCache` before closing. The watch-list sync pages send request 2912
 * through `syncStocks`, and `onResponse` reads the reply; a full sync chains a download and then
 * an upload through `syncMode`. The stock-pond and SMS warning pages each keep three on/off flags
 * as bits 0–2 of `AppState.saveCount` and `AppState.drawCount`.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One class serves every settings page. The page id inherited from `BasePage` is read by both
 * `update` and `post`, so a new page needs a case in each.
 */
public final class SettingsMenu extends BasePage
{
    /**
     * Created by the page's case in `update` and added as the last step of `update`.
     */
    private ClockTitleBar titleBar;
    /**
     * Soft-key bar built first in `update`. The sync pages and the re-login page replace its left
     * label.
     */
    private SoftKeyBar softKeys;
    /**
     * List widget used by most pages. The 7002–7005 key events page or move it, and `post` reads
     * its selected row.
     */
    private ScrollList listMenu;
    /**
     * Text view used only by the data-clear page (902) and the upgrade page (926).
     */
    private ScrollableTextView messageBox;
    /**
     * Extra widget added only on pages 920, 945 and 946, and only when `AppState.zoom` is 1.
     */
    private RatingBar loadingBar;
    /**
     * Message panel for the sync pages 941–943 and the re-login confirmation 998. `onResponse`
     * rewrites its text with the sync result.
     */
    private MessagePanel syncPrompt;
    /**
     * Rows of the top menu (page 920). The last row is handled apart from `mainPageIds`.
     */
    private String[] menuItemNames = {
        "联网设置", "功能设置", "自选同步", "数据清除", "软件升级", "账户管理", "功能简介"
    };
    /**
     * Page ids opened from page 920, position for position. For example, row 3 opens `new
     * SettingsMenu(902)`, the data-clear page.
     */
    private int[] mainPageIds = {
        945, 946, 940, 902, 926, 999
    };
    /**
     * Targets of page 927's three rows. They open the refresh-interval choice pages 928, 929 and
     * 930.
     */
    private int[] refreshPageIds = {
        928, 929, 930
    };
    /**
     * Targets of page 931's three rows. They are the on-screen warning pages 932–934 for bits 0, 1
     * and 2 of `saveCount`.
     */
    private int[] stockPondPageIds = {
        932, 933, 934
    };
    /**
     * Targets of page 935's three rows. They are the SMS warning pages 936–938 for bits 0, 1 and 2
     * of `drawCount`.
     */
    private int[] smsPondPageIds = {
        936, 937, 938
    };
    /**
     * Targets of page 945's two rows: host choice (921) and connection type (922).
     */
    private int[] networkPageIds = {
        921, 922
    };
    /**
     * Host names for page 921. They are read from the resource keys `"name0"` up to
     * `"name"+(num-1)`, and only when `num` is positive.
     */
    private String[] hostNames;
    /**
     * Four connection types for page 922. The chosen row is stored 1-based under `GPRS_CHOICE`.
     */
    private String[] networkTypes = {
        "\u4E92\u8054\u7F51", "WAP\u7F51\u7EDC", "\u7535\u4FE1\u4E92\u8054\u7F51", "\u7535\u4FE1\u4E92\u8054\u661F\u7A7A"
    };
    /**
     * Three font choices for page 924. Row r becomes `AppState.col = r+1`, which picks the `Font`
     * size in `post`.
     */
    private String[] fontNames = {
        "\u9ED8\u8BA4\u5B57\u4F53", "\u5927\u5B57\u4F53", "\u5C0F\u5B57\u4F53"
    };
    /**
     * Two touch choices for page 925. Row r becomes `AppState.zoom = r+1`, and `zoom == 1`
     * switches pages 920/945/946 to the layout that adds `loadingBar`.
     */
    private String[] touchOptions = {
        "\u5F00\u542F\u89E6\u6478\u529F\u80FD", "\u5173\u95ED\u89E6\u6478\u529F\u80FD"
    };
    /**
     * Rows of page 927. Each row indexes `refreshPageIds`, so the three must stay in step.
     */
    private String[] chartTypeNames = {
        "\u7EFC\u5408\u6392\u884C", "\u5206\u65F6\u754C\u9762", "K\u7EBF\u754C\u9762"
    };
    /**
     * Five rows for pages 928–930. Their order must match `secondsToIndex` and `indexToSeconds`,
     * which map rows 0–4 to 5, 10, 15, 30 and 60 seconds.
     */
    private String[] refreshIntervals = {
        "5\u79D2", "10\u79D2", "15\u79D2", "30\u79D2", "60\u79D2"
    };
    /**
     * Three rows shared by pages 931 and 935. The selected row indexes `stockPondPageIds` or
     * `smsPondPageIds`.
     */
    private String[] stockPondWarnings = {
        "\u8D85\u8D62\u4E00\u53F7\u6C60\u9884\u8B66", "\u8D85\u8D62\u4E8C\u53F7\u6C60\u9884\u8B66", "\u65B0\u80A1\u80FD\u91CF\u6C60\u9884\u8B66"
    };
    /**
     * Two rows for pages 932–934. Row 0 clears the page's bit in `saveCount` and row 1 sets it, so
     * the preselected row equals the bit's value.
     */
    private String[] warnModes = {
        "\u9884\u8B66\u63D0\u793A\u81EA\u52A8\u5F39\u51FA", "\u9884\u8B66\u63D0\u793A\u624B\u52A8\uFF08\u6309#\u952E\uFF09"
    };
    /**
     * Two rows for pages 936–938. Row 0 clears and row 1 sets the page's bit in `drawCount`.
     */
    private String[] smsWarnOptions = {
        "\u5173\u95ED\u77ED\u4FE1\u9884\u8B66", "\u5F00\u542F\u77ED\u4FE1\u9884\u8B66"
    };
    /**
     * Two rows for page 944. The row index is stored as is, 0-based, in `AppState.pageIndex` and
     * under `SSJP`.
     */
    private String[] realtimeModes = {
        "\u5173\u95ED\u5F39\u51FA\u5B9E\u65F6\u89E3\u76D8", "\u5F00\u542F\u5F39\u51FA\u5B9E\u65F6\u89E3\u76D8"
    };
    /**
     * Two rows for page 945, indexing `networkPageIds`.
     */
    private String[] mainSiteChoices = {
        "\u4E3B\u7AD9\u9009\u62E9", "\u8054\u7F51\u9009\u62E9"
    };
    /**
     * Five rows for page 946, indexing `funcPageIds` position for position.
     */
    private String[] funcOptions = {
        "\u624B\u673A\u5B57\u4F53", "\u89E6\u6478\u529F\u80FD", "\u5237\u65B0\u95F4\u9694", "\u5B9E\u65F6\u89E3\u76D8", "\u5FEB\u6377\u8BBE\u7F6E"
    };
    /**
     * Targets of page 946. For example, row 4 opens 939, which hands off to `FieldOrderScreen`.
     */
    private int[] funcPageIds = {
        924, 925, 927, 944, 939
    };
    // 0 = sync, 1 = download, 2 = upload, 3 = upload step of a sync
    private int syncMode = 0;
    /**
     * Set by page 926 in `update` and read by page 926 in `post`. When it is false the select key
     * only closes the page; when it is true it launches the upgrade.
     */
    private boolean hasNewVersion = false;
    /**
     * Seven rows of the account page (999). `post` dispatches on rows 0–6 in this order.
     */
    private String[] accountItems;

    /**
     * Only stores the page id through `super` and fills `accountItems`. All widgets are built
     * later in `update`.
     */
    public SettingsMenu(int paramInt)
    {
        super(paramInt);
        int[] syncPageIds = {
            941, 942, 943
        };
        String[] timeZoneNames = {
            "\u6B63\u516B\u533A", "\u624B\u673A\u9ED8\u8BA4", "\u683C\u6797\u5A01\u6CBB"
        };
        accountItems = new String[] {
            "\u8D26  \u6237  \u4FE1  \u606F", "\u8D26  \u6237  \u5145  \u503C", "\u7528  \u6237  \u767B  \u5F55", "\u7528  \u6237  \u6CE8  \u518C", "\u91CD  \u65B0 \u767B  \u5F55", "\u7ED1\u5B9A\u624B\u673A\u53F7", "\u4FEE  \u6539  \u5BC6  \u7801"
        };
        String[] syncItems = {
            "\u81EA\u9009\u80A1\u540C\u6B65", "\u81EA\u9009\u80A1\u4E0B\u8F7D", "\u81EA\u9009\u80A1\u4E0A\u4F20"
        };
    }

    /**
     * Builds the page for the current `pageId`. It first adds the soft keys and a loading popup
     * common to all pages, then the page-specific widgets, and adds `titleBar` last. Cases that
     * return early (931 or 935 when the access check fails, 935 without a password, and 940) never
     * add a title.
     */
    public final void update()
    {
        this.softKeys = new SoftKeyBar(1000, AppState.marketScreen, "\u9009\u62E9", "\u8FD4\u56DE");
        showWidget(this.softKeys);
        // Loading widget that `syncStocks` starts and shows as a popup. `onResponse` stops and
        // removes it.
        this.subPage = new LoadingBar();
        addWidget(this.subPage);
        switch (this.pageId)
        {
            case 902:
                titleBar = new ClockTitleBar(AppState.homeScreen, "数据清除");
                messageBox = new ScrollableTextView(1000, "", AppState.dialogScreen);
                messageBox.setContent("该项操作将清除本手机上您所保存的“自选列表”、“最近浏览”、“委托手机号码及通信密码”和其它与委托相关的个人信息。\n\n是否清除？");
                showWidget(messageBox);
                break;
            case 920:
                titleBar = new ClockTitleBar(AppState.homeScreen, "系统设置");
                // `zoom == 1` (touch on, see `touchOptions`) adds `loadingBar` and places the list
                // in the `currentScreen` area. Otherwise the list goes in the `accountScreen`
                // area. Pages 945 and 946 repeat this choice.
                if (AppState.zoom == 1)
                {
                    loadingBar = new RatingBar(AppState.newsScreen, 7000);
                    addWidget(loadingBar);
                    listMenu = new ScrollList(1000, AppState.currentScreen);
                } else
                {
                    listMenu = new ScrollList(1000, AppState.accountScreen);
                }

                listMenu.setShowIndex(true);
                // Mode 1 is used by every page whose selection opens another page. Mode 32 is used
                // by every page that preselects a stored choice.
                listMenu.setMode(1);
                listMenu.addItems(menuItemNames);
                showWidget(listMenu);
                break;
            case 941:
                // A full sync first sends request mode 0. In `onResponse`, `syncMode` 0 saves the
                // received list, switches to 3, and sends an upload (request mode 1).
                syncMode = 0;
                softKeys.setLeftText("\u786E\u5B9A");
                titleBar = new ClockTitleBar(AppState.homeScreen, "\u81EA\u9009\u80A1\u540C\u6B65");
                syncPrompt = new MessagePanel(1000, AppState.dialogScreen);
                syncPrompt.setMessage("\u6B63\u5728\u4E0E\u670D\u52A1\u5668\u540C\u6B65\u81EA\u9009\u80A1,\u8BF7\u7A0D\u540E..");
                syncPrompt.setState(1);
                syncPrompt.hideBackButton(1);
                showWidget(syncPrompt);
                syncStocks(0);
                break;
            case 942:
                syncMode = 1;
                softKeys.setLeftText("\u786E\u5B9A");
                titleBar = new ClockTitleBar(AppState.homeScreen, "\u81EA\u9009\u80A1\u4E0B\u8F7D");
                syncPrompt = new MessagePanel(1000, AppState.dialogScreen);
                syncPrompt.setMessage("\u6B63\u5728\u4E0B\u8F7D\u81EA\u9009\u80A1,\u8BF7\u7A0D\u540E..");
                syncPrompt.setState(1);
                syncPrompt.hideBackButton(1);
                showWidget(syncPrompt);
                // Download also sends request mode 0; only `syncMode` 1 makes `onResponse` stop
                // after saving the list.
                syncStocks(0);
                break;
            case 943:
                syncMode = 2;
                softKeys.setLeftText("\u786E\u5B9A");
                titleBar = new ClockTitleBar(AppState.homeScreen, "\u81EA\u9009\u80A1\u4E0A\u4F20");
                syncPrompt = new MessagePanel(1000, AppState.dialogScreen);
                syncPrompt.setMessage("\u6B63\u5728\u4E0A\u4F20\u81EA\u9009\u80A1,\u8BF7\u7A0D\u540E..");
                syncPrompt.setState(1);
                syncPrompt.hideBackButton(1);
                showWidget(syncPrompt);
                // Upload is the only direct request with mode 1, which makes `syncStocks` append
                // `AppState.messages`.
                syncStocks(1);
                break;
            case 921:
                // The number of hosts comes from the resource property `num`.
                int i = ResourceProperties.getInt("num");
                if (i > 0)
                {
                    hostNames = new String[i];
                    for (int j = 0; j < hostNames.length; j++)
                    {
                        hostNames[j] = ResourceProperties.getString("name" + j);
                    }

                }
                titleBar = new ClockTitleBar(AppState.homeScreen, "\u4E3B\u7AD9\u9009\u62E9");
                listMenu = new ScrollList(1000, AppState.tradeScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(32);
                listMenu.addItems(hostNames);
                // `AccountStore.autoSync` is 1-based, so 1 preselects row 0. `post` stores the row
                // plus one.
                listMenu.selectIndex(AccountStore.autoSync - 1);
                showWidget(listMenu);
                break;
            case 922:
                titleBar = new ClockTitleBar(AppState.homeScreen, "联网选择");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(32);
                listMenu.addItems(networkTypes);
                RecordCache recordcache = new RecordCache("DZHtianyuan1");
                int k = recordcache.getInt("GPRS_CHOICE");
                // `GPRS_CHOICE` is stored 1-based, so a stored 2 preselects row 1.
                listMenu.selectIndex(k - 1);
                showWidget(listMenu);
                break;
            case 924:
                titleBar = new ClockTitleBar(AppState.homeScreen, "手机字体");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(32);
                listMenu.addItems(fontNames);
                // `AppState.col` is 1..3 when set by this page, and is shifted to a 0-based row.
                listMenu.selectIndex(AppState.col - 1);
                showWidget(listMenu);
                break;
            case 925:
                titleBar = new ClockTitleBar(AppState.homeScreen, "触摸功能");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(32);
                listMenu.addItems(touchOptions);
                listMenu.selectIndex(AppState.zoom - 1);
                showWidget(listMenu);
                break;
            case 926:
                titleBar = new ClockTitleBar(AppState.homeScreen, "软件升级");
                messageBox = new ScrollableTextView(1000, "", AppState.dialogScreen);
                try
                {
                    // No update is offered when the hard-coded version parses to at least the
                    // parsed `AppState.nick`. If `nick` parses larger, the difference is negative,
                    // `hasNewVersion` becomes true, and the text shows `nick` as the newer
                    // version.
                    if (Log.parseVersion("5.86") - Log.parseVersion(AppState.nick) >= 0)
                    {
                        messageBox.setContent("您当前版本为:5.86! \n您的版本是最新版本!");
                        hasNewVersion = false;
                    } else
                    {
                        hasNewVersion = true;
                        messageBox.setContent("您当前版本为:5.86。\n系统最新版本:" + AppState.nick + "\n点\"选择\"键后自动更新。");
                    }
                }
                catch (Exception exception1)
                {
                    // If either string cannot be parsed, an exact string match decides. Any other
                    // `nick` offers an update.
                    if (AppState.nick.equals("5.86"))
                    {
                        hasNewVersion = false;
                        messageBox.setContent("您当前版本为:5.86! \n您的版本是最新版本!");
                    } else
                    {
                        hasNewVersion = true;
                        messageBox.setContent("您当前版本为:5.86。\n系统最新版本:" + AppState.nick + "\n点\"选择\"键后自动更新。");
                    }
                }
                showWidget(messageBox);
                break;
            case 927:
                titleBar = new ClockTitleBar(AppState.homeScreen, "刷新间隔");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(1);
                listMenu.setShowIndex(true);
                listMenu.addItems(chartTypeNames);
                showWidget(listMenu);
                break;
            case 928:
                titleBar = new ClockTitleBar(AppState.homeScreen, "综合排行");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(refreshIntervals);
                // The stored seconds are mapped back to a row. For example, `lineHeight` 15
                // selects row 2, and any value outside 5/10/15/30/60 selects row 0.
                listMenu.selectIndex(secondsToIndex(AppState.lineHeight));
                showWidget(listMenu);
                break;
            case 929:
                titleBar = new ClockTitleBar(AppState.homeScreen, "分时界面");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(refreshIntervals);
                listMenu.selectIndex(secondsToIndex(AppState.margin));
                showWidget(listMenu);
                break;
            case 930:
                titleBar = new ClockTitleBar(AppState.homeScreen, "K线界面");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(refreshIntervals);
                listMenu.selectIndex(secondsToIndex(AppState.rowHeight));
                showWidget(listMenu);
                break;

            case 931:
                // Without access to module 11, the page closes itself and returns before a title
                // is added.
                if (!checkModuleAccess(11))
                {
                    navigator.removeScreen(this, true);
                    return;
                }
                titleBar = new ClockTitleBar(AppState.homeScreen, "超赢预警");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(1);
                listMenu.setShowIndex(true);
                listMenu.addItems(stockPondWarnings);
                showWidget(listMenu);
                break;

            case 932:
                titleBar = new ClockTitleBar(AppState.homeScreen, "超赢一号池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(warnModes);
                // Bit 0 of `saveCount` is pool one, bit 1 (`>>1 & 1`) pool two, and bit 2 (`>>2 &
                // 1`) pool three. For example, `saveCount` 5 (binary 101) preselects row 1 on 932,
                // row 0 on 933 and row 1 on 934.
                listMenu.selectIndex(AppState.saveCount & 1);
                showWidget(listMenu);
                break;
            case 933:
                titleBar = new ClockTitleBar(AppState.homeScreen, "超赢二号池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(warnModes);
                listMenu.selectIndex(AppState.saveCount >> 1 & 1);
                showWidget(listMenu);
                break;
            case 934:
                titleBar = new ClockTitleBar(AppState.homeScreen, "新股能量池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(warnModes);
                listMenu.selectIndex(AppState.saveCount >> 2 & 1);
                showWidget(listMenu);
                break;
            case 935:
                if (!checkModuleAccess(11))
                {
                    navigator.removeScreen(this, true);
                    return;
                }
                // A password that is null or shorter than two characters is treated as not bound.
                // The page is replaced by `LoginScreen2(997)`, the same check account row 5 uses.
                if (AppState.password == null || AppState.password.length() < 2)
                {
                    navigator.removeScreen(this, true);
                    navigator.setScreen(new LoginScreen2(997));
                    return;
                }
                titleBar = new ClockTitleBar(AppState.homeScreen, "短信预警");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(1);
                listMenu.setShowIndex(true);
                listMenu.addItems(stockPondWarnings);
                showWidget(listMenu);
                break;
            case 936:
                titleBar = new ClockTitleBar(AppState.homeScreen, "超赢一号池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(smsWarnOptions);
                // `drawCount` uses the same bit layout as `saveCount`: bit 0, 1 and 2 for pools
                // one to three.
                listMenu.selectIndex(AppState.drawCount & 1);
                showWidget(listMenu);
                break;
            case 937:
                titleBar = new ClockTitleBar(AppState.homeScreen, "超赢二号池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(smsWarnOptions);
                listMenu.selectIndex(AppState.drawCount >> 1 & 1);
                showWidget(listMenu);
                break;
            case 938:
                titleBar = new ClockTitleBar(AppState.homeScreen, "新股能量池");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setMode(32);
                listMenu.addItems(smsWarnOptions);
                listMenu.selectIndex(AppState.drawCount >> 2 & 1);
                showWidget(listMenu);
                break;
            case 944:
                titleBar = new ClockTitleBar(AppState.homeScreen, "实时解盘");
                listMenu = new ScrollList(1000, AppState.dialogScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(32);
                listMenu.addItems(realtimeModes);
                // `pageIndex` is already 0-based, so it needs no shift.
                listMenu.selectIndex(AppState.pageIndex);
                showWidget(listMenu);
                break;
            case 945:
                titleBar = new ClockTitleBar(AppState.homeScreen, "联网设置");
                if (AppState.zoom == 1)
                {
                    loadingBar = new RatingBar(AppState.newsScreen, 7000);
                    addWidget(loadingBar);
                    listMenu = new ScrollList(1000, AppState.currentScreen);
                } else
                {
                    listMenu = new ScrollList(1000, AppState.accountScreen);
                }
                listMenu.addItems(mainSiteChoices);
                listMenu.setShowIndex(true);
                listMenu.setMode(1);
                showWidget(listMenu);
                break;
            case 946:
                titleBar = new ClockTitleBar(AppState.homeScreen, "功能设置");
                if (AppState.zoom == 1)
                {
                    loadingBar = new RatingBar(AppState.newsScreen, 7000);
                    addWidget(loadingBar);
                    listMenu = new ScrollList(1000, AppState.currentScreen);
                } else
                {
                    listMenu = new ScrollList(1000, AppState.accountScreen);
                }
                listMenu.addItems(funcOptions);
                listMenu.setShowIndex(true);
                listMenu.setMode(1);
                showWidget(listMenu);
                break;
            case 939:
                titleBar = new ClockTitleBar(AppState.homeScreen, "快捷设置");
                // Page 939 opens `FieldOrderScreen` with this page passed in, then removes itself.
                // It still breaks out and adds the title it created.
                navigator.setScreen(new FieldOrderScreen(this));
                navigator.removeScreen(this, true);
                break;
            case 940:
                // Page 940 hands off to `SyncScreen` and returns before any title is added.
                navigator.setScreen(new SyncScreen());
                navigator.removeScreen(this, true);
                return;
            case 999:
                titleBar = new ClockTitleBar(AppState.homeScreen, "账户管理");
                listMenu = new ScrollList(1000, AppState.accountScreen);
                listMenu.setShowIndex(true);
                listMenu.setMode(1);
                listMenu.addItems(accountItems);
                showWidget(listMenu);
                break;
            case 998:
                // Confirmation only; the credentials are cleared when the user confirms in `post`.
                softKeys.setLeftText("\u786E\u5B9A");
                titleBar = new ClockTitleBar(AppState.homeScreen, "\u91CD\u65B0\u767B\u5F55");
                syncPrompt = new MessagePanel(1000, AppState.dialogScreen);
                syncPrompt.setMessage("\u4EB2\u7231\u7684\u7528\u6237\uFF0C\u5DF2\u4FDD\u5B58\u7684\u6CE8\u518C\u4FE1\u606F\u548C\u8D26\u6237\u4FE1\u606F\u90FD\u5C06\u88AB\u6E05\u9664\uFF0C\u60A8\u786E\u5B9A\u8981\u91CD\u65B0\u767B\u5F55\u5417?");
                syncPrompt.setState(1);
                syncPrompt.hideBackButton(1);
                showWidget(syncPrompt);
                break;
            default:
                break;
        }
        // Reached by every case that breaks. For a `pageId` with no case, `titleBar` is still
        // unassigned at this point.
        addWidget(titleBar);
    }

    /**
     * Starts the loading popup and sends request type 2912 tagged with this page's id. The payload
     * is the mode byte, `AppState.sessionKey` and `AppState.token`, plus `AppState.messages` only
     * when the mode is 1 (upload). The reply is handled in `onResponse`.
     */
    private void syncStocks(int mode)
    {
        subPage.start();
        addPopup(subPage);
        PacketWriter packet = new PacketWriter(2912);
        packet.writeByte(mode);
        packet.writeString(AppState.sessionKey);
        packet.writeString(AppState.token);
        if (mode == 1)
        {
            packet.writeStringVector(AppState.messages);
        }
        sendRequest(new Request(packet, pageId));
        packet.close();
    }

    public final void paintOverlay(Graphics g)
    {
        super.paintOverlay(g);
    }

    /**
     * Event dispatcher. Codes 1006 and 1007 act on the current page's selection, 1008 closes the
     * page, and 7002–7005 page or move the list. Every other code is ignored.
     */
    public final void post(ArrayPrinter event)
    {
        if (event.getCode() == 1007 || event.getCode() == 1006)
        {
            // Settings store opened for every confirm; most choice pages write their value into
            // it.
            RecordCache recordcache = new RecordCache("DZHtianyuan1");
            switch (pageId)
            {
                // Clear data: closes this page, empties the stored watch list, re-adds every code
                // in `MarketConfig.indexCodes` and saves once. It then resets account defaults and
                // trade tables, and shows a success page marked as loaded.
                case 902:
                    navigator.removeScreen(this, true);
                    AppState.messages.removeAllElements();
                    for (int i = 0; i < MarketConfig.indexCodes.length; i++)
                    {
                        Log.add(MarketConfig.indexCodes[i]);
                    }
                    Log.save();
                    AccountStore.resetDefaults();
                    TradeTables.reset();
                    MessagePage messagepage = new MessagePage("\u3000\u3000\u6570\u636E\u6E05\u9664\u6210\u529F\uFF01");
                    messagepage.markLoaded(true);
                    navigator.setScreen(messagepage);
                    return;

                case 925:
                    // Touch row 0 gives `zoom` 1, row 1 gives `zoom` 2, and the value is persisted
                    // under `TOUCH_CHOICE`.
                    AppState.zoom = listMenu.getSelectedIndex() + 1;
                    recordcache.putInt("TOUCH_CHOICE", AppState.zoom);
                    navigator.removeScreen(this, true);
                    return;

                case 921:
                    // Choosing row 1 gives `autoSync` 2. That is saved through `saveRecord(28)`,
                    // and `SHSI` is set to the resource `"host2"`, so host keys are 1-based while
                    // name keys are 0-based.
                    AccountStore.autoSync = listMenu.getSelectedIndex() + 1;
                    AccountStore.saveRecord(28);
                    recordcache.putString("SHSI", ResourceProperties.getString("host" + AccountStore.autoSync));
                    navigator.removeScreen(this, true);
                    return;

                case 926:
                    // When `update` found no newer version, confirming just closes the page.
                    if (!hasNewVersion)
                    {
                        navigator.removeScreen(this, true);
                        return;
                    }
                    try
                    {
                        // Passes `AppState.phone` to the MIDlet's `platformRequest`, then ends the
                        // MIDlet. If either call throws, the text view shows `AppState.phone`
                        // instead and the page stays open.
                        String s = AppState.phone;
                        getController().getMidlet().platformRequest(s);
                        getController().getMidlet().notifyDestroyed();
                        return;
                    }
                    catch (Exception exception2)
                    {
                        messageBox.setContent("您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n下载地址：" + AppState.phone);
                    }
                    return;
                case 946:
                    // Menu pages such as this one open the next page without removing themselves.
                    navigator.setScreen(new SettingsMenu(funcPageIds[listMenu.getSelectedIndex()]));
                    return;

                case 945:
                    navigator.setScreen(new SettingsMenu(networkPageIds[listMenu.getSelectedIndex()]));
                    return;

                case 941:
                case 942:
                case 943:
                    navigator.removeScreen(this, true);
                    return;

                case 922:
                    // Stored 1-based so that `update` can subtract one when preselecting.
                    recordcache.putInt("GPRS_CHOICE", listMenu.getSelectedIndex() + 1);
                    navigator.removeScreen(this, true);
                    return;

                case 924:
                    // The old value is kept so that the restart notice is shown only when the font
                    // really changed.
                    int oldFont = AppState.col;
                    AppState.col = listMenu.getSelectedIndex() + 1;
                    recordcache.putInt("FONT_CHOICE", AppState.col);
                    switch (AppState.col)
                    {
                        default:
                            break;

                        case 1:
                            // MIDP size constants: 0 is medium, 16 is large and 8 is small, all
                            // with default face and plain style.
                            AppState.font = Font.getFont(0, 0, 0);
                            break;

                        case 2:
                            AppState.font = Font.getFont(0, 0, 16);
                            break;

                        case 3:
                            AppState.font = Font.getFont(0, 0, 8);
                            break;
                    }
                    // Text metrics are recomputed from the new font. For a `col` outside 1..3 the
                    // previous font is kept.
                    AppState.fontHeight = AppState.font.getHeight();
                    AppState.hanWidth = AppState.font.stringWidth("\u56FD");
                    AppState.digitWidth = AppState.font.stringWidth("9");
                    navigator.removeScreen(this, true);
                    if (oldFont != AppState.col)
                    {
                        navigator.setScreen(new AlertDialog(910, "字体已经改动,请重新启动程序,才能完美显示"));
                    }
                    return;

                case 920:
                    // menuItemNames has one entry more than mainPageIds. The last item opens a WAP
                    // intro page, and indexes 0–5 map to mainPageIds. A new menu item needs a page
                    // id at the same position.
                    if (listMenu.getSelectedIndex() == menuItemNames.length - 1)
                    {
                        navigator.setScreen(new WapPage(6000, "http://mnews.stockapp.example/wap/1/qs/" + AppState.channel + "/intro/java/index.wml", null));
                    } else
                    {
                        navigator.setScreen(new SettingsMenu(mainPageIds[listMenu.getSelectedIndex()]));
                    }
                    return;

                case 999:
                    // Account rows 0–6 each open another screen while this page stays. Rows 1 and
                    // 2 first send users with an empty `sessionKey` to `LoginScreen2(504, 6000)`.
                    switch (listMenu.getSelectedIndex())
                    {
                        default:
                            break;

                        case 0:
                            navigator.setScreen(new BindAccountScreen(500));
                            break;

                        case 1:
                            if (AppState.sessionKey.length() == 0)
                            {
                                navigator.setScreen(new LoginScreen2(504, 6000));
                            } else
                            {
                                // Passes the login token in the page address.
                                navigator.setScreen(new WapPage(6000, "http://pay.stockapp.example/mpay1.jsp?a=" + AppState.token, null));
                            }
                            break;

                        case 2:
                            if (AppState.sessionKey.length() == 0)
                            {
                                navigator.setScreen(new LoginScreen2(504, 6000));
                            } else
                            {
                                navigator.setScreen(new BindAccountScreen(503));
                            }
                            break;

                        case 3:
                            navigator.setScreen(new WapPage(6000, "http://sq.stockapp.example/market/register/pf/1/", null));
                            break;

                        case 4:
                            // Row 4 opens page 998, which asks before clearing the saved login.
                            navigator.setScreen(new SettingsMenu(998));
                            break;

                        case 5:
                            // Same bound-password test as page 935: two or more characters counts
                            // as bound.
                            if (AppState.password != null && AppState.password.length() >= 2)
                            {
                                navigator.setScreen(new AlertDialog(912, "亲爱的用户\n您已经绑定过手机号码"));
                            } else
                            {
                                navigator.setScreen(new LoginScreen2(997));
                            }
                            break;

                        case 6:
                            navigator.setScreen(new WapPage(6000, "http://sq.stockapp.example/market/changepwd/pf/1", null));
                            break;
                    }
                    break;

                case 930:
                    // Row index back to seconds. For example, row 3 gives 30, stored under
                    // `FLASH_KLINE`.
                    AppState.rowHeight = indexToSeconds(listMenu.getSelectedIndex());
                    recordcache.putInt("FLASH_KLINE", AppState.rowHeight);
                    navigator.removeScreen(this, true);
                    return;
                case 931:
                    navigator.setScreen(new SettingsMenu(stockPondPageIds[listMenu.getSelectedIndex()]));
                    return;
                case 929:
                    AppState.margin = indexToSeconds(listMenu.getSelectedIndex());
                    recordcache.putInt("FLASH_MIN", AppState.margin);
                    navigator.removeScreen(this, true);
                    return;
                case 928:
                    AppState.lineHeight = indexToSeconds(listMenu.getSelectedIndex());
                    recordcache.putInt("FLASH_TABLE", AppState.lineHeight);
                    // The table refresh value is copied to `itemHeight` as well as `lineHeight`.
                    AppState.itemHeight = AppState.lineHeight;
                    navigator.removeScreen(this, true);
                    return;
                case 927:
                    navigator.setScreen(new SettingsMenu(refreshPageIds[listMenu.getSelectedIndex()]));
                    return;
                case 932:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        // 14 is binary 1110, so this clears bit 0 and keeps bits 1–3, clearing
                        // anything above. For example, 7 becomes 6. Pages 933 and 934 use 13
                        // (1101) and 11 (1011) for bits 1 and 2.
                        AppState.saveCount &= 14;
                    } else
                    {
                        AppState.saveCount |= 1;
                    }
                    // The whole mask is stored, so all three pool flags persist together.
                    recordcache.putInt("STOCK_POND_CHOICE", AppState.saveCount);
                    navigator.removeScreen(this, true);
                    return;
                case 933:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        AppState.saveCount &= 13;
                    } else
                    {
                        AppState.saveCount |= 2;
                    }
                    recordcache.putInt("STOCK_POND_CHOICE", AppState.saveCount);
                    navigator.removeScreen(this, true);
                    return;
                case 934:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        AppState.saveCount &= 11;
                    } else
                    {
                        AppState.saveCount |= 4;
                    }
                    recordcache.putInt("STOCK_POND_CHOICE", AppState.saveCount);
                    navigator.removeScreen(this, true);
                    return;
                case 935:
                    navigator.setScreen(new SettingsMenu(smsPondPageIds[listMenu.getSelectedIndex()]));
                    return;
                case 936:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        AppState.drawCount &= 14;
                    } else
                    {
                        AppState.drawCount |= 1;
                    }
                    recordcache.putInt("STOCK_POND_SMS", AppState.drawCount);
                    navigator.removeScreen(this, true);
                    // After saving locally, the full `drawCount` mask is sent to the server.
                    sendSmsWarnSetting();
                    return;
                case 937:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        AppState.drawCount &= 13;
                    } else
                    {
                        AppState.drawCount |= 2;
                    }
                    recordcache.putInt("STOCK_POND_SMS", AppState.drawCount);
                    navigator.removeScreen(this, true);
                    sendSmsWarnSetting();
                    return;
                case 938:
                    if (listMenu.getSelectedIndex() == 0)
                    {
                        AppState.drawCount &= 11;
                    } else
                    {
                        AppState.drawCount |= 4;
                    }
                    recordcache.putInt("STOCK_POND_SMS", AppState.drawCount);
                    navigator.removeScreen(this, true);
                    sendSmsWarnSetting();
                    return;
                case 944:
                    AppState.pageIndex = listMenu.getSelectedIndex();
                    recordcache.putInt("SSJP", AppState.pageIndex);
                    navigator.removeScreen(this, true);
                    return;

                case 998:
                    // Clears the saved login fields in memory, writes the cleared values to the
                    // store, and opens a fresh `LoginScreen2`.
                    AppState.password = "";
                    AppState.userName = "";
                    AppState.token = "";
                    AppState.sessionKey = "";
                    AppState.state = 0;
                    AppState.startTime = 0L;
                    RecordCache recordcache1 = new RecordCache("DZHtianyuan1");
                    recordcache1.putString("USER_ID", AppState.password);
                    recordcache1.putString("PHONE_NUMBER", AppState.userName);
                    recordcache1.putString("USER_REG", AppState.token);
                    recordcache1.putString("USER_PAS", AppState.sessionKey);
                    recordcache1.putInt("MONEY_TAG", AppState.state);
                    navigator.removeScreen(this, true);
                    navigator.setScreen(new LoginScreen2());
                    return;
            }
        } else
        {
            // 1008 closes the page without applying the selection.
            if (event.getCode() == 1008)
            {
                navigator.removeScreen(this, true);
                return;
            }
            // 7004 and 7005 move the selection by one row, and 7002 and 7003 by a page. Each is
            // followed by a redraw of the list.
            if (event.getCode() == 7004)
            {
                listMenu.moveUp();
                refreshWidget(listMenu);
            } else
            if (event.getCode() == 7005)
            {
                listMenu.moveDown();
                refreshWidget(listMenu);
            } else
            if (event.getCode() == 7002)
            {
                listMenu.pageUp();
                refreshWidget(listMenu);
            } else
            if (event.getCode() == 7003)
            {
                listMenu.pageDown();
                refreshWidget(listMenu);
            } else
            {
                return;
            }
        }
    }

    /**
     * Sends request type 2953 with the whole `drawCount` mask as one byte. Unlike `syncStocks`, it
     * shows no loading popup, and `onResponse` reads no field for this type.
     */
    private void sendSmsWarnSetting()
    {
        PacketWriter packet = new PacketWriter(2953);
        packet.writeByte(AppState.drawCount);
        sendRequest(new Request(packet, pageId));
    }

    /**
     * Handles the reply to `syncStocks`. A first byte of 0 means success and is handled by
     * `syncMode`. Codes 1 and 2 pick specific error texts, and anything else a generic retry text.
     * The loading popup is stopped for every response.
     */
    public final void onResponse(Response response)
    {
        super.onResponse(response);
        byte abyte0[];
        if ((abyte0 = response.getValue(2912)) != null)
        {
            DataReader packetreader;
            int result;
            if ((result = (packetreader = new DataReader(abyte0)).readByte()) == 0)
            {
                switch (syncMode)
                {
                    case 3:
                        syncPrompt.setMessage("自选股同步成功");
                        break;

                    case 0:
                        syncMode = 3;
                        // Saves the downloaded list before uploading, so the upload in mode 3
                        // sends `AppState.messages`.
                        saveStockList(packetreader.readStringArray());
                        syncStocks(1);
                        break;

                    case 1:
                        String as[] = packetreader.readStringArray();
                        // `AppState.messages` is replaced by an empty `Vector` sized to the reply
                        // before `saveStockList` adds the codes.
                        AppState.messages = new Vector<>(as.length);
                        saveStockList(as);
                        syncPrompt.setMessage("自选股下载成功");
                        break;

                    case 2:
                        syncPrompt.setMessage("自选股上传成功");
                        break;
                }
            } else
            {
                String s;
                if (result == 1)
                {
                    s = "您的用户名不存在";
                } else
                if (result == 2)
                {
                    s = "您的密码错误";
                } else
                {
                    s = "未知错误,请重试";
                }
                switch (syncMode)
                {
                    case 0:
                    case 3:
                        syncPrompt.setMessage("自选股同步失败," + s);
                        break;

                    case 1:
                        syncPrompt.setMessage("自选股下载失败," + s);
                        break;

                    case 2:
                        syncPrompt.setMessage("自选股上传失败," + s);
                        break;
                }
            }
        }
        // Runs even when the reply has no 2912 value, for example after the SMS warning request.
        subPage.stop();
        removePopup(subPage);
    }

    /**
     * Adds each code through `Log.add` and saves once after the loop, so an empty array still
     * triggers one save.
     */
    private static void saveStockList(String stockCodes[])
    {
        for (int i = 0; i < stockCodes.length; i++)
        {
            Log.add(stockCodes[Math.abs(i)]);
        }

        Log.save();
    }

    public final void handleKeyInput(boolean keyStates[])
    {
        super.handleKeyInput(keyStates);
    }

    /**
     * Stored refresh seconds to list row. Unknown values fall back to row 0, the same as 5
     * seconds.
     */
    private static int secondsToIndex(int seconds)
    {
        switch (seconds)
        {
            default:
                return 0;

            case 5:
                return 0;

            case 10:
                return 1;

            case 15:
                return 2;

            case 30:
                return 3;

            case 60:
                return 4;
        }
    }

    /**
     * List row to refresh seconds. A row outside 0..4 yields 0.
     */
    private static int indexToSeconds(int index)
    {
        switch (index)
        {
            default:
                return 0;

            case 0:
                return 5;

            case 1:
                return 10;

            case 2:
                return 15;

            case 3:
                return 30;

            case 4:
                return 60;
        }
    }

}
