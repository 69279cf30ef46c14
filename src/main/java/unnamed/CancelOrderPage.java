/*
 * Shows an order message as wrapped, scrollable text, and submitCancel sends the order document it
 * was given as a cancel request with code 0. update breaks the message into screen-width lines and
 * decides whether scrolling is needed. Scroll keys move scrollIndex and set needsRedraw, so
 * paintForeground repaints the text. onResponse shows the reply, optionally leading on to
 * CancelOrderPage2 or FundCancelListPage as set by the mark methods, and closes this page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 委托撤单页面
public final class CancelOrderPage extends BasePage {
	// 控件
	private ClockTitleBar titleBar;
	private SoftKeyBar buttonBar;

	/**
	 * When set, the soft key labels come from setLabels, which must be called before update.
	 */
	private BasePage returnPage = null;
	private String leftLabel;
	private String rightLabel;

	private TableDocument response;
	private MessagePage dialog;
	
	private String message = null;
	private int scrollIndex;

	private String[] lines;
	private boolean needsRedraw;
	private RatingBar progressBar;

	private String title = "委托信息";
	/**
	 * Y offset of the first text line; update also uses it as the per-line height when checking
	 * whether all lines fit, and sets it to 50 when AppState.running is set.
	 */
	private byte topMargin = 25;
	
	// 成功后跳转到 CancelOrderPage2
	private boolean cancelSucceeded;
	// 成功后跳转到 FundCancelListPage
	private boolean retryAllowed;
	/**
	 * Cleared by update when the text fits, after which scroll events are ignored.
	 */
	private boolean scrollable = true;

	public CancelOrderPage(BasePage returnPage, TableDocument response,
			String message) {
		super(3047);
		this.returnPage = returnPage;
		this.response = response;
		this.message = message;
	}

	public void update() {
		titleBar = new ClockTitleBar(AppState.homeScreen, title, false);
		addWidget(titleBar);

		subPage = new LoadingBar();
		addWidget(subPage);

		if (returnPage != null) {
			this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
					leftLabel, rightLabel);
		} else {
			// The left key offers 撤单 only when there is an order document to send.
			this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen, response != null ? "撤单" : "　　", "返回");
		}
		SoftKeyBar softkeys = this.buttonBar;
		showWidget(this.buttonBar);
		if (this.message != null) {
			String t = message;
			CancelOrderPage self = this;
			if (t == null) {
				self.lines = new String[0];
			} else {
				// The added trailing newline makes the loop flush the last line. Carriage returns
				// are skipped. When the next character would pass the screen width, the line is
				// cut before it and i-- lets that character start the next line. Example: width
				// 100 with 12-pixel characters gives 8 characters per line.
				String text = (new StringBuffer()).append(t).append("\n").toString();
				Font font = AppState.font;
				Vector lines = new Vector();
				int start = 0;
				int width = 0;
				int i = 0;
				for (; i < text.length(); i++) {
					char c;
					if ((c = text.charAt(i)) == '\r')
						continue;
					int charWidth = font.charWidth(c);
					if (c == '\n' || width + charWidth > AppState.screenWidth) {
						String line = text.substring(start, i);
						if (line.endsWith("\r"))
							line = line.substring(0, line.length() - 1);
						lines.addElement(line);
						start = i;
						if (c == '\n')
							start++;
						else
							i--;
						width = 0;
					} else {
						width += charWidth;
					}
				}
				t = text.substring(0, text.length() - 1);
				self.lines = new String[lines.size()];
				for (i = 0; i < self.lines.length; i++) {
					self.lines[i] = (String) lines.elementAt(i);
				}
			}
			self.scrollIndex = 0;
		}
		if (AppState.running) {
			topMargin = 50;
		}

		// The text fits when the line count times topMargin is within the space between the soft
		// key bar and the news bar; for example, 4 lines at 25 need 100 pixels.
		if (topMargin + (lines.length - 1) * topMargin <= AppState.screenHeight - buttonBar.height
				- AppState.newsScreen.height) {
			scrollable = false;
		}
		if (AppState.zoom == 1 && scrollable) {
			progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(progressBar);
		}
	}

	/**
	 * Makes a successful reply lead on to CancelOrderPage2.
	 */
	public void markCancelSucceeded(boolean flag) {
		cancelSucceeded = true;
	}

	/**
	 * Makes a successful reply lead on to FundCancelListPage, unless markCancelSucceeded was also
	 * called.
	 */
	public void markRetryAllowed(boolean flag) {
		retryAllowed = true;
	}

	public void setLabels(String left, String right) {
		this.leftLabel = left;
		this.rightLabel = right;
	}

	/**
	 * Clears the screen to black and draws lines from scrollIndex in 22-pixel rows starting at
	 * topMargin, centring the font in each row. It stops at the first row whose bottom passes
	 * screenHeight - 52. Example: topMargin 25 puts the third visible row at y 69.
	 */
	public void paintOverlay(Graphics g) {
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);

		super.paintOverlay(g);

		g.setColor(0xffffff);

		int y = 0;
		for (int i = scrollIndex; i < lines.length; i++) {
			if ((y = (i - scrollIndex) * 22 + topMargin) + 22 <= AppState.screenHeight - 52)
				g.drawString(lines[i], 0, y + (22 - AppState.fontHeight) / 2,
						20);
			else
				return;
		}

	}

	public void paintForeground(Graphics g) {
		if (needsRedraw) {
			needsRedraw = false;
			paintOverlay(g);
		}
		super.paintForeground(g);
	}

	public void onResponse(Response resp) {
		super.onResponse(resp);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] content;
		// With no reply the page stays open, so the user can check today's orders.
		if ((content = resp.getSections()) == null) {
			dialog = new MessagePage("　　网络连接异常，请查询今日委托，检查本次撤单是否提交成功。");
			navigator.setScreen(dialog);
			return;
		}
		TableDocument result = TableDocument.fromBytes(content[0].getPayload());
		if (result.isOk()) {
			// The success text comes from row 0, column 1208.
			dialog = new MessagePage(result.getRowValue(0, "1208"));
			dialog.markLoaded(true);
			if (cancelSucceeded) {
				dialog.setButtonTexts("", "返回");
				dialog.setNextPage(new CancelOrderPage2());
			} else if (retryAllowed) {
				dialog.setButtonTexts("", "返回");
				dialog.setNextPage(new FundCancelListPage());
			}
			navigator.setScreen(dialog);
		} else {
			dialog = new MessagePage(result.getError());
			dialog.markLoaded(true);
			navigator.setScreen(dialog);
		}

		navigator.removeScreen(this, true);
	}

	public void post(ArrayPrinter event) {
		// Every key stops the loading bar, and the confirm keys do nothing else here.
		subPage.stop();
		removePopup(subPage);
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			return;
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 1002) {
			if (!scrollable)
				return;
			else
				scrollUp();
		} else if (event.getCode() == 1003) {
			if (!scrollable)
				return;
			else
				scrollDown();
		} else if (event.getCode() == 7002 || event.getCode() == 7004) {
			if (!scrollable)
				return;
			else
				scrollUp();
		} else if (event.getCode() == 7003 || event.getCode() == 7005) {
			if (!scrollable)
				return;
			else
				scrollDown();
		}
	}

	private void scrollUp() {
		// scrollIndex stays between 0 and the last line, and a redraw is requested even at either
		// end.
		if (scrollIndex - 1 >= 0) {
			scrollIndex--;
		}
		needsRedraw = true;
	}

	private void scrollDown() {
		if (scrollIndex + 1 < lines.length) {
			scrollIndex++;
		}
		needsRedraw = true;
	}

	/**
	 * Sends the constructor's document as is with request code 0; the reply arrives in onResponse.
	 */
	public void submitCancel(int direction) {
		dialog = new MessagePage("　　撤单请求提交中，请稍候……");
		dialog.markLoaded(true);
		navigator.setScreen(dialog);
		CancelOrderPage page = this;
		page.subPage.stop();
		page.subPage.start();
		page.addPopup(page.subPage);

		RecordFile[] content = {
				new RecordFile(page.response.toBytes())
			};
		page.sendRequestWithCode(new Request(content, 21000, page.id), 0);
	}

}
