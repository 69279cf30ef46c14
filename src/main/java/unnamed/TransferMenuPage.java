/*
 * A menu page with nine fixed entries. Soft keys 1006 and 1007 open the page that matches the
 * selected index, 1008 closes this page, and codes 7002 to 7005 move the selection and refocus the
 * list.
 */
package unnamed;

public final class TransferMenuPage extends BasePage
{

    public TransferMenuPage()
    {
        super(3029);
        menuItems = (new String[] {
            "\u94F6\u884C\u8F6C\u8BC1\u5238", "\u8BC1\u5238\u8F6C\u94F6\u884C", "\u8F6C\u8D26\u67E5\u8BE2", "\u94F6\u884C\u4F59\u989D", "\u8D44\u91D1\u8D26\u53F7\u660E\u7EC6", "\u8D44\u91D1\u5F52\u96C6", "\u8D44\u91D1\u8C03\u62E8", "\u5F53\u65E5\u8C03\u62E8\u6D41\u6C34", "\u5386\u53F2\u8C03\u62E8\u6D41\u6C34"
        });
    }

    public final void update()
    {
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "\u9009\u5B9A", "\u8FD4\u56DE");        
        showWidget(buttonBar);
        
        titleBar = new ClockTitleBar(AppState.homeScreen, "\u94F6\u8BC1\u8F6C\u8D26", false);        
        addWidget(titleBar);
        
        menuList = new ScrollList(1000, AppState.accountScreen);
        menuList.setShowIndex(true);
        menuList.setMode(100);
        menuList.addItems(menuItems);
        showWidget(menuList);
        if(AppState.zoom == 1)
        {
            progressBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(progressBar);
            addPopup(progressBar);
        }
    }

    public final void post(ArrayPrinter ap)
    {
        if(ap.getCode() == 1007 || ap.getCode() == 1006)
        {
            // Selection is handled only while pageId is 3029.
            if(pageId != 3029)
                return;
            switch(menuList.getSelectedIndex())
            {
            case 0:
                // Entries 0 and 1 open the same screen type, given the entry label plus 0 or 1
                // respectively.
                navigator.setScreen(new TransferScreen(menuItems[0], 0));
                return;

            case 1:
                navigator.setScreen(new TransferScreen(menuItems[1], 1));
                return;

            case 2:
                navigator.setScreen(new TransferQueryPage());
                return;

            case 3:
                navigator.setScreen(new BankTransferPage(menuItems[3]));
                return;

            case 4:
                navigator.setScreen(new AccountDetailScreen());
                return;

            case 5:
                navigator.setScreen(new FundCollectScreen());
                return;

            case 6:
                navigator.setScreen(new FundTransferScreen());
                return;

            case 7:
                navigator.setScreen(new DailyTransferPage());
                return;

            case 8:
                navigator.setScreen(new HistoryTransferQueryPage());
                break;
            }
            return;
        }
        if(ap.getCode() == 1008)
        {
            navigator.removeScreen(this, true);
            return;
        }
        // 7002 and 7004 both move up; 7003 and 7005 both move down.
        if(ap.getCode() == 7002 || ap.getCode() == 7004)
        {
            menuList.moveUp();
            setFocusedWidget(menuList);
            return;
        }
        if(ap.getCode() == 7003 || ap.getCode() == 7005)
        {
            menuList.moveDown();
            setFocusedWidget(menuList);
        }
    }

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private ScrollList menuList;
    private RatingBar progressBar;
    private String menuItems[];
}
