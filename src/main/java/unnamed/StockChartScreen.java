/*
 * Shows a bar chart for the security in AppState.appUrl and AppState.appPath. update() builds the
 * chart, title, swipe bar, soft keys and a popup menu whose layout depends on AppState.hitX.
 * Requests go out as batches of PacketWriter packets tagged with pageId, and onResponse feeds each
 * returned section, keyed by the same packet codes, into klineView. Moving past the chart's left
 * edge pages back by making the first bar's date the new stockIndex and pushing the old one onto
 * stockHistory; moving past the right edge pops it. dragState keeps one paging reload in flight at
 * a time, and pendingAction picks which extra series each reload carries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockChartScreen extends BasePage {

	/**
	 * Popup menu opened by codes 1007/2007; post() receives its selections as code 3000. Item
	 * labels, item positions and submenu group numbers all depend on the layout chosen in update()
	 * and on the trade items that updateMenu or onResponse may prepend.
	 */
	private PopupMenu optionList;

	/**
	 * Default menu. Submenus are attached by position, so the period list goes on item 0 and the
	 * indicator list on item 1. K线周期 and 技术指标 must stay first, and trade items that are prepended
	 * shift both positions.
	 */
	private String[] menuItems = {
		"K线周期", "技术指标", "向前复权", "向后复权", "分时走势", "F10信息", "实时解盘", "加入自选"
	};
	/**
	 * Replaces menuItems once either adjust mode is chosen, so the two adjust entries collapse
	 * into the single cancel entry.
	 */
	private String[] menuItemsNoAdjust = {
		"K线周期", "技术指标", "取消复权", "分时走势", "F10信息", "实时解盘", "加入自选"
	};
	private String[] menuItemsMinimal = {
		"K线周期", "技术指标", "分时走势", "实时解盘", "加入自选"
	};
	/**
	 * Position i is mapped by selectPeriod to a period code: 0-4 give 1-5, and 5, 6, 7 give 7, 8,
	 * 9.
	 */
	private String[] periodNames = {
		"1分钟线", "5分钟线", "15分钟线", "30分钟线", "60分钟线", "日K线", "周K线", "月K线"
	};
	/**
	 * Position i goes to selectIndicator. Positions 9 and 10 are routed to handleAction 1 and 2
	 * rather than to a plain setIndicator call.
	 */
	private String[] indicatorNames = {
		"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "BOLL", "WR", "DMA", "DDX", "BS点"
	};
	/**
	 * Used when hitX is 27. post() dispatches this layout by position, not label: 2 adds to the
	 * watch list, 3 opens StockDetailPage, 4 and 5 call handleAction 0 and 1.
	 */
	private String[] menuItemsIndex = {
		"K线周期", "技术指标", "加入自选", "分时走势", "K线走势", "标的K线"
	};
	/**
	 * Used when hitX is 7 and dispatched by position like menuItemsIndex. With four entries, only
	 * positions 2 and 3 reach an action.
	 */
	private String[] menuItemsCompact = {
		"K线周期", "技术指标", "加入自选", "分时走势"
	};
	private ClockTitleBar titleBar;
	private RatingBar swipeBar;
	private SoftKeyBar bottomBar;
	private ChartView klineView;
	/**
	 * Bar type code written as a byte in each 2944 packet: 1-5 for minute bars, 7 daily, 8 weekly,
	 * 9 monthly. It starts at 7 to match the initial 日K线 title. Every daily-only request forces it
	 * back to 7.
	 */
	private int period = 7;
	private String stockCode = "";
	private String stockName = "";
	/**
	 * Read from the 2200 header. Nonzero enables trade menu items and the handleAction overlays;
	 * the value 27 also selects handleAction's index-switch branch.
	 */
	private int tradeFlag = 0;
	/**
	 * Stack of earlier stockIndex values, with 0 meaning an empty slot. Pushes fill the lowest
	 * empty slot from index 1 up, so slot 0 is never written and at most 19 values are kept; when
	 * all are full, a push drops the value. Pops take the highest nonzero slot.
	 */
	private int[] stockHistory = null;
	/**
	 * Paging anchor written as an int in each bar request. 0 means the latest bars; otherwise it
	 * holds the date of the first visible bar from klineView.getFirstDate().
	 */
	private int stockIndex = 0;
	/**
	 * Code to return to after handleAction(1) switched to the index chart. It is empty when no
	 * switch happened, which disables the return paths in post() and handleAction.
	 */
	private String originalStock = "";
	/**
	 * Written as a byte in each 2958 packet and mirrored into klineView.adjustMode. 向前复权 sets 0
	 * and 向后复权 sets 1.
	 */
	private int adjustMode = 0;
	/**
	 * True while either adjust mode is active, since both adjust items set it. It selects
	 * menuItemsNoAdjust when onResponse rebuilds the menu and is passed to loadAdjust.
	 */
	private boolean forwardAdjust = false;
	/**
	 * Extra series that requestPendingKline adds to a paging reload: 0 → 2918, 1 → 2919, 2 → 2920,
	 * 3 → 2928, 4 → 2933, anything else → a plain requestKlineData. selectPeriod and
	 * selectIndicator reset it to -1.
	 */
	private int pendingAction = -1;
	/**
	 * 0 idle, 1 loading older bars, 2 loading newer bars. Paging is allowed only at 0, and
	 * onResponse resets it to 0 after bars arrive, so a second scroll cannot start another reload
	 * meanwhile.
	 */
	private int dragState = 0;
	/**
	 * Set by a press on the swipe bar; while true, paintForeground keeps moving the cursor.
	 */
	private boolean touchActive = false;

	/**
	 * Copies the current code and name from AppState when constructed, so callers set
	 * AppState.appUrl first.
	 */
	public StockChartScreen() {
		super(2100);
		this.stockCode = AppState.appUrl;
		this.stockName = AppState.appPath;
	}

	/**
	 * Used by handleAction(1) to open the index chart while keeping the code to return to.
	 */
	private StockChartScreen(String originalStock) {
		super(2100);
		this.originalStock = originalStock;
		this.stockCode = AppState.appUrl;
		this.stockName = AppState.appPath;
	}

	/**
	 * 页面加载完成时初始化K线图
	 */
	public final void update() {
		// K线图尚未创建或没有数据时初始化
		if (this.klineView == null || this.klineView.isEmpty()) {
			// 初始化股票历史记录
			this.stockHistory = new int[20];
			// 显示加载指示器
			this.subPage = new LoadingBar();
			// The loading bar has to exist before requestKlineData below, which calls
			// subPage.start() and adds it as a popup.
			addWidget(this.subPage);
			// 创建K线图控件
			if (AppState.zoom == 1) {
				// When AppState.zoom is 1 the chart takes AppState.bannerScreen as its area;
				// otherwise it takes infoScreen.
				this.klineView = new ChartView(1000, AppState.bannerScreen);
			} else {
				this.klineView = new ChartView(1000, AppState.infoScreen);
			}
			if (AppState.running) {
				this.klineView.setWideBars(8);
			}
			addWidget(this.klineView);
			requestKlineData(this.period);
			// 创建时钟标题栏
			this.titleBar = new ClockTitleBar(AppState.homeScreen, AppState.appPath + " 日K线");
			addWidget(this.titleBar);
			if (AppState.zoom == 1) {
				// A swipe bar is created in every case but added only in some branches: the
				// default layout shows it only when zoom is 1.
				this.swipeBar = new RatingBar(AppState.menuScreen, 7000);
			} else {
				this.swipeBar = new RatingBar(AppState.newsScreen, AppState.listItems);
			}
			// 创建选项列表
			this.optionList = new PopupMenu(this, 2101, 3000);
			// 根据页面上下文设置不同的菜单选项
			if (AppState.hitX == 27) {
				addWidget(this.swipeBar);
				addPopup(this.swipeBar);
				this.optionList.setItems(this.menuItemsIndex, true);
				this.optionList.setSubOptions(this.periodNames, 0);
				this.optionList.setSubOptions(this.indicatorNames, 1);
			} else if (AppState.hitX == 7) {
				// Layouts 7 and 0 replace the chart just built with one on infoScreen whatever the
				// zoom, and create their swipe bar on newsScreen.
				removeWidget(this.klineView);
				this.klineView = new ChartView(1000, AppState.infoScreen);
				addWidget(this.klineView);
				if (AppState.zoom == 1) {
					this.swipeBar = new RatingBar(AppState.newsScreen, 7000);
				} else {
					this.swipeBar = new RatingBar(AppState.newsScreen, AppState.listItems);
				}
				addWidget(this.swipeBar);
				addPopup(this.swipeBar);
				this.optionList.setItems(this.menuItemsCompact, true);
				this.optionList.setSubOptions(this.periodNames, 0);
				this.optionList.setSubOptions(this.indicatorNames, 1);
			} else if (AppState.hitX == 0) {
				removeWidget(this.klineView);
				this.klineView = new ChartView(1000, AppState.infoScreen);
				addWidget(this.klineView);
				if (AppState.zoom == 1) {
					this.swipeBar = new RatingBar(AppState.newsScreen, 7000);
				} else {
					this.swipeBar = new RatingBar(AppState.newsScreen, AppState.listItems);
				}
				addWidget(this.swipeBar);
				addPopup(this.swipeBar);
				this.optionList.setItems(this.menuItemsMinimal, true);
				this.optionList.setSubOptions(this.periodNames, 0);
				this.optionList.setSubOptions(this.indicatorNames, 1);
			} else {
				// 默认模式
				if (AppState.zoom == 1) {
					addWidget(this.swipeBar);
					addPopup(this.swipeBar);
				}
				this.optionList.setItems(this.menuItems, true);
				this.optionList.setSubOptions(this.periodNames, 0);
				this.optionList.setSubOptions(this.indicatorNames, 1);
			}
			// 底部软键栏
			this.bottomBar = new SoftKeyBar(2000, AppState.marketScreen, "菜单", "返回");
			showWidget(this.bottomBar);
		}
	}

	// ========== 数据请求方法 ==========

	/**
	 * 切换K线周期请求
	 * @param klineType K线类型 (1=1分钟, 2=5分钟, 3=15分钟, 4=30分钟, 5=60分钟, 7=日, 8=周, 9=月)
	 */
	private void requestKlineData(int klineType) {
		// Bars, header, previous close and adjust data go out as one Request, and onResponse reads
		// each section back by the same code. The fourth packet asks for 200 bars before
		// stockIndex.
		this.subPage.start();
		addPopup(this.subPage);
		PacketWriter[] packets = new PacketWriter[4];
		// 请求K线数据
		packets[0] = new PacketWriter(2944);
		packets[0].writeString(stockCode);
		packets[0].writeByte(klineType);
		packets[0].writeInt(stockIndex);
		packets[0].writeShort(200);
		// 请求股票名称和交易状态
		packets[1] = new PacketWriter(2200);
		packets[1].writeString(AppState.appUrl);
		// 请求昨收价
		packets[2] = new PacketWriter(2203);
		packets[2].writeString(AppState.appUrl);
		// 请求复权数据
		packets[3] = new PacketWriter(2958);
		packets[3].writeString(stockCode);
		// Each period change also asks for adjustment data in the current mode.
		packets[3].writeByte(this.adjustMode);
		sendRequest(new Request(packets, this.pageId));
		// A second request for just the newest bar; sendKlineHeader sends it only while stockIndex
		// is 0.
		sendKlineHeader(klineType);
	}

	/**
	 * 日K线请求（带DDX数据）
	 */
	private void requestDailyKline() {
		// Returns to daily bars with the 2918 series, which onResponse passes to loadDdx. The
		// chart is cleared and unzoomed first so old bars of another period are not mixed in.
		this.subPage.start();
		addPopup(this.subPage);
		this.titleBar.setLabel(AppState.appPath + " 日K线");
		this.klineView.clear();
		this.klineView.resetZoom();
		this.klineView.setDateMode(false);
		PacketWriter[] packets = new PacketWriter[3];
		// 请求股票名称头信息
		packets[0] = new PacketWriter(2200);
		packets[0].writeString(AppState.appUrl);
		// 请求DDX数据
		packets[1] = new PacketWriter(2918);
		packets[1].writeString(this.stockCode);
		packets[1].writeInt(stockIndex);
		packets[1].writeShort(200);
		// 请求日K线数据
		this.period = 7;
		packets[2] = new PacketWriter(2944);
		packets[2].writeString(this.stockCode);
		packets[2].writeByte(this.period);
		packets[2].writeInt(stockIndex);
		packets[2].writeShort(200);
		sendRequest(new Request(packets, this.pageId));
	}

	/**
	 * 日K线请求（带信号数据）
	 */
	private void requestIndexKline() {
		// Same as requestDailyKline, but the extra packet is 2933, keyed by AppState.appUrl, and
		// its reply goes to loadSignals.
		this.subPage.start();
		addPopup(this.subPage);
		this.titleBar.setLabel(AppState.appPath + " 日K线");
		this.klineView.clear();
		this.klineView.resetZoom();
		this.klineView.setDateMode(false);
		PacketWriter[] packets = new PacketWriter[3];
		// 请求股票名称头信息
		packets[0] = new PacketWriter(2200);
		packets[0].writeString(AppState.appUrl);
		// 请求信号数据
		packets[1] = new PacketWriter(2933);
		packets[1].writeString(AppState.appUrl);
		packets[1].writeInt(stockIndex);
		packets[1].writeShort(200);
		// 请求日K线数据
		this.period = 7;
		packets[2] = new PacketWriter(2944);
		packets[2].writeString(this.stockCode);
		packets[2].writeByte(this.period);
		packets[2].writeInt(stockIndex);
		packets[2].writeShort(200);
		sendRequest(new Request(packets, this.pageId));
	}

	/**
	 * 复权K线请求
	 */
	private void requestAdjustedKline() {
		this.subPage.start();
		addPopup(this.subPage);
		// On the daily view only the adjust packet is fetched, because the bars are already
		// loaded. Other periods first switch the chart to daily bars and fetch them along with the
		// adjust data.
		if (this.period == 7) {
			// 日K线直接请求复权数据
			PacketWriter[] packets = new PacketWriter[1];
			packets[0] = new PacketWriter(2958);
			packets[0].writeString(this.stockCode);
			packets[0].writeByte(this.adjustMode);
			sendRequest(new Request(packets, this.pageId));
		} else {
			// 其他周期需要重新请求日K线
			this.titleBar.setLabel(AppState.appPath + " 日K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			PacketWriter[] packets = new PacketWriter[3];
			packets[0] = new PacketWriter(2200);
			packets[0].writeString(AppState.appUrl);
			packets[1] = new PacketWriter(2958);
			packets[1].writeString(this.stockCode);
			packets[1].writeByte(this.adjustMode);
			this.period = 7;
			packets[2] = new PacketWriter(2944);
			packets[2].writeString(this.stockCode);
			packets[2].writeByte(this.period);
			packets[2].writeInt(stockIndex);
			packets[2].writeShort(200);
			sendRequest(new Request(packets, this.pageId));
		}
		navigator.removePendingById(this.pageId);
	}

	/**
	 * 请求最新一根K线及行情头信息
	 * @param klineType K线类型
	 */
	private void sendKlineHeader(int klineType) {
		// Packet 2944 with a count of 1 asks only for the newest bar, along with the header and
		// previous close. Since the reply holds a 2944 section, onResponse calls this again, so
		// the newest bar keeps being re-requested while stockIndex is 0.
		PacketWriter[] packets = new PacketWriter[3];
		packets[0] = new PacketWriter(2944);
		packets[0].writeString(this.stockCode);
		packets[0].writeByte(klineType);
		packets[0].writeInt(stockIndex);
		packets[0].writeShort(1);
		packets[1] = new PacketWriter(2200);
		packets[1].writeString(AppState.appUrl);
		packets[2] = new PacketWriter(2203);
		packets[2].writeString(AppState.appUrl);
		Request request = new Request(packets, this.pageId);
		// Only the latest view is refreshed. Once paged back (stockIndex nonzero) the request is
		// not dispatched and navigator.removePendingById is called for this page instead.
		if (stockIndex == 0) {
			dispatchRequest(request);
		} else {
			navigator.removePendingById(this.pageId);
		}
	}

	public final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
	}

	/**
	 * 事件处理
	 */
	public final void post(ArrayPrinter data) {
		// Codes come from the soft keys, the popup menu (3000), chart keys (7002-7005) and chart
		// edge events (1004/1005).
		switch (data.getCode()) {
			case 1004:
				// 记录当前位置后按首根K线日期重新请求
				if (this.dragState == 0) {
					if (this.stockIndex != 0) {
						// Pushes the current anchor before moving further back. Starting at 1
						// leaves slot 0 unused, and a stockIndex of 0 is never pushed because
						// popping to empty already yields 0.
						for (int i = 1; i < this.stockHistory.length; ++i) {
							if (this.stockHistory[i] == 0) {
								this.stockHistory[i] = this.stockIndex;
								break;
							}
						}
					}
					// Removing the chart and setting dragState to 1 hides it and blocks further
					// paging until onResponse loads the older bars with reset(false) and shows the
					// chart again.
					this.stockIndex = this.klineView.getFirstDate();
					requestPendingKline();
					this.dragState = 1;
					removeWidget(this.klineView);
					return;
				}
				break;

			case 1005:
				// 恢复上一次记录的位置重新请求
				if (this.stockIndex != 0 && this.dragState == 0) {
					// Pops the newest saved anchor. Example: with slots {0, d1, d2, 0, …} and
					// stockIndex d3, the loop finds d2 at slot 2, sets stockIndex to d2 and clears
					// that slot. If every slot is 0, stockIndex becomes 0 and the reload returns
					// to the latest bars.
					int i = this.stockHistory.length - 1;
					while (i >= 0) {
						if (this.stockHistory[i] != 0) {
							this.stockIndex = this.stockHistory[i];
							this.stockHistory[i] = 0;
							break;
						}
						if (i == 0) {
							this.stockIndex = 0;
						}
						--i;
					}
					requestPendingKline();
					this.dragState = 2;
					removeWidget(this.klineView);
					return;
				}
				break;

			case 1006:
			case 2006:
				// Back: after removing this screen, a lone remaining screen is replaced by
				// MarketDataPage(1110). A nonzero hitY opens ChannelPage(4500 + hitY), e.g. hitY 3
				// gives 4503. Otherwise pending screens are removed.
				this.navigator.removeScreen(this, true);
				if (this.navigator.getScreenCount() == 1) {
					this.navigator.setScreen(new MarketDataPage(1110));
					return;
				}
				if (AppState.hitY != 0) {
					this.navigator.setScreen(new ChannelPage(4500 + AppState.hitY));
					return;
				}
				this.getController().removePendingScreens();
				return;

			case 1007:
			case 2007:
				this.navigator.setScreen(this.optionList);
				return;

			case 1008:
			case 2008:
				// If this chart was reached by switching to the index, the switched-from code is
				// restored and the name cleared, so the next 2200 header fills it in.
				if (this.originalStock.length() > 0) {
					AppState.appUrl = this.originalStock;
					AppState.appPath = "";
				}
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new StockDetailPage((byte) 0));
				return;

			case 3000:
				// Non-index layouts match top-level items by label, so the trade items that
				// onResponse or updateMenu may prepend do not disturb those matches.
				if (AppState.hitX != 7 && AppState.hitX != 27) {
					// 交易菜单项排在列表前部，子菜单下标随之后移
					int menuOffset = 0;
					// menuOffset equals the number of trade items prepended ahead of the submenus:
					// 3 when logged in, 1 when not, and 0 for a zero tradeFlag or a market that
					// fails isShanghaiOrShenzhen. Example: when logged in, the period submenu is
					// group 3.
					if (StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)) {
						if (TradeTables.isLoggedIn()) {
							menuOffset = 3;
						} else {
							menuOffset = 1;
						}
					}
					if (this.tradeFlag == 0) {
						menuOffset = 0;
					}
					if (this.optionList.getGroup() == -1) {
						String item = this.optionList.getSelectedItem();
						if (item.equals("委托交易")) {
							TradeTables.openTrade(this.navigator);
						} else if (item.equals("委托买入")) {
							// OrderPage is given appUrl without its first two characters.
							String code = AppState.appUrl.substring(2);
							OrderPage orderPage = new OrderPage(0);
							this.navigator.setScreen(orderPage);
							orderPage.setStockCode(code);
						} else if (item.equals("委托卖出")) {
							String code = AppState.appUrl.substring(2);
							OrderPage orderPage = new OrderPage(1);
							this.navigator.setScreen(orderPage);
							orderPage.setStockCode(code);
						} else if (item.equals("委托撤单")) {
							this.navigator.setScreen(new CancelOrderPage2());
						} else if (item.equals("分时走势")) {
							this.navigator.removeScreen(this, true);
							this.navigator.setScreen(new StockDetailPage((byte) 0));
						} else if (item.equals("加入自选")) {
							// New codes are added only while AppState.messages holds fewer than
							// 100 entries; otherwise an alert explains the limit.
							if (AppState.messages.size() < 100) {
								Log.add(AppState.appUrl);
								Log.save();
							} else {
								this.navigator.setScreen(new AlertDialog(910,
										"您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票"));
							}
						} else if (item.equals("实时解盘")) {
							this.navigator.setScreen(new StockIndexScreen(2200));
							return;
						} else if (item.equals("F10信息")) {
							// The F10 address is built from AppState.mode, the first two
							// characters of appUrl and the rest of it.
							String url = "http://news.example/wap/" + AppState.mode + "/stock/"
									+ AppState.appUrl.substring(0, 2) + "/"
									+ AppState.appUrl.substring(2, AppState.appUrl.length()) + "/index.wml";
							this.navigator.setScreen(new WapPage(6000, url, this.titleBar.getLabel()));
						} else if (item.equals("向前复权")) {
							// Both adjust items set the mode on the screen and on the chart before
							// requestAdjustedKline, so the 2958 packet and loadAdjust agree.
							// updateMenu(false) then swaps in the menu with the cancel entry.
							this.adjustMode = 0;
							this.klineView.adjustMode = 0;
							this.forwardAdjust = true;
							this.klineView.adjusted = true;
							requestAdjustedKline();
							updateMenu(false);
						} else if (item.equals("向后复权")) {
							this.adjustMode = 1;
							this.klineView.adjustMode = 1;
							this.forwardAdjust = true;
							this.klineView.adjusted = true;
							requestAdjustedKline();
							updateMenu(false);
						} else if (item.equals("取消复权")) {
							this.forwardAdjust = false;
							this.klineView.adjusted = false;
							// Cancelling sends no request; the chart restores its own unadjusted
							// bars and the full menu comes back.
							this.klineView.restoreOriginal();
							updateMenu(true);
						}
					} else if (this.optionList.getGroup() == menuOffset + 0) {
						selectPeriod();
					} else if (this.optionList.getGroup() == menuOffset + 1) {
						selectIndicator();
					}
					return;
				}
				// Layouts 27 and 7 never get trade items, because onResponse skips them for these
				// hitX values. Their top-level items are therefore dispatched by fixed position
				// and their submenus stay at groups 0 and 1.
				if (this.optionList.getGroup() == -1) {
					if (this.optionList.getSelectedIndex() == 2) {
						if (AppState.messages.size() < 100) {
							Log.add(AppState.appUrl);
							Log.save();
							return;
						}
						this.navigator.setScreen(new AlertDialog(910,
								"您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票"));
						return;
					}
					if (this.optionList.getSelectedIndex() == 3) {
						this.navigator.removeScreen(this, true);
						this.navigator.setScreen(new StockDetailPage((byte) 0));
						return;
					}
					if (this.optionList.getSelectedIndex() == 4) {
						handleAction(0);
						return;
					}
					if (this.optionList.getSelectedIndex() == 5) {
						handleAction(1);
						return;
					}
					break;
				}
				if (this.optionList.getGroup() == 0) {
					selectPeriod();
					return;
				}
				if (this.optionList.getGroup() == 1) {
					selectIndicator();
					return;
				}
				break;

			case 4010:
				return;

			case 7002:
				// Zoom keys change only the chart's view and send no request.
				this.klineView.zoomIn();
				return;

			case 7003:
				this.klineView.zoomOut();
				break;

			case 7004:
				// Same as 1004, but it pages back only when moveCursorLeft(1) returns true and no
				// reload is in flight.
				if (this.klineView.moveCursorLeft(1) && this.dragState == 0) {
					if (this.stockIndex != 0) {
						for (int i = 1; i < this.stockHistory.length; ++i) {
							if (this.stockHistory[i] == 0) {
								this.stockHistory[i] = this.stockIndex;
								break;
							}
						}
					}
					this.stockIndex = this.klineView.getFirstDate();
					requestPendingKline();
					this.dragState = 1;
					removeWidget(this.klineView);
					return;
				}
				break;

			case 7005:
				// Same as 1005. It needs moveCursorRight(1) to return true, a nonzero stockIndex
				// (already at the latest bars otherwise) and no reload in flight.
				if (this.klineView.moveCursorRight(1) && this.stockIndex != 0 && this.dragState == 0) {
					int i = this.stockHistory.length - 1;
					while (i >= 0) {
						if (this.stockHistory[i] != 0) {
							this.stockIndex = this.stockHistory[i];
							this.stockHistory[i] = 0;
							break;
						}
						if (i == 0) {
							this.stockIndex = 0;
						}
						--i;
					}
					requestPendingKline();
					this.dragState = 2;
					removeWidget(this.klineView);
					return;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Reload for paging. It rebuilds the request at the new stockIndex so an overlay chosen
	 * through handleAction stays filled as the view moves; each numbered case sends header, one
	 * extra series and 200 daily bars.
	 */
	private void requestPendingKline() {
		switch (this.pendingAction) {
		case 0:
			requestDailyKline();
			break;
		case 1:
			this.subPage.start();
			addPopup(this.subPage);
			this.titleBar.setLabel(AppState.appPath + " 日K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			PacketWriter[] packets = new PacketWriter[3];
			packets[0] = new PacketWriter(2200);
			packets[0].writeString(AppState.appUrl);
			// The 2919 reply is handed to loadDdy in onResponse.
			packets[1] = new PacketWriter(2919);
			packets[1].writeString(this.stockCode);
			packets[1].writeInt(stockIndex);
			packets[1].writeShort(200);
			this.period = 7;
			packets[2] = new PacketWriter(2944);
			packets[2].writeString(this.stockCode);
			packets[2].writeByte(this.period);
			packets[2].writeInt(stockIndex);
			packets[2].writeShort(200);
			sendRequest(new Request(packets, this.pageId));
			break;
		case 2:
			subPage.start();
			addPopup(this.subPage);
			this.titleBar.setLabel(AppState.appPath + " 日K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			packets = new PacketWriter[3];
			packets[0] = new PacketWriter(2200);
			packets[0].writeString(AppState.appUrl);
			// The 2920 reply is handed to loadDdz.
			packets[1] = new PacketWriter(2920);
			packets[1].writeString(this.stockCode);
			packets[1].writeInt(stockIndex);
			packets[1].writeShort(200);
			this.period = 7;
			packets[2] = new PacketWriter(2944);
			packets[2].writeString(this.stockCode);
			packets[2].writeByte(this.period);
			packets[2].writeInt(stockIndex);
			packets[2].writeShort(200);
			sendRequest(new Request(packets, this.pageId));
			break;
		case 3:
			subPage.start();
			addPopup(this.subPage);
			this.titleBar.setLabel(AppState.appPath + " 日K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			packets = new PacketWriter[3];
			packets[0] = new PacketWriter(2200);
			packets[0].writeString(AppState.appUrl);
			// Unlike 2919 and 2920, this packet is keyed by AppState.appUrl; its reply goes to
			// loadSupl.
			packets[1] = new PacketWriter(2928);
			packets[1].writeString(AppState.appUrl);
			packets[1].writeInt(stockIndex);
			packets[1].writeShort(200);
			this.period = 7;
			packets[2] = new PacketWriter(2944);
			packets[2].writeString(this.stockCode);
			packets[2].writeByte(this.period);
			packets[2].writeInt(stockIndex);
			packets[2].writeShort(200);
			sendRequest(new Request(packets, this.pageId));
			break;
		case 4:
			requestIndexKline();
			break;
		default:
			// With no overlay pending, the current period is reloaded, which also refetches adjust
			// data in the current mode.
			requestKlineData(this.period);
		}
	}

	private void updateMenu(boolean show_all) {
		// show_all picks the menu with both adjust entries; false picks the one with the cancel
		// entry.
		String[] baseMenu = show_all ? this.menuItems : this.menuItemsNoAdjust;
		// The trade-enabled branches prepend trade items; otherwise the base menu is set as it
		// is.
		if (this.tradeFlag != 0 && StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)) {
			if (TradeTables.isLoggedIn()) {
				String[] newItems = new String[baseMenu.length + 3];
				System.arraycopy(baseMenu, 0, newItems, 3, baseMenu.length);
				newItems[0] = "委托买入";
				newItems[1] = "委托卖出";
				newItems[2] = "委托撤单";
				this.optionList.setItems(newItems, true);
				// Submenu positions must match the menuOffset that post() computes, 3 when logged
				// in and 1 when not, or submenu selections reach the wrong handler.
				this.optionList.setSubOptions(this.periodNames, 3);
				this.optionList.setSubOptions(this.indicatorNames, 4);
			} else {
				String[] newItems = new String[baseMenu.length + 1];
				System.arraycopy(baseMenu, 0, newItems, 1, baseMenu.length);
				newItems[0] = "委托交易";
				this.optionList.setItems(newItems, true);
				this.optionList.setSubOptions(this.periodNames, 1);
				this.optionList.setSubOptions(this.indicatorNames, 2);
			}
		} else {
			this.optionList.setItems(baseMenu, true);
			this.optionList.setSubOptions(this.periodNames, 0);
			this.optionList.setSubOptions(this.indicatorNames, 1);
		}
	}

	private void selectPeriod() {
		// Choosing a period drops any pending overlay, so later paging reloads use plain
		// requestKlineData.
		this.pendingAction = -1;
		// Indicator codes above 5 (6 and 9 from handleAction, 11 for WR, 12 for DMA) revert to 0,
		// the code selectIndicator uses for VOL.
		if (this.klineView.getIndicator() > 5) {
			this.klineView.setIndicator(0);
		}
		switch (this.optionList.getSelectedIndex()) {
		case 0:
			this.titleBar.setLabel(AppState.appPath + " 1分钟线");
			this.klineView.clear();
			this.klineView.resetZoom();
			// Minute periods put the chart in date mode true; daily, weekly and monthly use false.
			this.klineView.setDateMode(true);
			// Period codes skip 6, so list position 5 maps to code 7.
			this.period = 1;
			requestKlineData(this.period);
			break;
		case 1:
			this.titleBar.setLabel(AppState.appPath + " 5分钟线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(true);
			this.period = 2;
			requestKlineData(this.period);
			break;
		case 2:
			this.titleBar.setLabel(AppState.appPath + " 15分钟线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(true);
			this.period = 3;
			requestKlineData(this.period);
			break;
		case 3:
			this.titleBar.setLabel(AppState.appPath + " 30分钟线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(true);
			this.period = 4;
			requestKlineData(this.period);
			break;
		case 4:
			this.titleBar.setLabel(AppState.appPath + " 60分钟线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(true);
			this.period = 5;
			requestKlineData(this.period);
			break;
		case 5:
			this.titleBar.setLabel(AppState.appPath + " 日K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			this.period = 7;
			requestKlineData(this.period);
			break;
		case 6:
			this.titleBar.setLabel(AppState.appPath + " 周K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			this.period = 8;
			requestKlineData(this.period);
			break;
		case 7:
			this.titleBar.setLabel(AppState.appPath + " 月K线");
			this.klineView.clear();
			this.klineView.resetZoom();
			this.klineView.setDateMode(false);
			this.period = 9;
			requestKlineData(this.period);
			break;
		}
	}

	private void selectIndicator() {
		// Clears the BOLL overlay first, so only case 6 leaves it on.
		this.klineView.setOverlayMode(0);
		this.pendingAction = -1;
		switch (this.optionList.getSelectedIndex()) {
		case 0:
			this.klineView.setIndicator(0);
			break;
		case 1:
			this.klineView.setIndicator(1);
			break;
		case 2:
			this.klineView.setIndicator(2);
			break;
		case 3:
			this.klineView.setIndicator(3);
			break;
		case 4:
			this.klineView.setIndicator(4);
			break;
		case 5:
			this.klineView.setIndicator(5);
			break;
		case 6:// BOLL
			this.klineView.setOverlayMode(1);
			this.klineView.setIndicator(0);
			break;
		case 7:
			this.klineView.setIndicator(11);// WR
			break;
		case 8:
			this.klineView.setIndicator(12);// DMA
			break;
		case 9:// DDX and BS点: the overlays of handleAction 1 and 2
		case 10:
			// Example: position 9 gives 9 - 8 = 1, the DDX branch, and position 10 gives 2, the
			// signal branch.
			handleAction(this.optionList.getSelectedIndex() - 8);
			break;
		}
	}

	private void handleAction(int action) {
		// In the index layout only actions 0 and 1 do anything: 0 returns to the switched-from
		// code, 1 opens the 000300 chart. Both replace this screen.
		if (this.tradeFlag == 27 || AppState.hitX == 27) {
			switch (action) {
			case 0:
				if (this.originalStock != AppState.appUrl && this.originalStock.length() > 0) {
					AppState.appUrl = this.originalStock;
					AppState.appPath = "";
					this.navigator.removeScreen(this, true);
					this.navigator.setScreen(new StockChartScreen());
					return;
				}
				break;
			case 1:
				if (!AppState.appUrl.equals("SH000300")) {
					this.originalStock = AppState.appUrl;
					// AppState is updated before constructing the new screen because its
					// constructor copies appUrl and appPath.
					AppState.appUrl = "000300";
					AppState.appPath = "沪深300";
					this.navigator.removeScreen(this, true);
					this.navigator.setScreen(new StockChartScreen(this.originalStock));
				}
				break;
			}
			return;
		}
		// Outside the index layout overlays need a nonzero tradeFlag. Action 0 clears the overlay;
		// actions 1 and 2 also need checkModuleAccess to pass, and they set pendingAction so later
		// paging reloads keep fetching the same series.
		if (this.tradeFlag != 0) {
			if (action == 0) {
				this.pendingAction = -1;
				this.klineView.setIndicator(0);
			} else if (action == 1) {
				if (!checkModuleAccess(12)) {
					return;
				}
				this.pendingAction = 0;
				this.klineView.setIndicator(6);
				requestDailyKline();
			} else if (action == 2) {
				if (!checkModuleAccess(9)) {
					return;
				}
				this.pendingAction = 4;
				this.klineView.setIndicator(9);
				requestIndexKline();
			}
		}
	}

	/**
	 * 键盘事件处理，keys[9] 切换到列表中的下一只股票
	 */
	public final void handleKeyInput(boolean[] keys) {
		super.handleKeyInput(keys);
		// Direction keys focus the chart; keys 4-6 do so only when key 9 is not also set.
		if (keys[2] || keys[3] || keys[0] || keys[1]) {
			setFocusedWidget(this.klineView);
		} else if (!keys[9] && (keys[4] || keys[5] || keys[6])) {
			setFocusedWidget(this.klineView);
		}
		// Key 9 moves to the next code in AppState.items. If the current code is absent,
		// currentIndex stays 0, so the next is item 1. Example: with 3 items and the current one
		// at 2, nextIndex wraps to 0. A blank entry also wraps to 0.
		if (keys[9] && AppState.items != null && AppState.items.length > 0) {
			int currentIndex = 0;
			for (int i = 0; i < AppState.items.length; i++) {
				if (AppState.appUrl.equals(AppState.items[i])) {
					currentIndex = i;
					break;
				}
			}
			int nextIndex = currentIndex + 1;
			if (nextIndex > AppState.items.length - 1) {
				nextIndex = 0;
			}
			if (AppState.items[nextIndex].trim().length() <= 0) {
				nextIndex = 0;
			}
			AppState.appUrl = AppState.items[nextIndex];
			AppState.appPath = "";
			this.navigator.setScreen(new StockChartScreen());
		}
	}

	/**
	 * 键盘事件处理 - 按下/释放
	 */
	public final void handleKeyPress(boolean[] keys) {
		// Keys 2 and 3 are released on the chart before the base handling, and only while the
		// chart has focus.
		if (keys[2] || keys[3]) {
			if (this.focusedWidget instanceof ChartView) {
				this.klineView.releaseKeys(keys);
			}
		}
		super.handleKeyPress(keys);
		this.navigator.requestRedraw();
	}

	/**
	 * 指针事件处理 - 按下
	 */
	public final void handlePointerPress(int x, int y) {
		super.handlePointerPress(x, y);
		// Holding starts only when the swipe bar has focus and the press falls inside its owner
		// bounds.
		if (this.focusedWidget instanceof RatingBar &&
				this.swipeBar.owner.contains(x, y)) {
			this.touchActive = true;
		}
	}

	/**
	 * 前景绘制：按住左右按钮时移动K线游标
	 */
	public final void paintForeground(Graphics g) {
		super.paintForeground(g);
		// While a RatingBar touch is held, each foreground paint moves the cursor 3 bars. The
		// release (handlePointerDrag) clears touchActive.
		if (this.touchActive) {
			// Segment 0 scrolls left and segment 1 scrolls right, using the same paging rules as
			// codes 7004 and 7005.
			switch (this.swipeBar.selected) {
			case 0: {
				// 游标到达左端时加载更早的K线数据
				if (this.klineView.moveCursorLeft(3) && this.dragState == 0) {
					if (this.stockIndex != 0) {
						for (int i = 1; i < this.stockHistory.length; ++i) {
							if (this.stockHistory[i] == 0) {
								this.stockHistory[i] = this.stockIndex;
								break;
							}
						}
					}
					this.stockIndex = this.klineView.getFirstDate();
					requestPendingKline();
					this.dragState = 1;
					removeWidget(this.klineView);
				}
				// The repaint runs this method again, so the cursor keeps moving for as long as
				// the touch is held.
				this.navigator.repaint();
				break;
			}
			case 1: {
				// 游标到达右端时恢复上一次记录的位置
				if (this.klineView.moveCursorRight(3) && this.stockIndex != 0 && this.dragState == 0) {
					// Pops the newest saved anchor as in 7005; if the stack is empty, stockIndex
					// returns to 0.
					for (int i = this.stockHistory.length - 1; i >= 0; --i) {
						if (this.stockHistory[i] != 0) {
							this.stockIndex = this.stockHistory[i];
							this.stockHistory[i] = 0;
							break;
						}
						if (i == 0) {
							this.stockIndex = 0;
						}
					}
					requestPendingKline();
					this.dragState = 2;
					removeWidget(this.klineView);
				}
				this.navigator.repaint();
				break;
			}
			}
		}
	}

	/**
	 * 指针事件处理
	 */
	public final void handlePointerDrag(int x, int y) {
		super.handlePointerDrag(x, y);
		touchActive = false;
	}

	/**
	 * 请求响应处理
	 */
	public final void onResponse(Response response) {
		super.onResponse(response);
		// Default used when the response has no 2200 section. It is passed to loadKlines and
		// loadSignals.
		int kline_count = 2;
		byte[] header_data;
		if ((header_data = response.getValue(2200)) != null) {
			String old_code = AppState.appPath;
			DataReader reader = new DataReader(header_data);
			AppState.appUrl = reader.readString();
			AppState.appPath = reader.readString();
			// Stock switches clear appPath. In that case the new name is put in front of the
			// existing period title, e.g. " 日K线" becomes the name followed by " 日K线".
			if (old_code.length() == 0) {
				this.titleBar.setLabel(AppState.appPath + this.titleBar.getLabel());
			}
			// Header layout after the two strings: a trade flag byte, then the count byte used
			// below.
			this.tradeFlag = reader.readByte();
			kline_count = reader.readByte();
			// Trade items are added only for nonzero tradeFlag, Shanghai or Shenzhen codes, and
			// layouts other than 7 and 27, matching the conditions behind menuOffset in post().
			if (this.tradeFlag != 0 && StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)
					&& AppState.hitX != 7 && AppState.hitX != 27) {
				String[] baseMenu = this.forwardAdjust ? this.menuItemsNoAdjust : this.menuItems;
				if (TradeTables.isLoggedIn()) {
					// Guards against prepending trade items twice. baseMenu is menuItems (8 entries),
					// or menuItemsNoAdjust (7) after 向前复权. When logged in, the list is rebuilt if
					// it has at most one option more, so a list already carrying the single 委托交易
					// item is upgraded to the three-item form. When logged out, only the plain list
					// is extended.
					if (this.optionList.getItemCount() <= baseMenu.length + 1) {
						String[] newItems = new String[baseMenu.length + 3];
						System.arraycopy(baseMenu, 0, newItems, 3, baseMenu.length);
						newItems[0] = "委托买入";
						newItems[1] = "委托卖出";
						newItems[2] = "委托撤单";
						this.optionList.setItems(newItems, true);
						this.optionList.setSubOptions(this.periodNames, 3);
						this.optionList.setSubOptions(this.indicatorNames, 4);
					}
				} else {
					// Logged out, the single 委托交易 item is added only while the list is not yet
					// extended, so repeated headers do not add it again.
					if (this.optionList.getItemCount() <= baseMenu.length) {
						String[] newItems = new String[baseMenu.length + 1];
						System.arraycopy(baseMenu, 0, newItems, 1, baseMenu.length);
						newItems[0] = "委托交易";
						this.optionList.setItems(newItems, true);
						this.optionList.setSubOptions(this.periodNames, 1);
						this.optionList.setSubOptions(this.indicatorNames, 2);
					}
				}
			}
		}
		byte[] kline_data;
		// An empty bar payload is ignored, which also ends the sendKlineHeader refresh cycle.
		if ((kline_data = response.getValue(2944)) != null && kline_data.length != 0) {
			// A paging reload resets the chart before loading: reset(false) after moving back
			// (state 1), reset(true) after moving forward (state 2).
			if (this.dragState == 1) {
				this.klineView.reset(false);
			} else if (this.dragState == 2) {
				this.klineView.reset(true);
			}
			this.klineView.loadKlines(kline_data, kline_count, this.period);
			// Paging removed the chart, so it is shown again; an ordinary load only gives it
			// focus.
			if (this.dragState != 0) {
				showWidget(this.klineView);
			} else {
				setFocusedWidget(this.klineView);
			}
			// Clearing dragState lets the next edge event start another reload.
			this.dragState = 0;
			sendKlineHeader(this.period);
		}
		byte[] prev_data;
		if ((prev_data = response.getValue(2203)) != null) {
			DataReader reader = new DataReader(prev_data);
			// The first seven little-endian ints are skipped; the eighth is handed to the chart as
			// the previous close.
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			int prev_close = reader.readIntLE();
			this.klineView.setPrevClose(prev_close);
		}
		byte[] ddx_data;
		if ((ddx_data = response.getValue(2918)) != null) {
			this.klineView.loadDdx(ddx_data);
		}
		byte[] ddy_data;
		if ((ddy_data = response.getValue(2919)) != null) {
			this.klineView.loadDdy(ddy_data);
		}
		byte[] ddz_data;
		if ((ddz_data = response.getValue(2920)) != null) {
			this.klineView.loadDdz(ddz_data);
		}
		byte[] signal_data;
		if ((signal_data = response.getValue(2933)) != null) {
			this.klineView.loadSignals(signal_data, kline_count);
		}
		byte[] supl_data;
		if ((supl_data = response.getValue(2928)) != null) {
			this.klineView.loadSupl(supl_data);
		}
		byte[] adjust_data;
		if ((adjust_data = response.getValue(2958)) != null) {
			// The adjust data is applied with the current mode and flag, so it should arrive after
			// the adjust menu handlers have set them.
			this.klineView.loadAdjust(adjust_data, this.adjustMode, this.forwardAdjust);
		}
		// The loading bar is stopped after every response, even one carrying none of the sections
		// above.
		this.subPage.stop();
		removePopup(this.subPage);
	}
}
