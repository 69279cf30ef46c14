/*
 * Shows a stock ranking table for one category at a time, with 7-day and 30-day change and
 * turnover figures, or, for page id 4600, a list of the categories to pick from. update() builds
 * the widgets and calls refreshList(), which sends request 2103 in one of three forms chosen by
 * pageKinds. onResponse() parses the reply into the table, and post() turns key and menu events
 * into paging, sort changes or navigation. For the favourites category the codes are requested in
 * batches of up to 50, each response triggering the next request, and the rows are cached, sorted
 * once all have arrived, then shown a page at a time with loadedCount as the cursor. Other
 * categories are paged by the server through offset and pageSize, except the recent-browse list,
 * which is sorted locally.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 阶段统计页面，显示7日/30日涨幅排行榜。
 * 切换排序方式会重新向服务器请求数据。
 */
public final class StockStatsPage extends BasePage {

	private ClockTitleBar titleBar;
	/**
	 * Added as a widget on category pages; when zoom is not 1 it is also added as a popup.
	 */
	private RatingBar tabStrip;
	/**
	 * Popup whose top level is marketNames, with group 0 holding the category titles and group 1
	 * the sort names.
	 */
	private PopupMenu selectMenu;

	/**
	 * Created only on category pages; on the browser page (id 4600) it stays null.
	 */
	private TableMenu stockList;
	private SoftKeyBar commandBar;
	private String[] columnTitles;
	/**
	 * Sent to the server as-is, and in the local sorts 0 puts the largest value first and 1 the
	 * smallest; refreshList(true) flips it between 0 and 1.
	 */
	private byte sortDescending;
	/**
	 * Stock codes of the rows currently shown, in table order, so the table cursor index picks the
	 * code to open.
	 */
	private String[] loadedNames;

	/**
	 * Top-level popup entries; only indices 2 to 7 are handled in post() as jumps to other
	 * screens.
	 */
	private String[] marketNames;
	private String[] sortNames;
	// 排序方式 → 服务器排名参数
	private int[] rankCodes;
	// 排序方式 → 表格排序列
	private int[] sortIndexMap;
	/**
	 * Index into pageIds, menuTitles, typeCodes, pageKinds and statTitles; onResponse() treats 0
	 * as the recent-browse list and 1 as the favourites list.
	 */
	private int pageIndex;        // 当前分类索引
	/**
	 * Index into sortNames, rankCodes and sortIndexMap; sortNames order is latest change, 7-day
	 * change, 30-day change, 7-day turnover, 30-day turnover.
	 */
	private int sortField;        // 当前排序字段

	private String[] menuTitles;
	/**
	 * Only built on the browser page (id 4600).
	 */
	private ScrollList browserMenu;
	/**
	 * The id passed in goes to the base class and is read back as pageId to pick the category in
	 * update().
	 */
	public StockStatsPage(int i) {
		super(i);
		// Column order here fixes the cell layout that onResponse() fills: name, four 7/30-day
		// figures, price, change, and the code last.
		this.columnTitles = new String[]{
			"股票名称", "7日涨幅%", "7日换手%", "30日涨幅%",
			"30日换手%", "最新", "涨幅%", "股票代码",
		};
		this.marketNames = new String[]{
			"沪深市场", "排序方式", "大盘指数", "全球指数",
			"股指/期货", "开放基金", "港股行情", "外汇市场",
		};
		this.sortNames = new String[]{
			"最新涨幅", "7  日涨幅", "30日涨幅", "7  日换手", "30日换手",
		};
		// Indexed by sortField and written into the server ranking request.
		this.rankCodes = new int[]{1, 5, 7, 6, 8};
		// Indexed by sortField; each value is the columnTitles index of that figure minus one,
		// e.g. sortField 2 (30-day change) sits at columnTitles index 3 and maps to 2.
		this.sortIndexMap = new int[]{5, 0, 2, 1, 3};
		this.menuTitles = new String[]{
			"最新浏览", "我的自选", "沪深Ａ股", "上证Ａ股", "上证Ｂ股",
			"深证Ａ股", "深证Ｂ股", "中小板块", "板块市场", "创业板块",
		};
		// Page ids parallel to menuTitles; 4600, the category browser, is not among them.
		this.pageIds = new int[]{
			4609, 4601, 4602, 4603, 4604,
			4605, 4606, 4607, 4608, 4610,
		};
		// 对应服务器排名类型参数（与 sortField 配合使用）
		this.typeCodes = new int[]{0, 0, 0, 11, 12, 21, 22, 1, 105, 25};
		// 各分类的请求类型
		this.pageKinds = new int[]{3, 2, 1, 1, 1, 1, 1, 1, 1, 1};
		this.sortDescending = 0;
		this.loadedNames = null;
		this.pageIndex = 0;
		// Starts sorted by 7-day change.
		this.sortField = 1;
		// Rows per page come from the shared AppState.titleHeight value.
		this.pageSize = AppState.titleHeight;
		this.offset = 0;
		this.loadedCount = 0;
		this.allRows = null;
	}

	/**
	 * Builds the soft keys, loading bar, title and tab strip, then either shows the category list
	 * (page 4600) or sets up the table and popup menu and sends the first request.
	 */
	public final void update() {
		this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
		this.showWidget(this.commandBar);
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.titleBar = new ClockTitleBar(AppState.homeScreen, "阶段统计");
		this.addWidget(this.titleBar);
		// The tab strip is created with the fixed value 7000 when zoom is 1, otherwise with
		// AppState.listItems.
		if (AppState.zoom == 1) {
			this.tabStrip = new RatingBar(AppState.newsScreen, 7000);
		} else {
			this.tabStrip = new RatingBar(AppState.newsScreen, AppState.listItems);
		}
		switch (this.pageId) {
		case 4600:
			// Without access to module 4 the page closes itself at once and nothing else is built.
			if (!this.checkModuleAccess(4)) {
				this.navigateTo(this, true);
				return;
			}
			(this.browserMenu = new ScrollList(4000, AppState.accountScreen)).setShowIndex(true);
			this.browserMenu.setMode(1);
			this.browserMenu.addItems(this.menuTitles);
			this.showWidget(this.browserMenu);
			break;
		default:
			// If no id matches, pageIndex keeps its initial 0 and the page acts as the
			// recent-browse list.
			for (int i = 0; i < this.pageIds.length; ++i) {
				if (this.pageIds[i] == this.pageId) {
					this.pageIndex = i;
					break;
				}
			}
			if (AppState.zoom == 1) {
				this.addWidget(this.tabStrip);
			} else {
				this.addWidget(this.tabStrip);
				this.addPopup(this.tabStrip);
			}
			this.titleBar.setLabel(this.menuTitles[this.pageIndex]);
			this.commandBar.setLeftText("菜单");
			this.stockList = new TableMenu(2000);
			this.selectMenu = new PopupMenu(this, 2101, 3000);
			this.selectMenu.setItems(this.marketNames, true);
			// Group 0 lists the categories with the current one marked, so choosing it from the
			// popup reopens the same category.
			this.selectMenu.setItems(this.menuTitles, 0, this.pageIndex);
			this.selectMenu.setSubOptions(this.sortNames, 1);
			// false keeps the sort order as set in the constructor.
			this.refreshList(false);
			break;
		}
	}

	/**
	 * Shows the loading bar, hides the table and sends one 2103 request; the reply arrives through
	 * onResponse(), which may call this again to fetch the next favourites batch.
	 */
	private void refreshList(boolean b) {
		this.subPage.start();
		this.addPopup(this.subPage);
		this.removeWidget(this.stockList);
		// b is true only when the user repeats a sort choice or pages up at the very top, so the
		// order flips before the request is built.
		if (b) {
			if (this.sortDescending == 1) {
				this.sortDescending = 0;
			} else {
				this.sortDescending = 1;
			}
		}
		PacketWriter packet = null;
        // 我的自选：每次最多请求 50 只
        if (this.pageKinds[this.pageIndex] == 2) {
            Vector vector2 = new Vector();
            // The cache is sized once for all favourites and re-created whenever rowTexts has been
            // set to null, which also resets loadedCount to 0.
            if (this.rowTexts == null) {
                this.rowTexts = new String[AppState.messages.size()][this.columnTitles.length];
                this.rowValues = new int[AppState.messages.size()];
                this.rowColors = new int[AppState.messages.size()][this.columnTitles.length];
                this.allRows = new Vector();
                this.loadedCount = 0;
            }

            // Batches of up to 50 continue from allRows.size(); with 120 favourites the first call
            // sends codes 0 to 49, and each response triggers the next call until 100 to 119 are
            // sent.
            if (AppState.messages.size() > 50) {
                for (int i = this.allRows.size(); i < AppState.messages.size(); ++i) {
                    String substring = (String) AppState.messages.elementAt(i);
                    if (vector2.size() >= 50) {
                        break;
                    }

                    vector2.addElement(substring);
                    this.allRows.addElement(substring);
                }
            } else {
                // With 50 or fewer codes allRows becomes the same Vector as AppState.messages, so
                // onResponse() sees the sizes as equal after this single request.
                vector2 = AppState.messages;
                this.allRows = AppState.messages;
            }

            packet = new PacketWriter(2103);
            packet.writeByte(2);
            packet.writeReversedStringVector(vector2);
        } else {
        	// 最新浏览
        	if (this.pageKinds[this.pageIndex] == 3) {
        		packet = new PacketWriter(2103);
        		packet.writeByte(2);
        		packet.writeStringVector(AppState.pendingMessages);
        	} else {
        		// Server ranking request: category type, ranking code for the sort field, order
        		// flag, then the offset and page size as shorts.
        		packet = new PacketWriter(2103);
        		packet.writeByte(1);
        		packet.writeByte(this.typeCodes[this.pageIndex]);
        		packet.writeByte(this.rankCodes[this.sortField]);
        		packet.writeByte(this.sortDescending);
        		packet.writeShort(this.offset);
        		packet.writeShort(this.pageSize);
        	}
        }
        // The request carries pageId; the packet is closed only after both send and dispatch have
        // used it.
        Request request = new Request(packet, this.pageId);
        this.sendRequest(request);
        this.dispatchRequest(request);
        packet.close();
	}

	public final void paintOverlay(final Graphics graphics) {
		super.paintOverlay(graphics);
	}

	//文字数组
	private String[][] rowTexts;
	//颜色数组
	private int[][] rowColors;
	//数值数组（排序用）
	private int[] rowValues;
	//已显示数量
	private int loadedCount;
	//已请求的自选代码
	private Vector allRows;
	/**
	 * Routes key and menu event codes; codes 1008, 2008 and 4008 close the page, and codes not
	 * listed here are ignored.
	 */
	public final void post(final ArrayPrinter event) {
	        // Opening a row passes its code, its name from column 0 and the codes of the whole
	        // visible page to the detail page.
	        if (event.getCode() == 1006 || event.getCode() == 2006) {
	            AppState.appUrl = this.loadedNames[this.stockList.getCursorIndex()];
	            AppState.appPath = this.stockList.getCurrentRow()[0];
	            AppState.items = this.loadedNames;
	            this.navigateTo(new StockDetailPage((byte) 0));
	        } else if (event.getCode() != 1008 && event.getCode() != 2008 && event.getCode() != 4008) {
	            if (event.getCode() == 1007) {
	                // On the browser page this key opens the highlighted category; on a category
	                // page it opens the popup menu.
	                if (this.pageId == 4600) {
	                    this.pageIndex = this.browserMenu.getSelectedIndex();
	                    this.navigateTo(new StockStatsPage(this.pageIds[this.pageIndex]));
	                } else {
	                    this.navigateTo(this.selectMenu);
	                }
	            } else if (event.getCode() == 2007) {
	                this.navigateTo(this.selectMenu);
	            } else if (event.getCode() == 2002) {
	                if (this.offset != 0 || this.stockList.getCursorIndex() != 0) {
	                    if (this.offset > 0 && this.stockList.getCursorIndex() == 0) {
	                        // loadedCount points just past the page now shown, so it steps back by
	                        // this page's size plus one full page; with 23 favourites and pageSize
	                        // 10 the last page holds 3 rows, so 23 - 3 - 10 = 10 and rows 10 to 19
	                        // are shown next.
	                        if (loadedCount == AppState.messages.size()) {
	                            if (AppState.messages.size() % this.pageSize > 0) {
	                                loadedCount -= AppState.messages.size() % this.pageSize;
	                                loadedCount -= this.pageSize;
	                            } else {
	                                loadedCount -= this.pageSize;
	                                loadedCount -= this.pageSize;
	                            }
	                        } else {
	                            loadedCount -= this.pageSize << 1;
	                        }
	                        // Offset is clamped at 0 so the server request never asks for a
	                        // negative start.
	                        this.offset -= this.pageSize;
	                        this.offset = this.offset < 0 ? 0 : this.offset;
	                        this.refreshList(false);
	                    }

	                } else {
	                    // If stepping back would go below zero the cache is dropped, making
	                    // refreshList() rebuild it and fetch all favourites again.
	                    loadedCount -= this.pageSize;
	                    if (this.loadedCount < 0) {
	                        this.rowTexts = null;
	                        this.loadedCount = 0;
	                    }
	                    this.refreshList(true);
	                }
	            }else if (event.getCode() == 2003) {
	                //下一页
	                offset += this.pageSize;
	                this.stockList.resetRows();
	                this.refreshList(false);
	            } else if (event.getCode() == 3000) {
	                if (this.selectMenu.getGroup() == -1) {
	                    switch (this.selectMenu.getSelectedIndex()) {
	                        case 2: {
	                            // Each jump first closes this page, then opens the target screen.
	                            this.navigateTo(this, true);
	                            this.navigateTo(new MarketDataPage(1200));
	                            break;
	                        }
	                        case 3: {
	                            this.navigateTo(this, true);
	                            this.navigateTo(new MarketScreen(5001));
	                            break;
	                        }
	                        case 4: {
	                            this.navigateTo(this, true);
	                            this.navigateTo(new HelpScreen());
	                            break;
	                        }
	                        case 5: {
	                            this.navigateTo(this, true);
	                            this.navigateTo(new FundScreen(2601));
	                            break;
	                        }
	                        case 6: {
	                            this.navigateTo(this, true);
	                            this.navigateTo(new MarketScreen(5006));
	                            break;
	                        }
	                        case 7: {
	                            this.navigateTo(this, true);
	                            this.navigateTo(new MarketScreen(5002));
	                            break;
	                        }
	                    }
	                } else if (this.selectMenu.getGroup() == 0) {
	                    this.pageIndex = this.selectMenu.getSelectedIndex();
	                    // A category change opens a new instance for that page id rather than
	                    // reusing this one.
	                    this.navigateTo(this, true);
	                    this.navigateTo(new StockStatsPage(this.pageIds[this.pageIndex]));
	                } else if (this.selectMenu.getGroup() == 1) {
	                    final int selectedIndex;
	                    switch (selectedIndex = this.selectMenu.getSelectedIndex()) {
	                        case 0:
	                            this.stockList.setColumn(4);
	                            break;
	                        case 1:
	                            this.stockList.setColumn(0);
	                            break;
	                        case 2:
	                            this.stockList.setColumn(2);
	                            break;
	                        case 3:
	                            this.stockList.setColumn(1);
	                            break;
	                        case 4:
	                            this.stockList.setColumn(3);
	                            break;
	                    }
	                    // Clearing rowTexts forces the favourites cache to be re-fetched and
	                    // re-sorted, and the server offset restarts at the first page.
	                    this.rowTexts = null;
	                    // 重置缓存数据和偏移
	                    this.offset = 0;
	                    // A new sort field starts again at order 0 (largest first in the local
	                    // sorts); picking the current field again flips the order.
	                    if (this.sortField != selectedIndex) {
	                        this.sortField = selectedIndex;
	                        this.sortDescending = 0;
	                        this.refreshList(false);
	                    } else {
	                        // 同一排序字段：切换升降序
	                        this.refreshList(true);
	                    }
	                }
	            } else if (event.getCode() == 4007 || event.getCode() == 4006) {
	                this.pageIndex = this.browserMenu.getSelectedIndex();
	                this.navigateTo(new StockStatsPage(this.pageIds[this.pageIndex]));
	            } else if (event.getCode() == 7004) {
	                this.stockList.moveLeft();
	                this.setFocusedWidget(this.stockList);
	            } else if (event.getCode() == 7005) {
	                this.stockList.moveRight();
	                this.setFocusedWidget(this.stockList);
	            } else if (event.getCode() == 7002) {
	                if (this.stockList.pageUp()) {
	                    if (this.offset == 0 && this.stockList.getCursorIndex() == 0) {
	                        this.loadedCount -= pageSize;
	                        if (this.loadedCount < 0) {
	                            this.rowTexts = null;
	                            this.loadedCount = 0;
	                        }
	                        this.refreshList(true);
	                    } else if (this.offset > 0 && this.stockList.getCursorIndex() == 0) {
	                        if (this.loadedCount == AppState.messages.size()) {
	                            if (AppState.messages.size() % this.pageSize > 0) {
	                                this.loadedCount -= AppState.messages.size() % this.pageSize;
	                                this.loadedCount -= this.pageSize;
	                            } else {
	                                this.loadedCount -= this.pageSize;
	                                this.loadedCount -= this.pageSize;
	                            }
	                        } else {
	                            this.loadedCount -= this.pageSize << 1;
	                        }
	                        this.offset -= this.pageSize;
	                        this.offset = this.offset < 0 ? 0 : this.offset;
	                        this.refreshList(false);
	                    }
	                } else {
	                    this.setFocusedWidget(this.stockList);
	                }
	            } else if (event.getCode() == 7003) {
	                // When pageDown() returns true the next server page is requested; the table
	                // rows are reset after the request is sent.
	                if (this.stockList.pageDown()) {
	                    this.offset += this.pageSize;
	                    this.refreshList(false);
	                    this.stockList.resetRows();
	                } else {
	                    this.setFocusedWidget(this.stockList);
	                }
	            }
	        } else {
	            this.navigateTo(this, true);
	        }
	    }


	public final void handleKeyInput(final boolean[] array) {
		super.handleKeyInput(array);
	}

	public final void layout() {
	}

	/**
	 * Parses a 2103 reply: a row count, one record per row, then a trailing short; exceptions are
	 * printed and the loading bar is removed in every case.
	 */
	public final void onResponse(final Response response) {
		super.onResponse(response);
		try {
			final byte[] value;
			if ((value = response.getValue(2103)) != null) {
				final DataReader packetReader = new DataReader(value);
				final int count;
				// count comes first; every per-row array is sized from it and the column count.
				final String[][] texts = new String[count = packetReader.readUnsignedShort()][this.columnTitles.length];
				this.loadedNames = new String[count];
				final int[][] colors = new int[count][this.columnTitles.length];
				// Sort values are kept only for the recent-browse list, which is sorted here
				// rather than by the server.
				final int[] sortValues = (this.pageIndex == 0)? new int[count]: null;
				int startRow = 0;
				// For favourites, new rows go after the last filled cache row, found as the first
				// row whose name cell is still null; if all are filled startRow ends at the cache
				// length.
				if (this.pageIndex == 1) {
					// 找到第一条尚未填充的行
					while (startRow < this.rowTexts.length) {
						if (this.rowTexts[startRow] != null && this.rowTexts[startRow][0] == null) {
							break;
						}
						++startRow;
					}
				}
				// Record layout: code, name, decimals byte, one skipped byte, price and previous
				// close, four skipped ints, then 7-day change, 7-day turnover, 30-day change and
				// 30-day turnover, all little-endian ints.
				for (int i = 0; i < count; ++i) {
					this.loadedNames[i] = packetReader.readString();
					texts[i][0] = packetReader.readString();
					colors[i][0] = 16776960;
					final int decimals = packetReader.readByte();
					packetReader.readByte();
					final int price = packetReader.readIntLE();
					final int prevClose = packetReader.readIntLE();
					packetReader.readIntLE();
					packetReader.readIntLE();
					packetReader.readIntLE();
					packetReader.readIntLE();
					final int change7 = packetReader.readIntLE();
					final int turnover7 = packetReader.readIntLE();
					final int change30 = packetReader.readIntLE();
					final int turnover30 = packetReader.readIntLE();
					// Each 7/30-day figure is given as a value over a base of 10000, with 10000
					// added, and formatted with the same helper used for price against previous
					// close.
					texts[i][1] = Log.formatPercent(change7 + 10000, 10000);
					colors[i][1] = Log.compareColor(change7 + 10000, 10000);
					texts[i][2] = Log.formatPercent(turnover7 + 10000, 10000);
					colors[i][2] = 65535;
					// Turnover is shown without a leading plus sign.
					if (texts[i][2].startsWith("+")) {
						texts[i][2] = texts[i][2].substring(1);
					}
					texts[i][3] = Log.formatPercent(change30 + 10000, 10000);
					colors[i][3] = Log.compareColor(change30 + 10000, 10000);
					texts[i][4] = Log.formatPercent(turnover30 + 10000, 10000);
					colors[i][4] = 65535;
					if (texts[i][4].startsWith("+")) {
						texts[i][4] = texts[i][4].substring(1);
					}
					texts[i][5] = Log.formatPrice(price, decimals);
					colors[i][5] = Log.compareColor(price, prevClose);
					texts[i][6] = Log.formatPercent(price, prevClose);
					colors[i][6] = colors[i][5];
					// A trailing flag byte of 1 gives the name a different fixed colour.
					if (packetReader.readByte() == 1) {
						colors[i][0] = 16777215;
					}
					texts[i][7] = this.loadedNames[i];
					colors[i][7] = 16776960;
					// Records on page 4608 carry one extra short that is read and discarded.
					if (this.pageId == 4608) {
						packetReader.readUnsignedShort();
					}
					// Each sort value is the figure matching sortField; for field 0 it is derived
					// from price and previous close.
					if (this.pageIndex == 0) {
						 switch (this.sortField) {
						 case 0: {
						 sortValues[i] = Log.ratioValue(price, prevClose);
						 break;
						 }
						 case 1:
						 sortValues[i] = change7;
						 break;
						 case 2:
						 sortValues[i] = change30;
						 break;
						 case 3:
						 sortValues[i] = turnover7;
						 break;
						 case 4:
						 sortValues[i] = turnover30;
						 break;
						 }
					} else if (this.pageIndex == 1) {
						for (int j = 0; j < this.columnTitles.length; ++j) {
							this.rowTexts[startRow + i][j] = texts[i][j];
							this.rowColors[startRow + i][j] = colors[i][j];
						}
						switch (this.sortField) {
						 case 0:
							 this.rowValues[startRow + i] = Log.ratioValue(price, prevClose);
							 break;
						 case 1:
							 this.rowValues[startRow + i] = change7;
							 break;
						 case 2:
							 this.rowValues[startRow + i] = change30;
							 break;
						 case 3:
							 this.rowValues[startRow + i] = turnover7;
							 break;
						 case 4:
							 this.rowValues[startRow + i] = turnover30;
							 break;
					 }
					}
				}
				// Exchange sort: each position l is compared with every later m and swapped when m
				// belongs first; text and colour rows move together so a row stays intact.
				if (this.pageIndex == 0) {
					for (int l = 0; l < sortValues.length; ++l) {
						for (int m = l; m < sortValues.length; ++m) {
							if (this.sortDescending == 0) {
								if (sortValues[m] > sortValues[l]) {
									final int value1 = sortValues[m];
									sortValues[m] = sortValues[l];
									sortValues[l] = value1;
									for (int col = 0; col < this.columnTitles.length; ++col) {
										final String s2 = texts[m][col];
										texts[m][col] = texts[l][col];
										texts[l][col] = s2;
										final int color = colors[m][col];
										colors[m][col] = colors[l][col];
										colors[l][col] = color;
									}
									// loadedNames is rebuilt from the code column after each swap
									// so it stays in table order.
									this.loadedNames[l] = texts[l][this.columnTitles.length - 1];
									this.loadedNames[m] = texts[m][this.columnTitles.length - 1];
								}
							} else if (sortValues[m] < sortValues[l]) {
								final int value1 = sortValues[m];
								sortValues[m] = sortValues[l];
								sortValues[l] = value1;
								for (int col = 0; col < this.columnTitles.length; ++col) {
									final String s4 = texts[m][col];
									texts[m][col] = texts[l][col];
									texts[l][col] = s4;
									final int color = colors[m][col];
									colors[m][col] = colors[l][col];
									colors[l][col] = color;
								}
								this.loadedNames[l] = texts[l][this.columnTitles.length - 1];
								this.loadedNames[m] = texts[m][this.columnTitles.length - 1];
							}
						}
					}
				} else if (this.pageIndex == 1 && this.allRows != null && this.allRows.size() == AppState.messages.size()) {
					// 自选全部取回后整体排序
					for (int l = 0; l < this.rowValues.length; ++l) {
						for (int m = l; m < this.rowValues.length; ++m) {
							if (this.sortDescending == 0) {
								if (this.rowValues[m] > this.rowValues[l]) {
									final int rawValue = this.rowValues[m];
									this.rowValues[m] = this.rowValues[l];
									this.rowValues[l] = rawValue;
									for (int col = 0; col < this.columnTitles.length; ++col) {
										final String rawText = this.rowTexts[m][col];
										this.rowTexts[m][col] = this.rowTexts[l][col];
										this.rowTexts[l][col] = rawText;
										final int rawColor = this.rowColors[m][col];
										this.rowColors[m][col] = this.rowColors[l][col];
										this.rowColors[l][col] = rawColor;
									}
								}
							} else if (this.rowValues[m] < this.rowValues[l]) {
								final int rawValue = this.rowValues[m];
								this.rowValues[m] = this.rowValues[l];
								this.rowValues[l] = rawValue;
								for (int col = 0; col < this.columnTitles.length; ++col) {
									final String rawText = this.rowTexts[m][col];
									this.rowTexts[m][col] = this.rowTexts[l][col];
									this.rowTexts[l][col] = rawText;
									final int rawColor = this.rowColors[m][col];
									this.rowColors[m][col] = this.rowColors[l][col];
									this.rowColors[l][col] = rawColor;
								}
							}
						}
					}
				}
				// The trailing short is read and not used.
				packetReader.readUnsignedShort();
				this.removeWidget(this.stockList);
				// The table flag is set when a full page arrived; the favourites branch below sets
				// it again from loadedCount.
				if (count == this.pageSize) {
					this.stockList.setShowTable(true);
				} else {
					this.stockList.setShowTable(false);
				}
				this.stockList.setHeaders(this.columnTitles, false);
				// While favourites batches remain, the next request is sent at once and the table
				// stays hidden until the final response.
				if (this.allRows != null && this.allRows.size() != AppState.messages.size()) {
					// 自选尚未取完，继续请求
					this.refreshList(false);
				} else if (this.allRows != null && this.allRows.size() == AppState.messages.size()) {
					String[][] data;
					int[][] cColor;
					// The next page from the cache starts at loadedCount and holds at most
					// pageSize rows; with 23 favourites, pageSize 10 and loadedCount 20 it holds
					// 3.
					if (AppState.messages.size() - this.loadedCount > this.pageSize) {
						data = new String[this.pageSize][this.columnTitles.length];
						cColor = new int[this.pageSize][this.columnTitles.length];
					} else {
						data = new String[AppState.messages.size() - this.loadedCount][this.columnTitles.length];
						cColor = new int[AppState.messages.size() - this.loadedCount][this.columnTitles.length];
					}
					this.loadedNames = new String[data.length];
					int index = this.loadedCount;
					for (int row = 0; row < data.length; row++) {
						for (int col = 0; col < this.columnTitles.length; col++) {
							data[row][col] = this.rowTexts[index][col];
							cColor[row][col] = this.rowColors[index][col];
							this.loadedNames[row] = this.rowTexts[index][this.columnTitles.length - 1];
						}
						loadedCount++;
						index++;
					}
					// The flag is set only while cached rows remain after this page.
					if (this.loadedCount < AppState.messages.size()) {
						this.stockList.setShowTable(true);
					} else {
						this.stockList.setShowTable(false);
					}
					this.stockList.setCells(data, cColor);
					// The sort column is highlighted through sortIndexMap for both cached and
					// direct results.
					this.stockList.setColumn(this.sortIndexMap[this.sortField]);
					this.showWidget(this.stockList);
				} else {
					this.stockList.setCells(texts, colors);
					this.stockList.setColumn(this.sortIndexMap[this.sortField]);
					this.showWidget(this.stockList);
				}
				// Title changes from the plain category name set in update() to the statistics
				// title for this category.
				this.titleBar.setLabel(this.statTitles[this.pageIndex]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after the try block whether or not an Exception was caught, so the loading bar
		// never stays up after a reply.
		this.subPage.stop();
		this.removePopup(this.subPage);
	}

	/** 每页条数 */
	private int pageSize;
	/** 服务器端分页偏移 */
	private int offset;
	/** 各分类的请求类型：3 最新浏览，2 我的自选，1 服务器排名 */
	private int[] pageKinds;
	/** 服务器端排名类型参数 */
	private int[] typeCodes;
	/**
	 * Parallel to menuTitles; the matching index becomes pageIndex in update().
	 */
	private int[] pageIds;
	/** 各分类的标题栏文字 */
	private String[] statTitles = {
		"阶段统计-浏览", "阶段统计-自选", "阶段统计-沪深Ａ", 
		"阶段统计-上Ａ", "阶段统计-上Ｂ", "阶段统计-深Ａ", 
		"阶段统计-深Ｂ", "阶段统计-中小", "阶段统计-板块", "阶段统计-创业" 
	};
}
