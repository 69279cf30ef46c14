/*
 * Presents the open-fund menu as a numbered scroll list and opens the page matching the chosen
 * entry. update builds the title, soft keys and list, and post moves the list or acts on a
 * selection. On a selection, post compares the selected label's text with each known label and
 * navigates to the matching page; "share details" opens FundAmountDetailPage and "auto-investment"
 * opens FundSubscribePage. Because matching goes by label text, an entry in menuItems with no
 * matching string in post does nothing when chosen.
 */
package unnamed;

public final class FundMenuPage extends BasePage {
   private ClockTitleBar titleBar;
   private SoftKeyBar commandBar;
   private ScrollList menuList;
   private RatingBar waitIndicator;
   /**
    * List order sets each entry's position; the strings must equal those tested in post for the
    * entry to open anything.
    */
   private String[] menuItems = new String[]{"基金信息", "基金认购", "基金申购", "基金赎回", "分红方式", "基金转换", "基金撤单", "委托查询", "历史成交", "份额明细", "基金开户", "基金账户", "基金定投", "风险测评"};

   public FundMenuPage() {
      super(3027);
   }

   public final void update() {
      this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "选定", "返回");
      this.showWidget(this.commandBar);
      this.titleBar = new ClockTitleBar(AppState.homeScreen, "开放基金", false);
      this.addWidget(this.titleBar);
      this.menuList = new ScrollList(1000, AppState.accountScreen);
      this.menuList.setShowIndex(true);
      // The list shows index numbers in front of each entry.
      this.menuList.setMode(1);
      this.menuList.addItems(this.menuItems);
      this.showWidget(this.menuList);
      if(AppState.zoom == 1) {
         this.waitIndicator = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.waitIndicator);
      }

   }

   public final void post(ArrayPrinter e) {
      // Codes 1007 and 1006 select the current entry; the other codes move the list or call
      // navigate(this, true).
      if(e.getCode() != 1007 && e.getCode() != 1006) {
         if(e.getCode() == 1008) {
            this.navigate(this, true);
         } else if(e.getCode() == 7002 || e.getCode() == 7004) {
            this.menuList.moveUp();
            this.setFocusedWidget(this.menuList);
         } else if(e.getCode() == 7003 || e.getCode() == 7005) {
            this.menuList.moveDown();
            this.setFocusedWidget(this.menuList);
         }
      } else if(this.pageId == 3027) {
         int selected = this.menuList.getSelectedIndex();
         if(this.menuItems[selected].equals("基金信息")) {
            this.navigate(new FundListScreen());
         } else if(this.menuItems[selected].equals("基金认购")) {
            // FundTradePage gets 0 for the subscription entry and 1 for the purchase entry.
            this.navigate(new FundTradePage(0));
         } else if(this.menuItems[selected].equals("基金申购")) {
            this.navigate(new FundTradePage(1));
         } else if(this.menuItems[selected].equals("基金赎回")) {
            this.navigate(new FundRedeemPage());
         } else if(this.menuItems[selected].equals("分红方式")) {
            this.navigate(new DividendModePage());
         } else if(this.menuItems[selected].equals("基金转换")) {
            this.navigate(new FundConvertScreen());
         } else if(this.menuItems[selected].equals("基金撤单")) {
            this.navigate(new FundCancelListPage());
         } else if(this.menuItems[selected].equals("委托查询")) {
            this.navigate(new EntrustQueryPage());
         } else if(this.menuItems[selected].equals("历史成交")) {
            this.navigate(new FundHistoryQueryPage());
         } else if(this.menuItems[selected].equals("份额明细")) {
            this.navigate(new FundAmountDetailPage());
         } else if(this.menuItems[selected].equals("基金开户")) {
            this.navigate(new FundRiskAgreementScreen());
         } else if(this.menuItems[selected].equals("基金账户")) {
            this.navigate(new FundHistoryScreen());
         } else if(this.menuItems[selected].equals("基金定投")) {
            this.navigate(new FundSubscribePage());
         } else if(this.menuItems[selected].equals("风险测评")) {
            this.navigate(new ProbeQuiz());
         }
      }

   }
}
