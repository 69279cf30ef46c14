/*
 * Shows one of two kinds of market page chosen by pageId: a text view that pages through news-like
 * items one at a time (ids 2200–2500), or a stock table (5012 fed by packets 2955 and 2964, 5013
 * fed by packet 2929). update builds the common widgets and sends the first request. onResponse
 * decodes whichever packet values the response holds and fills infoBox or stockTable. post turns
 * key and menu events into navigation, paging or a request for the next text item. stockCodes and
 * index are the state carried from onResponse to post, so selections and "next" presses only act
 * after a response has arrived.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockIndexScreen extends BasePage
{
	/**
	 * Built only for page 5012; its selection comes back to post as event 3000, and the position
	 * in marketNames picks the case there.
	 */
	private PopupMenu categoryMenu;
	/**
	 * Created only on table pages, sized 7000 when zoom is 1 and by AppState.listItems otherwise.
	 */
	private RatingBar chartScreen;
	private ScrollableTextView infoBox;
	private ClockTitleBar titleBar;
	private SoftKeyBar commandBar;
	/**
	 * Paging cursor for text pages: sent with every 2600 request and overwritten by the value each
	 * 2600 reply carries; 0 after a reply means no further item.
	 */
	private int index = 0;
	/**
	 * Headers for the three-column 5013 table; the order must match cells[j][0..2] built from
	 * packet 2929.
	 */
	private String[] columnHeaders = new String[] {
		"      名称      ",
		"      涨幅%    ",
		"贡献点数"};
	/**
	 * Headers for the 5012 table; its length (20) fixes the width of every row in onResponse, so
	 * indexes 0–19 written there follow this order.
	 */
	private String[] stockFieldLabels = new String[] {
		"股票名称",
		"最新",
		"涨幅%",
		"涨跌",
		"昨收",
		"成交量",
		"成交额",
		"最高",
		"最低",
		"振幅%",
		"涨速%",
		"量比",
		"委比%",
		"市盈",
		"均股本",
		"总市值",
		"占比",
		"样本价",
		"样本数",
		"代码"};
	/**
	 * Order matters: post maps selected index 0–7 to a target screen by position.
	 */
	private String[] marketNames = new String[] {
		"分时走势",
		"沪深市场",
		"大盘指数",
		"全球指数",
		"股指/期货",
		"开放基金",
		"港股行情",
		"外汇市场",
	};
	/**
	 * One code per table row, parallel to the rows; null until a list reply arrives, which post
	 * checks before opening a detail page.
	 */
	private String[] stockCodes = null;
	private int[] codeSeq = null;
	private TableMenu stockTable;

	public StockIndexScreen(int pageId)
	{
		super(pageId);
	}

	/**
	 * Common title bar, soft keys, text view and loading bar are added first, then the pageId
	 * switch adds the page-specific widgets and sends its request.
	 */
	public final void update()
	{
		this.titleBar = new ClockTitleBar(AppState.homeScreen, "");
		addWidget(this.titleBar);
		this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "下条", "返回");
		addWidget(this.commandBar);
		this.infoBox = new ScrollableTextView(2000, "", AppState.dialogScreen);
		showWidget(this.infoBox);
		subPage = new LoadingBar();
		addWidget(subPage);
		addPopup(subPage);

		switch (this.pageId) {
		case 2200:
			this.titleBar.setLabel("实时解盘 " + AppState.appPath);
			// Types 0–3 correspond to ids 2200–2500; post repeats the same mapping for "next"
			// requests.
			sendPageRequest(0);
			break;
		case 2300:
			this.titleBar.setLabel("信息地雷 " + AppState.appPath);
			sendPageRequest(1);
			break;
		case 2400:
			this.titleBar.setLabel("基本面 " + AppState.appPath);
			sendPageRequest(2);
			break;
		case 2500:
			this.titleBar.setLabel("大事提醒 " + AppState.appPath);
			sendPageRequest(3);
			break;
		case 5012:
			this.titleBar.setLabel("上证重指");
			this.commandBar.setLeftText("菜单");

			if (AppState.zoom == 1)
				this.chartScreen = new RatingBar(AppState.newsScreen, 7000);
			else {
				this.chartScreen = new RatingBar(AppState.newsScreen, AppState.listItems);
			}
			addWidget(this.chartScreen);
			// Table pages drop the text view; the table itself is shown only once onResponse has
			// data.
			removeWidget(this.infoBox); //remove the infoBox.

			this.stockTable = new TableMenu(2000, (byte)0);
			this.categoryMenu = new PopupMenu(this, 2101, 3000);
			this.categoryMenu.setItems(this.marketNames, true);

			subPage.start();
			addPopup(subPage);
			// Keeps the table hidden while the loading bar runs.
			removeWidget(this.stockTable);
			Vector requestPackets = new Vector();

			// Rows of the 2964 reply are matched to rows of this reply by position, so both
			// requests start at 0 and ask for 50.
			PacketWriter packet1 = new PacketWriter(2955);
			packet1.writeShort(17);
			packet1.writeShort(511);
			packet1.writeByte(0);
			packet1.writeByte(0);
			packet1.writeShort(0);
			packet1.writeShort(50);
			requestPackets.addElement(packet1);

			PacketWriter packet2 = new PacketWriter(2964);
			packet2.writeShort(0);
			packet2.writeShort(50);
			requestPackets.addElement(packet2);

			// Both packets travel in one Request, and onResponse reads the 2964 value only inside
			// the 2955 branch.
			Request request = new Request(requestPackets, this.pageId);
			sendRequest(request);
			dispatchRequest(request);

			packet2.close();
			break;
		case 5013:
			this.titleBar.setLabel("指数贡献");
			this.commandBar.setLeftText("确定");

			if (AppState.zoom == 1)
				this.chartScreen = new RatingBar(AppState.newsScreen, 7000);
			else {
				this.chartScreen = new RatingBar(AppState.newsScreen, AppState.listItems);
			}
			addWidget(this.chartScreen);
			removeWidget(this.infoBox); //remove the infoBox.

			this.stockTable = new TableMenu(2000, (byte)0);
			subPage.start();
			addPopup(subPage);
			PacketWriter packet = new PacketWriter(2929);
			// substring throws if appUrl has fewer than two characters; only the first two encoded
			// bytes are written.
			byte[] chars = AppState.appUrl.substring(0, 2).getBytes();
			packet.writeByte(chars[0]);
			packet.writeByte(chars[1]);
			packet.writeByte(1);
			packet.writeShort(0);
			packet.writeShort(20);
			sendRequest(new Request(packet, this.pageId));
			packet.close();
		}
	}

	/**
	 * Ignored while the loading bar is animating, so repeated presses during a wait send one
	 * request; the request carries appUrl, the type and the current index.
	 */
	private void sendPageRequest(int pageType)
	{
		if (subPage.isAnimating()) {
			return;
		}
		subPage.start();
		PacketWriter request = new PacketWriter(2600);
		request.writeString(AppState.appUrl);
		request.writeShort(pageType);
		request.writeInt(this.index);
		sendRequest(new Request(request, this.pageId));
		request.close();
	}

	public final void paintOverlay(Graphics g)
	{
		super.paintOverlay(g);
	}

	/**
	 * Events are handled per pageId; codes in the 1000s and 2000s with the same last digits are
	 * treated alike.
	 */
	public final void post(ArrayPrinter event)
	{
		switch (this.pageId) {
		case 5013:
			switch (event.getCode()) {
			case 1007:
			case 1006:
			case 2006:
			case 2007:
				// Before any list reply there are no codes, so selection does nothing.
				if (this.stockCodes == null)
					break;
				// The cursor row picks the code, and column 0 of that row (the name) becomes
				// appPath; the whole code list goes to AppState.items.
				AppState.appUrl = this.stockCodes[this.stockTable.getCursorIndex()];
				AppState.appPath = this.stockTable.getCurrentRow()[0];
				AppState.items = this.stockCodes;
				// Unlike 5012, this page removes itself before opening the detail page.
				navigator.removeScreen(this, true);
				navigator.setScreen(new StockDetailPage((byte)0));
				break;
			case 1008:
			case 2008:
				navigator.removeScreen(this, true);
				break;
			case 7002:
				// When pageUp returns false, focus moves to the table instead.
				if (!this.stockTable.pageUp())
					setFocusedWidget(this.stockTable);
				break;
			case 7003:
				if (!this.stockTable.pageDown())
					setFocusedWidget(this.stockTable);
				break;
			case 7005:
				this.stockTable.moveRight();
				setFocusedWidget(this.stockTable);
				break;
			case 7004:
				this.stockTable.moveLeft();
				setFocusedWidget(this.stockTable);
			}
			break;
		case 5012:
			switch (event.getCode()) {
			case 1006:
			case 2006:
				if (this.stockCodes == null)
					break;
				AppState.appUrl = this.stockCodes[this.stockTable.getCursorIndex()];
				AppState.appPath = this.stockTable.getCurrentRow()[0];
				AppState.items = this.stockCodes;
				navigator.setScreen(new StockDetailPage((byte)0));
				break;
			case 1007:
			case 2007:
				// The menu was constructed with 3000, the code handled below when an item is
				// chosen.
				navigator.setScreen(this.categoryMenu);
				break;
			case 1008:
			case 2008:
				navigator.removeScreen(this, true);
				break;
			case 3000:
				// Item 0 opens the detail page for the cursor row like a direct selection; items
				// 1–7 replace this screen with another market screen.
				switch (this.categoryMenu.getSelectedIndex()) {
				case 0:
					if (this.stockCodes == null)
						break;
					AppState.appUrl = this.stockCodes[this.stockTable.getCursorIndex()];
					AppState.appPath = this.stockTable.getCurrentRow()[0];
					AppState.items = this.stockCodes;
					navigator.setScreen(new StockDetailPage((byte)0));
					break;
				case 1:
					navigator.removeScreen(this, true);
					navigator.setScreen(new StockRankPage(4002));
					break;
				case 2:
					navigator.removeScreen(this, true);
					navigator.setScreen(new MarketDataPage(1200));
					break;
				case 3:
					navigator.removeScreen(this, true);
					navigator.setScreen(new MarketScreen(5001));
					break;
				case 4:
					navigator.removeScreen(this, true);
					navigator.setScreen(new HelpScreen());
					break;
				case 5:
					navigator.removeScreen(this, true);
					navigator.setScreen(new FundScreen(2601));
					break;
				case 6:
					navigator.removeScreen(this, true);
					navigator.setScreen(new MarketScreen(5006));
					break;
				case 7:
					navigator.removeScreen(this, true);
					navigator.setScreen(new MarketScreen(5002));
				}
				break;
			case 7002:
				if (!this.stockTable.pageUp())
					setFocusedWidget(this.stockTable);
				break;
			case 7003:
				if (!this.stockTable.pageDown())
					setFocusedWidget(this.stockTable);
				break;
			case 7005:
				this.stockTable.moveRight();
				setFocusedWidget(this.stockTable);
				break;
			case 7004:
				this.stockTable.moveLeft();
				setFocusedWidget(this.stockTable);
			}
			break;
		default:
			// Text pages: any of the four select codes asks for the next item, but only while
			// index is non-zero.
			if ((event.getCode() == 1007) || (event.getCode() == 1006) || (event.getCode() == 2007) || (event.getCode() == 2006))
			{
				if (this.index == 0)
					return;
				switch (this.pageId) {
				case 2200:
					sendPageRequest(0);
					break;
				case 2300:
					sendPageRequest(1);
					break;
				case 2400:
					sendPageRequest(2);
					break;
				case 2500:
					sendPageRequest(3);
				}
			}
			else if ((event.getCode() == 1008) || (event.getCode() == 2008))
				navigator.removeScreen(this, true);
		}
	}

	public final void onResponse(Response response)
	{
		super.onResponse(response);
		// Stopped here, so sendPageRequest accepts the next request.
		subPage.stop();

		byte[] bPack1 = response.getValue(2955);
		DataReader reader;
		if (bPack1 != null)
		{
			reader = new DataReader(bPack1);
			// Header: market number, the cols bitmask of optional field groups, one skipped short,
			// then the row count.
			int marketNum = reader.readUnsignedShort();
			int cols = reader.readUnsignedShort();
			reader.readUnsignedShort();
			int maxStock = reader.readUnsignedShort();
			String[][] cells = new String[maxStock][this.stockFieldLabels.length];
			this.stockCodes = new String[maxStock];
			int[][] colors = new int[maxStock][this.stockFieldLabels.length];
			for (int i = 0; i < maxStock; i++)
			{
				this.stockCodes[i] = reader.readString();
				cells[i][0] = reader.readString();
				// Default name colour; replaced below when stopSign is non-zero.
				colors[i][0] = 16776960;
				int precision = reader.readByte();
				reader.readByte();
				int preClosePrice = reader.readIntLE();
				reader.readIntLE();
				int latestPrice = reader.readIntLE();
				int highPrice = reader.readIntLE();
				int lowPrice = reader.readIntLE();
				int amount = reader.readIntLE();
				// Market 105 rows carry one extra short that must be consumed.
				if (marketNum == 105) {
					reader.readUnsignedShort();
				}
				// optional field groups, one bit of cols each
				int totalVol = 0;
				// Every group whose bit is set must be read, even when discarded, or the next row
				// starts at the wrong offset; e.g. cols 0x9 reads short+int for volume and then
				// quantityRatio, leaving wavedRange and swing at 0.
				if (((cols & 0x1) == 1))
				{
					reader.readUnsignedShort();
					totalVol = reader.readIntLE();
				}
				if ((cols >> 1 & 0x1) == 1) {
					reader.readIntLE();
				}
				if ((cols >> 2 & 0x1) == 1) {
					reader.readIntLE();
				}
				int quantityRatio = 0;
				if ((cols >> 3 & 0x1) == 1) {
					quantityRatio = reader.readUnsignedShort();
				}
				if ((cols >> 4 & 0x1) == 1) {
					reader.readUnsignedShort();
				}
				int wavedRange = 0;
				if ((cols >> 5 & 0x1) == 1) {
					wavedRange = reader.readShort();
				}
				int swing = 0;
				if ((cols >> 6 & 0x1) == 1) {
					swing = reader.readShort();
				}
				int stopSign = 0;
				if ((cols >> 7 & 0x1) == 1) {
					stopSign = reader.readByte();
				}
				if ((cols >> 8 & 0x1) == 1) {
					reader.readIntLE();
					reader.readIntLE();
				}
				if ((cols >> 9 & 0x1) == 1) {
					reader.readIntLE();
					reader.readIntLE();
				}
				if ((cols >> 10 & 0x1) == 1) {
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
				}
				if ((cols >> 11 & 0x1) == 1) {
					reader.readUnsignedShort();
					reader.readUnsignedShort();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readByte();
					reader.readByte();
				}
				if (stopSign != 0) {
					colors[i][0] = 16777215;
				}
				// Columns 1–3 compare latest against previous close and share one colour.
				cells[i][1] = Log.formatPrice(latestPrice, precision);
				colors[i][1] = Log.compareColor(latestPrice, preClosePrice);
				cells[i][2] = Log.formatPercent(latestPrice, preClosePrice);
				colors[i][2] = colors[i][1];
				cells[i][3] = Log.formatChange(latestPrice, preClosePrice, precision);
				colors[i][3] = colors[i][1];
				cells[i][4] = Log.formatPrice(preClosePrice, precision);
				colors[i][4] = 16777215;
				cells[i][5] = Log.formatAmount(Log.toLong(totalVol));
				colors[i][5] = 16776960;
				// The multiplication by 10000L is done in long, so amount 500000 becomes
				// 5,000,000,000 without int overflow.
				cells[i][6] = Log.formatAmount(Log.toLong(amount) * 10000L);
				colors[i][6] = 65535;
				cells[i][7] = Log.formatPrice(highPrice, precision);
				colors[i][7] = Log.compareColor(highPrice, preClosePrice);
				cells[i][8] = Log.formatPrice(lowPrice, precision);
				colors[i][8] = Log.compareColor(lowPrice, preClosePrice);
				// Formats high−low+preClose against preClose the same way column 2 formats latest
				// against preClose; preClose 1000, high 1050 and low 980 pass 1070 and 1000.
				cells[i][9] = Log.formatPercent(highPrice - lowPrice + preClosePrice, preClosePrice);
				colors[i][9] = 16777215;
				// Adding the base 10000 lets the same formatter show a value that is already a
				// change; 150 is passed as 10150 against 10000.
				cells[i][10] = Log.formatPercent(wavedRange + 10000, 10000);
				colors[i][10] = Log.signColor(wavedRange);
				cells[i][11] = Log.formatPercent(quantityRatio + 10000, 10000);
				colors[i][11] = 16777215;
				cells[i][12] = Log.formatPercent(swing + 10000, 10000);
				colors[i][12] = Log.signColor(swing);
			}

			byte[] bPack2 = response.getValue(2964);
			DataReader newsHeader2;
			if (bPack2 != null)
			{
				newsHeader2 = new DataReader(bPack2);
				newsHeader2.readUnsignedShort();
				int consume = newsHeader2.readUnsignedShort();
				// Bounded by both counts so rows beyond maxStock are never indexed into cells;
				// columns 13–19 of rows not covered stay null.
				for (int j = 0; j < consume && j < maxStock; j++) {
					newsHeader2.readString();
					int id = newsHeader2.readUnsignedShort();
					newsHeader2.readIntLE();
					int baseProfit = newsHeader2.readIntLE();
					newsHeader2.readIntLE();
					int operateProfit = newsHeader2.readIntLE();
					int totalAsset = newsHeader2.readIntLE();
					int totalLiability = newsHeader2.readIntLE();
					int totalEquity = newsHeader2.readIntLE();
					newsHeader2.readUnsignedShort();
					// Values from this packet use fixed precision 2.
					cells[j][13] = Log.formatPrice(totalEquity, 2);
					colors[j][13] = 16777215;
					cells[j][14] = Log.formatPrice(operateProfit, 2);
					colors[j][14] = 16777215;
					cells[j][15] = Log.formatPrice(totalAsset, 2);
					colors[j][15] = 16777215;
					cells[j][15] = Log.formatPrice(totalAsset, 2);
					colors[j][15] = 16777215;
					cells[j][16] = Log.formatPrice(totalLiability, 2);
					colors[j][16] = 16777215;
					cells[j][17] = Log.formatPrice(baseProfit, 2);
					colors[j][17] = 16777215;
					cells[j][18] = String.valueOf(id);
					colors[j][18] = 16777215;
					cells[j][19] = this.stockCodes[j];
					colors[j][19] = 16776960;
				}
			}
			this.stockTable.setShowTable(false);
			this.stockTable.setHeaders(this.stockFieldLabels, false);
			this.stockTable.setCells(cells, colors);
			showWidget(this.stockTable);
		}

		byte[] bPack3 = response.getValue(2929);
		if (bPack3 != null)
		{
			reader = new DataReader(bPack3);
			// Row count; each row gives code, name, an int for column 2, then a short change for
			// column 1.
			int pageNum = reader.readUnsignedShort();
			String[][] cells = new String[pageNum][3];
			int[][] colors = new int[pageNum][3];
			this.stockCodes = new String[pageNum];
			for (int j = 0; j < pageNum; j++) {
				this.stockCodes[j] = reader.readString();
				cells[j][0] = reader.readString();
				cells[j][2] = Log.formatPrice(reader.readIntLE(), 2);
				int rise = reader.readShort();
				// The change is offset by 10000 like columns 10–12 above; 250 gives 10250 against
				// 10000, and the same pair sets the colour.
				cells[j][1] = Log.formatPercent(rise + 10000, 10000);
				colors[j][0] = 16776960;
				colors[j][1] = Log.compareColor(rise + 10000, 10000);
				colors[j][2] = 16777215;
			}
			this.stockTable.setCells(cells, colors);
			this.stockTable.setHeaders(this.columnHeaders, false);
			showWidget(this.stockTable);
		}

		byte[] newsPack = response.getValue(2600);
		if (newsPack != null)
		{
			DataReader newsHeader = new DataReader(newsPack);
			// The next index is read before the text; a non-zero value lets post request another
			// item.
			this.index = newsHeader.readIntLE();
			String stmp = newsHeader.readString();
			Log.log(new StringBuffer().append("index = ").append(this.index).toString());
			Log.log(new StringBuffer().append("stmp = ").append(stmp).toString());
			if (this.index != 0)
				this.infoBox.setContent(stmp + "\n>>下一条(按OK键)");
			else
				this.infoBox.setContent(stmp + "\n>>没有下一条");
		}
		else
		{
			// Any response without a 2600 value lands here, including table replies, where update
			// has already removed the text view.
			this.infoBox.setContent("没有相关信息");
		}
	}
}
