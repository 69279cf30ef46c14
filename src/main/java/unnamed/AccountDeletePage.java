/*
 * Lists the locally stored accounts and deletes the chosen one after the user confirms. The
 * constructor builds masked labels from AccountStore.accounts, and update puts them in a scroll
 * list under a title, soft key bar and loading bar. On a select event, post stores the list index
 * in selectedIndex and shows a confirmation dialog. Event 6007 sends a request built from the
 * register pair and that account's fields. onResponse then removes the same index from
 * AccountStore.accounts, saves the record and shows a message page whose next page is a fresh
 * AccountDeletePage.
 */
package unnamed;

public final class AccountDeletePage extends BasePage {
    private ClockTitleBar titleBar;
    private SoftKeyBar softKeyBar;
    private ScrollList list;
    private MessagePage messagePage;
    private int selectedIndex;
    private String[] labels;

    public AccountDeletePage() {
        super(3005);
        (new String[1])[0] = "名称";
        (new String[1])[0] = "1006";
        // Labels are built in the constructor so they exist before update hands them to the list;
        // buildLabels reads AccountStore.accounts at the moment it is called.
        this.buildLabels();
    }

    public final void update() {
        this.softKeyBar = new SoftKeyBar(1000, AppState.marketScreen, "删除", "返回");
        super.showWidget(this.softKeyBar);
        // The loading bar is kept in subPage so post and onResponse can start, show and hide it
        // around the request.
        super.subPage = new LoadingBar();
        super.addWidget(super.subPage);
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "删除旧账号", false);
        super.addWidget(this.titleBar);
        this.list = new ScrollList(1000, AppState.listScreen);
        this.list.setMode(4);
        this.list.setShowIndex(false);
        this.list.addItems(this.labels);
        super.showWidget(this.list);
    }

    /**
     * Produces one label per stored account, numbered from 1, with column 1 passed through
     * TradeTables.maskMiddle; for example, the third account gets "3、" followed by its masked
     * value. An empty account array gives an empty label array, which post uses to ignore
     * selection.
     */
    private void buildLabels() {
        this.labels = new String[AccountStore.accounts.length];

        for(int i = 0; i < AccountStore.accounts.length; ++i) {
            this.labels[i] = new StringBuffer()
                    .append(i + 1)
                    .append("\u3001")
                    .append(TradeTables.maskMiddle(AccountStore.accounts[i][1]))
                    .toString();
        }

    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        // The loading bar is stopped and hidden before any outcome, since each branch below ends
        // by showing a new screen.
        super.subPage.stop();
        super.removePopup(super.subPage);
        RecordFile[] sections;
        // With no sections there is no reply to decode, and the account store is left unchanged.
        if((sections = response.getSections()) == null) {
            this.messagePage = new MessagePage("　　连接失败，请重试。");
            navigator.setScreen(this.messagePage);
        } else {
            TableDocument doc;
            // A reply that decodes but is not ok shows its error text and keeps the account.
            if(!(doc = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
                this.messagePage = new MessagePage(doc.getError());
                navigator.setScreen(this.messagePage);
            } else {
                // Copies every account except the one at selectedIndex into an array one shorter.
                // With 4 accounts and index 1, entry 0 is copied first, then entries 2 and 3 go to
                // positions 1 and 2. selectedIndex must still hold the index set in post when the
                // deletion was confirmed.
                String[][] accounts = AccountStore.accounts;
                int removed = this.selectedIndex;
                String[][] remaining = new String[accounts.length - 1][];
                System.arraycopy(accounts, 0, remaining, 0, removed);
                System.arraycopy(accounts, removed + 1, remaining, removed, remaining.length - removed);
                AccountStore.accounts = remaining;
                // Persists the shrunk list under record 25, the same record RegisterVerifyPage
                // writes after fetching accounts.
                AccountStore.saveRecord(25);
                this.buildLabels();
                this.messagePage = new MessagePage("　　账号删除完毕。");
                this.messagePage.markLoaded(true);
                // The message page leads to a new instance, whose constructor builds its labels
                // from the updated store.
                this.messagePage.setNextPage(new AccountDeletePage());
                this.messagePage.setButtonTexts("", "返回");
                navigator.setScreen(this.messagePage);
            }
        }
    }

    public final void post(ArrayPrinter event) {
        if(event.getCode() == 1007 || event.getCode() == 1006) {
            // With no accounts there is nothing to confirm, and indexing the accounts below would
            // fail.
            if(this.labels.length == 0) {
                return;
            }

            this.selectedIndex = this.list.getSelectedIndex();
            StringBuffer buffer;
            (buffer = new StringBuffer())
                    .append("操作类别: ")
                    .append("删除账号");
            buffer.append("\n")
                    .append("\n")
                    .append(new StringBuffer()
                            .append("是否确认删除账号: ")
                            .append(AccountStore.accounts[this.selectedIndex][1])
                            .append("？")
                            .toString());
            navigator.setScreen(new ConfirmListDialog("删除账号", buffer.toString(), this, "确定", "取消"));
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
            navigator.setScreen(new AccountSelectScreen());
        } else if(event.getCode() == 6007) {
            this.messagePage = new MessagePage("　　请求提交中，请稍候……");
            navigator.setScreen(this.messagePage);
            super.subPage.stop();
            super.subPage.start();
            super.addPopup(super.subPage);
            // The request carries the registered pair and the selected account's three columns;
            // column 1 is sent under both keys 1016 and 1019.
            TableDocument request = (new TableDocument("13010")).put("2002", AccountStore.register[0]).put("2007", AccountStore.register[1]).put("1021", AccountStore.accounts[this.selectedIndex][0]).put("1016", AccountStore.accounts[this.selectedIndex][1]).put("1019", AccountStore.accounts[this.selectedIndex][1]).put("1005", AccountStore.accounts[this.selectedIndex][2]);
            RecordFile[] files = new RecordFile[]{new RecordFile(request.toBytes())};
            // onResponse here does not read the request code, so it treats any reply as the delete
            // result.
            this.sendRequestWithCode(new Request(files, 21000, this.requestHandler), 1);
        }

    }
}
