package unnamed;

/**
 * 关注度 of the stock in AppState.appUrl: label and value rows. Request 2960 carries the code;
 * reply 2960 is a short count, then a label string and a value string per row.
 */
public final class AttentionPage extends BasePage {
	private ScrollList list;

	public AttentionPage() {
		super(2050);
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, AppState.appPath + "关注度"));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "", "返回"));
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.list = new ScrollList(1000, AppState.accountScreen);
		this.list.setMode(64);
		this.showWidget(this.list);
		this.subPage.start();
		this.addPopup(this.subPage);
		PacketWriter buf = new PacketWriter(2960);
		buf.writeString(AppState.appUrl);
		this.sendRequest(new Request(buf, this.pageId));
		buf.close();
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			this.navigator.removeScreen(this, true);
		}
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		this.subPage.stop();
		this.removePopup(this.subPage);
		byte[] data = response.getValue(2960);
		if (data != null) {
			DataReader dr = new DataReader(data);
			for (int n = dr.readUnsignedShort(); n > 0; n--) {
				this.list.addItem(dr.readString());
				this.list.addSubtitle(dr.readString());
			}
		}
	}
}
