/*
 * Lets the user pick one of three sync modes and exchanges the local code list in
 * AppState.messages with the server over channel 1902. update builds the widgets, post opens a
 * confirmation dialog for the chosen mode, and onStateChanged sends the request with the selection
 * index as its request code. onResponse branches on that code to replace the local list, to merge
 * it and upload again, or to report success.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SyncScreen extends BasePage {

	private ClockTitleBar syncList;

	private SoftKeyBar commandBar;

	private InputForm optionList;

	private MessagePage dialog;
	
	private String[] syncTypeLabels = {"\u540c\u6b65\u7c7b\u578b"};

	private Object[] optionValues = new Object[syncTypeLabels.length];

	private int[] optionSelected = new int[syncTypeLabels.length];

	public SyncScreen() {
		super(900);
	}

	public final void update() {
		syncList = new ClockTitleBar(AppState.homeScreen, "\u540c\u6b65\u81ea\u9009\u5217\u8868", false);
		addWidget(syncList);

		commandBar = new SoftKeyBar(1000, AppState.marketScreen, "\u540c\u6b65", "\u8fd4\u56de");
		addWidget(commandBar);

		InputForm tmpRef;

		optionSelected[0] = 3;
		optionValues[0] = new String[]{"\u5408\u5e76", "\u4e0a\u4f20", "\u4e0b\u8f7d"};

		if (AppState.zoom == 1) tmpRef = this.optionList = new InputForm(AppState.currentScreen, this, syncTypeLabels, optionSelected, optionValues, 1000);
		else tmpRef = this.optionList = new InputForm(this, syncTypeLabels, optionSelected, optionValues, 1000);
		this.showWidget(tmpRef);
		addPopup(this.optionList);

		if (AppState.zoom == 1) {
			toolbar7 = new RatingBar(AppState.newsScreen, 7000);
			addWidget(toolbar7);
		}

		subPage = new LoadingBar();
		addWidget(subPage);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			String str = null;
			// Selection index 0, 1 or 2 picks property text info3, info4 or info5; any other index
			// leaves str null.
			int i = optionList.selections[0];
			Hashtable messages = ResourceProperties.loadProperties("m");

			if (i == 0) str = (String) messages.get("info3");
			else if (i == 1) str = (String) messages.get("info4");
			else if (i == 2) str = (String) messages.get("info5");

			dialog = new MessagePage(str);
			dialog.setCancelPage(this);
			dialog.markLoaded(true);
			dialog.setButtonTexts("\u786e\u5b9a", "\u53d6\u6d88");
			dialog.onStateChanged(i, true);
			navigator.setScreen(dialog);
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 7002) {
			optionList.selectPrevious();
		} else if (event.getCode() == 7003) {
			optionList.selectNext();
		} else if (event.getCode() == 7004) {
			optionList.pressLeft();
		} else if (event.getCode() == 7005) {
			optionList.pressRight();
		}
	}

	public final void onStateChanged(int i, boolean b) {
		dialog = new MessagePage("\u3000\u3000\u540c\u6b65\u8bf7\u6c42\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
		navigator.setScreen(dialog);

		// Maps the selection index to the mode byte sent: indexes 0 and 2 both send 2, index 1
		// sends 1. The index itself, not the byte, goes to sendRequestWithCode.
		int[] mode = {2, 1, 2};
		DataBuffer dbf = new DataBuffer();

		// register needs at least one entry, or this throws. With exactly one entry, an empty
		// string is sent as the second code.
		dbf.writeString(AccountStore.register[0]);
		dbf.writeString(AccountStore.register.length == 1 ? "" : AccountStore.register[1]);
		dbf.writeByte(mode[i]);
		dbf.writeStringVector(AppState.messages);

		Channel[] channels = {new Channel(1902, dbf.toByteArray())};

		sendRequestWithCode(new Request(channels, 1902, screenId), i);
	}

	public final void onResponse(Response response) {
		super.onResponse(response);

		int mode;
		int delay;
		Channel[] channels;

		channels = response.getChannels();
		// Taken from SocketManager when AppState.frame is 1, otherwise from RequestQueue; the
		// branches below treat it as the selection index.
		if (AppState.frame == 1) delay = SocketManager.getRequestCode();
		else delay = RequestQueue.getRequestCode();
		mode = delay;

		if (channels == null) return;

		Channel channel;

		// Only the first channel is checked, and any reply other than 1902 is ignored.
		if ((channel = channels[0]).getId() != 1902) return;

		DataBuffer dbf = new DataBuffer(channel.getData());
		// A leading false means failure, and nothing more is read.
		boolean error = !dbf.readBoolean();

		if (error) {
			dialog = new MessagePage("\u3000\u3000\u540c\u6b65\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
			dialog.markLoaded(true);
			navigator.setScreen(dialog);
		} else if (mode == 2) {
			Vector newMessages = new Vector();
			String[] messages = dbf.readStringArray();

			for (int i = 0; i < messages.length; i++) {
				newMessages.addElement(messages[i]);
			}

			AppState.messages = newMessages;
			Log.save();

			dialog = new MessagePage("\u3000\u3000\u540c\u6b65\u6210\u529f\u3002");
			dialog.markLoaded(true);
			navigator.setScreen(dialog);
		} else if (mode == 0) {
			// merge the received codes, then upload the result
			String[] messages = dbf.readStringArray();

			// Vector.indexOf compares with equals, so codes already present are skipped and new
			// ones appended after the local ones, changing AppState.messages in place. Example:
			// local [A, B] and received [B, C] give [A, B, C], which is then uploaded with index
			// 1.
			Vector newMessages = AppState.messages;
			for (int i = 0; i < messages.length; i++) {
				if (newMessages.indexOf(messages[i]) == -1) {
					newMessages.addElement(messages[i]);
				}
			}

			AppState.messages = newMessages;
			Log.save();

			onStateChanged(1, true);
		} else {
			// Index 1 lands here, which is also where the merge flow ends after its upload.
			dialog = new MessagePage("\u3000\u3000\u540c\u6b65\u6210\u529f\u3002");
			dialog.markLoaded(true);
			navigator.setScreen(dialog);
		}
	}
	
	/**
	 * Created only when AppState.zoom is 1; otherwise stays null.
	 */
	private RatingBar toolbar7;

}
