/*
 * Shows one market's quote table (global indices, forex, or one of six Hong Kong boards), or for
 * page 5004 a list of those boards, or for page 5005 a list of currency rates. update picks the
 * layout from pageId and, for table pages, calls switchCategory, which sends the first paged
 * request. post turns key and menu events into paging, sort toggles and navigation. onResponse
 * fills the table from the 2100 block or the rate list from the 2500 block. pageOffset, pageSize,
 * sortOrder and currentCategory are shared by all three, since every request is rebuilt from them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarketScreen extends BasePage {
	private SoftKeyBar commandBar;
	private ClockTitleBar headerBar;
	private PopupMenu resultList;
	private TableMenu quoteTable;
	private ScrollList detailPanel;
	private RatingBar chartView;
	/**
	 * Ten column headers; their count sets the width of each parsed row, and column 9 repeats the
	 * row's code.
	 */
	private String[] columnTitles;
	/**
	 * Codes of the rows on show, in table row order; null until the first 2100 reply arrives, and
	 * the detail navigation in post does nothing while it is null.
	 */
	private String[] stockCodes;
	/**
	 * Either 0 or 1; flipped when the user moves up from the first row of the first page, and sent
	 * with every quote request.
	 */
	private byte sortOrder;
	/**
	 * Rows asked for per request; read once here, so pageOffset only ever moves in steps of this
	 * size.
	 */
	private int pageSize;
	private int pageOffset;
	private int currentCategory;
	private String[] hkIndexNames;
	/**
	 * Parallel to hkIndexNames: on page 5004, list index i opens MarketScreen(subPageIds[i]), so
	 * index 2 opens 5008.
	 */
	private int[] subPageIds;
	private String currentTitle;
	/**
	 * The three menu arrays feed the popup menu, and post case 3000 matches the chosen entry by
	 * its text.
	 */
	private String[] indexMenuItems;
	private String[] forexMenuItems;
	private String[] hkStockMenuItems;

	public MarketScreen(int pageId) {
		super(pageId);
		this.stockCodes = null;
		this.columnTitles = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
		final String[] indexNames = {"大盘指数", "全球指数", "外汇市场", "港股市场", "人民币汇率"};
		this.hkIndexNames = new String[]{"香港指数", "国企股    ", "红筹股    ", "蓝筹股    ", "ＡＨ股    ", "香港主板"};
		this.subPageIds = new int[]{5006, 5007, 5008, 5009, 5010, 5011};
		this.indexMenuItems = new String[]{"分时走势", "沪深市场", "大盘指数", "上证重指", "股指/期货", "开放基金", "港股行情", "外汇市场"};
		this.forexMenuItems = new String[]{"分时走势", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情"};
		this.hkStockMenuItems = new String[]{"分时走势", "港股行情", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "外汇市场"};
		this.sortOrder = 0;
		this.pageSize = AppState.titleHeight;
		this.pageOffset = 0;
		this.currentCategory = 0;
	}

	/**
	 * Builds the widgets every page shares, then branches on pageId. If checkModuleAccess fails
	 * for 5001, 5002 or 5004, it returns early and only the shared widgets stay.
	 */
	public final void update() {
		this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
		this.showWidget(this.commandBar);
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.headerBar = new ClockTitleBar(AppState.homeScreen, "全球市场");
		this.currentTitle = "全球市场";
		this.addWidget(this.headerBar);
		if (AppState.zoom == 1) {
			this.chartView = new RatingBar(AppState.newsScreen, 7000);
		} else {
			this.chartView = new RatingBar(AppState.newsScreen, AppState.listItems);
		}
		this.detailPanel = new ScrollList(4000, AppState.accountScreen);
		this.detailPanel.setShowIndex(true);
		this.detailPanel.setMode(1);
		// Pages 5006 to 5011 differ only in their title and in the category byte, which runs from
		// 30 to 35.
		switch (this.pageId) {
		case 5001: {
			if (!this.checkModuleAccess(0)) {
				return;
			}
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.indexMenuItems, false);
			this.switchCategory("全球指数", 102);
			this.currentTitle = "全球指数";
			break;
		}
		case 5002: {
			if (!this.checkModuleAccess(1)) {
				return;
			}
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.forexMenuItems, false);
			this.switchCategory("外汇市场", 104);
			this.currentTitle = "外汇市场";
			break;
		}
		case 5004: {
			if (!this.checkModuleAccess(2)) {
				return;
			}
			this.commandBar.setLeftText("确定");
			this.headerBar.setLabel("港股市场");
			this.currentTitle = "港股市场";
			// Page 5004 sends no request; the chosen board is opened from post.
			this.detailPanel.addItems(this.hkIndexNames);
			this.showWidget(this.detailPanel);
			break;
		}
		case 5005: {
			this.commandBar.setLeftText("确定");
			this.headerBar.setLabel("人民币汇率");
			this.currentTitle = "人民币汇率";
			// Page 5005 sends a single-byte request under key 2500, and onResponse builds the rate
			// list from the reply.
			final PacketWriter buf = new PacketWriter(2500);
			buf.writeByte(0);
			final Request request = new Request(buf, this.pageId);
			this.sendRequest(request);
			this.dispatchRequest(request);
			buf.close();
			break;
		}
		case 5006: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("香港指数", 30);
			this.currentTitle = "香港指数";
			break;
		}
		case 5007: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("国企股", 31);
			this.currentTitle = "国企股";
			break;
		}
		case 5008: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("红筹股", 32);
			this.currentTitle = "红筹股";
			break;
		}
		case 5009: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("蓝筹股", 33);
			this.currentTitle = "蓝筹股";
			break;
		}
		case 5010: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("ＡＨ股", 34);
			this.currentTitle = "ＡＨ股";
			break;
		}
		case 5011: {
			this.resultList = new PopupMenu(this, 2101, 3000);
			this.resultList.setItems(this.hkStockMenuItems, true);
			this.resultList.setItemsWithMark(this.hkIndexNames, 1);
			this.switchCategory("香港主板", 35);
			this.currentTitle = "香港主板";
			break;
		}
		}
	}

	/**
	 * The table is created before the request goes out so that onResponse has a table to fill. The
	 * loading bar is started and shown as a popup until onResponse stops it.
	 */
	private void switchCategory(final String title, final int category) {
		if (AppState.zoom == 1) {
			this.addWidget(this.chartView);
		} else {
			this.addWidget(this.chartView);
			this.addPopup(this.chartView);
		}
		this.currentCategory = category;
		this.headerBar.setLabel(title);
		this.commandBar.setLeftText("菜单");
		this.quoteTable = new TableMenu(2000, (byte) 0);
		this.quoteTable.setHeaders(this.columnTitles, false);
		this.sendQuoteRequest(this.currentCategory);
		this.subPage.start();
		this.addPopup(this.subPage);
	}

	/**
	 * Request layout: byte 1, category, byte 1, sort order, short offset, short page size, sent
	 * under key 2100. The buffer is closed only after the request has been dispatched.
	 */
	private void sendQuoteRequest(final int category) {
		final PacketWriter buf = new PacketWriter(2100);
		buf.writeByte(1);
		buf.writeByte(category);
		buf.writeByte(1);
		buf.writeByte(this.sortOrder);
		buf.writeShort(this.pageOffset);
		buf.writeShort(this.pageSize);
		final Request request = new Request(buf, this.pageId);
		this.sendRequest(request);
		this.dispatchRequest(request);
		buf.close();
	}

	public final void layout() {
	}

	public final void paintOverlay(final Graphics g) {
		super.paintOverlay(g);
	}

	/**
	 * Cases that break fall through to the final line, which focuses the table; cases that return
	 * skip it.
	 */
	public final void post(final ArrayPrinter event) {
		switch (event.getCode()) {
		case 7003: {
			// A new empty table replaces the old one straight away, and the reply fills it.
			if (this.quoteTable.pageDown()) {
				this.pageOffset += this.pageSize;
				this.quoteTable.resetRows();
				this.sendQuoteRequest(this.currentCategory);
				this.removeWidget(this.quoteTable);
				this.quoteTable = new TableMenu(2000, (byte) 0);
				this.quoteTable.setHeaders(this.columnTitles, false);
				return;
			}
			break;
		}
		case 7002: {
			if (this.quoteTable.pageUp()) {
				// On the first row of the first page, moving up flips the sort order (for example
				// from 0 to 1) and fetches the same page again.
				if (this.pageOffset == 0 && this.quoteTable.getCursorIndex() == 0) {
					if (this.sortOrder == 1) {
						this.sortOrder = 0;
					} else {
						this.sortOrder = 1;
					}
					this.sendQuoteRequest(this.currentCategory);
					break;
				}
				if (this.pageOffset > 0 && this.quoteTable.getCursorIndex() == 0) {
					// Steps back one page and clamps at zero; for example, offset 40 with size 20
					// becomes 20.
					this.pageOffset -= this.pageSize;
					this.pageOffset = ((this.pageOffset < 0) ? 0 : this.pageOffset);
					this.sendQuoteRequest(this.currentCategory);
					this.removeWidget(this.quoteTable);
					this.quoteTable = new TableMenu(2000, (byte) 0);
					this.quoteTable.setHeaders(this.columnTitles, false);
					return;
				}
			} else {
				// When the table does not report pageUp, it only takes focus and returns.
				this.setFocusedWidget(this.quoteTable);
			}
			return;
		}
		case 7004: {
			this.quoteTable.moveLeft();
			break;
		}
		case 7005: {
			this.quoteTable.moveRight();
			break;
		}
		case 4006:
		case 4007: {
			// 4006 and 4007 act only on the board list and the rate page; table pages ignore them.
			if (this.pageId == 5004) {
				this.navigator.setScreen(new MarketScreen(this.subPageIds[this.detailPanel.getSelectedIndex()]));
			} else if (this.pageId == 5005) {
				this.navigator.removeScreen(this, true);
			}
			return;
		}
		case 4008:
		case 2008:
		case 1008: {
			this.navigator.removeScreen(this, true);
			return;
		}
		case 2006:
		case 1006: {
			if (this.pageId == 5004) {
				this.navigator.setScreen(new MarketScreen(this.subPageIds[this.detailPanel.getSelectedIndex()]));
				return;
			}
			if (this.pageId == 5005) {
				this.navigator.removeScreen(this, true);
				return;
			}
			if (this.stockCodes == null) {
				return;
			}
			// stockCodes and the table cells come from the same reply, so the cursor index
			// addresses both.
			AppState.appUrl = this.stockCodes[this.quoteTable.getCursorIndex()];
			AppState.appPath = this.quoteTable.getCurrentRow()[0];
			AppState.items = this.stockCodes;
			this.navigator.setScreen(new StockDetailPage((byte) 0));
			return;
		}
		case 2003: {
			// Unlike 7003, this advances without asking the table first.
			this.pageOffset += this.pageSize;
			this.sendQuoteRequest(this.currentCategory);
			this.removeWidget(this.quoteTable);
			this.quoteTable = new TableMenu(2000, (byte) 0);
			this.quoteTable.setHeaders(this.columnTitles, false);
			return;
		}
		case 2007:
		case 1007: {
			if (this.pageId == 5004) {
				this.navigator.setScreen(new MarketScreen(this.subPageIds[this.detailPanel.getSelectedIndex()]));
			} else if (this.pageId == 5005) {
				this.navigator.removeScreen(this, true);
			} else {
				// Table pages open the popup menu instead; its choice comes back as event 3000.
				this.navigator.setScreen(this.resultList);
			}
			return;
		}
		case 2002: {
			// Same logic as the pageUp branch of 7002, but without the table's pageUp check.
			if (this.pageOffset == 0 && this.quoteTable.getCursorIndex() == 0) {
				if (this.sortOrder == 1) {
					this.sortOrder = 0;
				} else {
					this.sortOrder = 1;
				}
				this.sendQuoteRequest(this.currentCategory);
				return;
			}
			if (this.pageOffset <= 0 || this.quoteTable.getCursorIndex() != 0) {
				return;
			}
			this.pageOffset -= this.pageSize;
			this.pageOffset = ((this.pageOffset < 0) ? 0 : this.pageOffset);
			this.sendQuoteRequest(this.currentCategory);
			this.removeWidget(this.quoteTable);
			this.quoteTable = new TableMenu(2000, (byte) 0);
			this.quoteTable.setHeaders(this.columnTitles, false);
			return;
		}
		case 3000: {
			// Board names in hkIndexNames carry trailing spaces, so those entries are matched
			// after trim().
			final String selected = this.resultList.getSelectedItem();
			if (selected.equals("分时走势")) {
				if (this.stockCodes == null) {
					return;
				}
				AppState.appUrl = this.stockCodes[this.quoteTable.getCursorIndex()];
				AppState.appPath = this.quoteTable.getCurrentRow()[0];
				AppState.items = this.stockCodes;
				this.navigator.setScreen(new StockDetailPage((byte) 0));
			} else if (selected.equals("沪深市场")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new StockRankPage(4002));
			} else if (selected.equals("大盘指数")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketDataPage(1200));
			} else if (selected.equals("上证重指")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new StockIndexScreen(5012));
			} else if (selected.equals("全球指数")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5001));
			} else if (selected.equals("股指/期货")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new HelpScreen());
			} else if (selected.equals("开放基金")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new FundScreen(2601));
			} else if (selected.equals("港股行情")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5004));
			} else if (selected.equals("外汇市场")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5002));
			} else if (selected.trim().equals("香港指数")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5006));
			} else if (selected.trim().equals("国企股")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5007));
			} else if (selected.trim().equals("红筹股")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5008));
			} else if (selected.trim().equals("蓝筹股")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5009));
			} else if (selected.trim().equals("ＡＨ股")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5010));
			} else if (selected.trim().equals("香港主板")) {
				this.navigator.removeScreen(this, true);
				this.navigator.setScreen(new MarketScreen(5011));
			}
			return;
		}
		default: {
			return;
		}
		}
		// Reached only after a sort toggle, after a 7003 that did not page, and after 7004 or
		// 7005.
		this.setFocusedWidget(this.quoteTable);
	}

	/**
	 * A reply may carry a 2100 block, a 2500 block, or both. Any parse exception is printed, and
	 * the loading bar is stopped in every case.
	 */
	public final void onResponse(final Response response) {
		super.onResponse(response);
		byte[] data = null;
		try {
			if ((data = response.getValue(2100)) != null) {
				final DataReader dr = new DataReader(data);
				// Each row holds: code, name, decimals byte, latest, previous close, volume,
				// amount, high, low and a flag byte. A total count follows the last row.
				final int size = dr.readUnsignedShort();
				final String[][] rows = new String[size][this.columnTitles.length];
				final String[] codes = new String[size];
				final int[][] colors = new int[size][this.columnTitles.length];
				// rows are filled front to back while the loop counter runs down
				for (int k = size - 1; k >= 0; --k) {
					// The index is size-1-k. With size 3, k runs 2, 1, 0 and the indexes are 0, 1,
					// 2, so rows keep their order on the wire.
					codes[Math.abs(k - (size - 1))] = dr.readString();
					rows[Math.abs(k - (size - 1))][0] = dr.readString();
					colors[Math.abs(k - (size - 1))][0] = 16776960;
					final int decimals = dr.readByte();
					final int now = dr.readIntLE();
					final int yc = dr.readIntLE();
					rows[Math.abs(k - (size - 1))][1] = Log.formatPrice(now, decimals);
					colors[Math.abs(k - (size - 1))][1] = Log.compareColor(now, yc);
					rows[Math.abs(k - (size - 1))][2] = Log.formatPercent(now, yc);
					colors[Math.abs(k - (size - 1))][2] = colors[Math.abs(k - (size - 1))][1];
					rows[Math.abs(k - (size - 1))][3] = Log.formatChange(now, yc, decimals);
					colors[Math.abs(k - (size - 1))][3] = colors[Math.abs(k - (size - 1))][1];
					rows[Math.abs(k - (size - 1))][4] = Log.formatPrice(yc, decimals);
					colors[Math.abs(k - (size - 1))][4] = 16777215;
					rows[Math.abs(k - (size - 1))][5] = Log.formatAmount(Log.toLong(dr.readIntLE()));
					colors[Math.abs(k - (size - 1))][5] = 16776960;
					// The raw amount is scaled by 10000 before it is formatted.
					rows[Math.abs(k - (size - 1))][6] = Log.formatAmount(Log.toLong(dr.readIntLE()) * 10000L);
					colors[Math.abs(k - (size - 1))][6] = 65535;
					final int zg = dr.readIntLE();
					rows[Math.abs(k - (size - 1))][7] = Log.formatPrice(zg, decimals);
					colors[Math.abs(k - (size - 1))][7] = Log.compareColor(zg, yc);
					final int zd = dr.readIntLE();
					rows[Math.abs(k - (size - 1))][8] = Log.formatPrice(zd, decimals);
					colors[Math.abs(k - (size - 1))][8] = Log.compareColor(zd, yc);
					final int isTZ = dr.readByte();
					// A flag of 1 swaps the colour of the name cell.
					if (isTZ == 1) {
						colors[Math.abs(k - (size - 1))][0] = 16777215;
					}
					rows[Math.abs(k - (size - 1))][9] = codes[Math.abs(k - (size - 1))];
					colors[Math.abs(k - (size - 1))][9] = 16776960;
				}
				final int total = dr.readUnsignedShort();
				// The table is shown with setShowTable(true) only when a full page came back and
				// the total is larger than the page.
				if (size == this.pageSize && total > size) {
					this.quoteTable.setShowTable(true);
				} else {
					this.quoteTable.setShowTable(false);
				}
				// When every row fits, the cells are copied into new arrays; otherwise the parsed
				// arrays are used as they are. Either way stockCodes matches the table row for
				// row.
				if (total <= size) {
					final String[][] rowsCopy = new String[size][this.columnTitles.length];
					this.stockCodes = new String[size];
					final int[][] colorsCopy = new int[size][this.columnTitles.length];
					for (int i = 0; i < size; ++i) {
						for (int j = 0; j < this.columnTitles.length; ++j) {
							rowsCopy[i][j] = rows[i][j];
							colorsCopy[i][j] = colors[i][j];
						}
						this.stockCodes[i] = codes[i];
					}
					this.quoteTable.setCells(rowsCopy, colorsCopy);
				} else {
					this.stockCodes = codes;
					this.quoteTable.setCells(rows, colors);
				}
				this.showWidget(this.quoteTable);
				// The title shows the row range; offset 20 with 20 rows gives "[21-40]".
				this.headerBar.setLabel(this.currentTitle + "[" + (this.pageOffset + 1) + "-" + (this.pageOffset + size) + "]");
			}
			if ((data = response.getValue(2500)) != null) {
				final DataReader dr = new DataReader(data);
				this.detailPanel = new ScrollList(4000, AppState.accountScreen);
				this.detailPanel.setShowIndex(false);
				this.detailPanel.setMode(64);
				this.showWidget(this.detailPanel);
				// Digits 0-3, 4-5 and 6-7 of the number become year, month and day. With fewer
				// than eight digits substring throws, and the catch below handles it.
				final String temp = String.valueOf(dr.readIntLE());
				final String dateText = temp.substring(0, 4) + "年" + temp.substring(4, 6) + "月" + temp.substring(6, 8) + "日";
				this.detailPanel.setTitle(dateText);
				final int len = dr.readUnsignedShort();
				String value = null;
				for (int num = 0; num < len; ++num) {
					final String currency = dr.readString();
					this.detailPanel.addItem(currency);
					final int decimal = dr.readByte();
					final int intValue = dr.readIntLE();
					// A zero rate is shown as "-" rather than formatted.
					value = ((intValue == 0) ? "-" : Log.formatPrice(intValue, decimal));
					this.detailPanel.addSubtitle(value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after both blocks, even after an exception, so the loading popup never stays up.
		this.subPage.stop();
		this.removePopup(this.subPage);
	}

	public final void handleKeyInput(final boolean[] keyState) {
		super.handleKeyInput(keyState);
	}
}
