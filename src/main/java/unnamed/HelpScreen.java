package unnamed;

/**
 * 股指期货: the futures quote list, one page of rows at a time from the 2100 category 26 list (the
 * list StockDetailPage pages through on a futures page). Choosing a row opens its detail page.
 */
public final class HelpScreen extends BasePage {
	private ClockTitleBar titleBar;
	private TableMenu quoteTable;
	private String[] columnTitles = {"名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
	private String[] stockCodes;
	private int pageOffset = 0;

	/**
	 * 5003 is the free id among the MarketScreen market pages 5001 to 5011.
	 */
	public HelpScreen() {
		this(5003);
	}

	public HelpScreen(int pageId) {
		super(pageId);
	}

	public final void update() {
		this.showWidget(new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回"));
		this.titleBar = new ClockTitleBar(AppState.homeScreen, "股指期货");
		this.addWidget(this.titleBar);
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.quoteTable = new TableMenu(2000, (byte) 0);
		this.quoteTable.setHeaders(this.columnTitles, false);
		this.sendQuoteRequest();
	}

	/**
	 * Same layout as MarketScreen's list request: byte 1, category, byte 1, sort order 0, then
	 * offset and row count as shorts.
	 */
	private void sendQuoteRequest() {
		this.subPage.start();
		this.addPopup(this.subPage);
		PacketWriter buf = new PacketWriter(2100);
		buf.writeByte(1);
		buf.writeByte(26);
		buf.writeByte(1);
		buf.writeByte(0);
		buf.writeShort(this.pageOffset);
		buf.writeShort(AppState.titleHeight);
		Request request = new Request(buf, this.pageId);
		this.sendRequest(request);
		this.dispatchRequest(request);
		buf.close();
	}

	public final void post(ArrayPrinter event) {
		int code = event.getCode();
		if (code == 1008 || code == 2008) {
			this.navigator.removeScreen(this, true);
		} else if (code == 2003 || code == 2002 && this.pageOffset > 0) {
			this.pageOffset = Math.max(0, this.pageOffset + (code == 2003 ? 1 : -1) * AppState.titleHeight);
			this.quoteTable.resetRows();
			this.sendQuoteRequest();
		} else if ((code == 1006 || code == 1007 || code == 2006 || code == 2007) && this.stockCodes != null && this.stockCodes.length > 0) {
			AppState.appUrl = this.stockCodes[this.quoteTable.getCursorIndex()];
			AppState.appPath = this.quoteTable.getCurrentRow()[0];
			AppState.items = this.stockCodes;
			this.navigator.setScreen(new StockDetailPage((byte) 0));
		}
	}

	/**
	 * 2100 rows: code, name, decimals, latest, previous close, volume, amount (万元), high, low
	 * and a flag byte (1 draws the name white), then the total row count.
	 */
	public final void onResponse(Response response) {
		super.onResponse(response);
		this.subPage.stop();
		this.removePopup(this.subPage);
		byte[] data = response.getValue(2100);
		if (data == null) {
			return;
		}
		DataReader dr = new DataReader(data);
		int size = dr.readUnsignedShort();
		String[][] rows = new String[size][];
		int[][] colors = new int[size][];
		this.stockCodes = new String[size];
		for (int i = 0; i < size; i++) {
			String[] row = rows[i] = new String[10];
			int[] color = colors[i] = new int[10];
			this.stockCodes[i] = row[9] = dr.readString();
			row[0] = dr.readString();
			int decimals = dr.readByte();
			int now = dr.readIntLE();
			int yc = dr.readIntLE();
			row[1] = Log.formatPrice(now, decimals);
			color[1] = color[2] = color[3] = Log.compareColor(now, yc);
			row[2] = Log.formatPercent(now, yc);
			row[3] = Log.formatChange(now, yc, decimals);
			row[4] = Log.formatPrice(yc, decimals);
			color[4] = 0xFFFFFF;
			row[5] = Log.formatAmount(Log.toLong(dr.readIntLE()));
			row[6] = Log.formatAmount(Log.toLong(dr.readIntLE()) * 10000L);
			color[5] = color[9] = 0xFFFF00;
			color[6] = 0x00FFFF;
			int high = dr.readIntLE();
			int low = dr.readIntLE();
			row[7] = Log.formatPrice(high, decimals);
			color[7] = Log.compareColor(high, yc);
			row[8] = Log.formatPrice(low, decimals);
			color[8] = Log.compareColor(low, yc);
			color[0] = dr.readByte() == 1 ? 0xFFFFFF : 0xFFFF00;
		}
		int total = dr.readUnsignedShort();
		// Down past the last row asks for the next page only while rows are left.
		this.quoteTable.setShowTable(this.pageOffset + size < total);
		this.quoteTable.setCells(rows, colors);
		this.showWidget(this.quoteTable);
		this.titleBar.setLabel("股指期货[" + (this.pageOffset + 1) + "-" + (this.pageOffset + size) + "]");
	}
}
