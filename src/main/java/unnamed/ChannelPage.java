package unnamed;

/**
 * 板块监测. Page 4500 lists the sectors (2955 list type 105, ranked by change); each sector row
 * carries its sector number n, and choosing it opens page 4500 + n, which lists that sector's
 * stocks (2955 list type 1000 + n). Choosing a stock there replaces this page with its K-line page
 * and sets AppState.hitY to n, so that the K-line page's back key rebuilds this page.
 */
public final class ChannelPage extends BasePage {
	private ClockTitleBar titleBar;
	private TableMenu quoteTable;
	private String[] columnTitles = {"名称", "最新", "涨幅%", "涨跌", "最高", "最低", "成交额", "代码"};
	private String[] stockCodes;
	private int[] sectors;
	private int pageOffset = 0;

	public ChannelPage(int pageId) {
		super(pageId);
	}

	public final void update() {
		this.showWidget(new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回"));
		this.titleBar = new ClockTitleBar(AppState.homeScreen, "板块监测");
		this.addWidget(this.titleBar);
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.quoteTable = new TableMenu(2000, (byte) 0);
		this.quoteTable.setHeaders(this.columnTitles, false);
		this.sendQuoteRequest();
	}

	/**
	 * 2955 ranked request: list type, field mask 0 (no optional fields), sort key 1 (change),
	 * order 0, offset and row count.
	 */
	private void sendQuoteRequest() {
		this.subPage.start();
		this.addPopup(this.subPage);
		PacketWriter buf = new PacketWriter(2955);
		buf.writeShort(this.pageId == 4500 ? 105 : 1000 + this.pageId - 4500);
		buf.writeShort(0);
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
			AppState.hitY = 0;
			this.navigator.removeScreen(this, true);
		} else if (code == 2003 || code == 2002 && this.pageOffset > 0) {
			this.pageOffset = Math.max(0, this.pageOffset + (code == 2003 ? 1 : -1) * AppState.titleHeight);
			this.quoteTable.resetRows();
			this.sendQuoteRequest();
		} else if ((code == 1006 || code == 1007 || code == 2006 || code == 2007) && this.stockCodes != null && this.stockCodes.length > 0) {
			int i = this.quoteTable.getCursorIndex();
			if (this.pageId == 4500) {
				this.navigator.setScreen(new ChannelPage(4500 + this.sectors[i]));
				return;
			}
			AppState.hitY = this.pageId - 4500;
			AppState.appUrl = this.stockCodes[i];
			AppState.appPath = this.quoteTable.getCurrentRow()[0];
			AppState.items = this.stockCodes;
			this.navigator.removeScreen(this, true);
			this.navigator.setScreen(new StockChartScreen());
		}
	}

	/**
	 * 2955 reply: list type, field mask, total, row count, then per row code, name, decimals, a
	 * skipped byte, previous close, a skipped int, latest, high, low, amount (万元) and, in list
	 * type 105, the sector number.
	 */
	public final void onResponse(Response response) {
		super.onResponse(response);
		this.subPage.stop();
		this.removePopup(this.subPage);
		byte[] data = response.getValue(2955);
		if (data == null) {
			return;
		}
		DataReader dr = new DataReader(data);
		int listType = dr.readUnsignedShort();
		dr.readUnsignedShort();
		int total = dr.readUnsignedShort();
		int size = dr.readUnsignedShort();
		String[][] rows = new String[size][];
		int[][] colors = new int[size][];
		this.stockCodes = new String[size];
		this.sectors = new int[size];
		for (int i = 0; i < size; i++) {
			String[] row = rows[i] = new String[8];
			int[] color = colors[i] = new int[8];
			this.stockCodes[i] = row[7] = dr.readString();
			row[0] = dr.readString();
			int decimals = dr.readByte();
			dr.readByte();
			int yc = dr.readIntLE();
			dr.readIntLE();
			int now = dr.readIntLE();
			int high = dr.readIntLE();
			int low = dr.readIntLE();
			row[1] = Log.formatPrice(now, decimals);
			color[1] = color[2] = color[3] = Log.compareColor(now, yc);
			row[2] = Log.formatPercent(now, yc);
			row[3] = Log.formatChange(now, yc, decimals);
			row[4] = Log.formatPrice(high, decimals);
			color[4] = Log.compareColor(high, yc);
			row[5] = Log.formatPrice(low, decimals);
			color[5] = Log.compareColor(low, yc);
			row[6] = Log.formatAmount(Log.toLong(dr.readIntLE()) * 10000L);
			color[6] = 0x00FFFF;
			color[0] = color[7] = 0xFFFF00;
			if (listType == 105) {
				this.sectors[i] = dr.readUnsignedShort();
			}
		}
		this.quoteTable.setShowTable(this.pageOffset + size < total);
		this.quoteTable.setCells(rows, colors);
		this.showWidget(this.quoteTable);
	}
}
