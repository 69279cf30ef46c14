/*
 * Confirmation screen for ending the session: update builds a title bar, a loading bar and a
 * two-button soft-key bar; paintOverlay draws a prompt centred 40 pixels above mid-screen; post
 * either clears session state and returns to the home menu, or closes only this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoutScreen extends BasePage {

	private ClockTitleBar titleBar;

	private SoftKeyBar confirmBar;

	private String message;

	public LogoutScreen() {
		super(3030);
	}

	public final void update() {
		titleBar = new ClockTitleBar(AppState.homeScreen, "\u9000\u51fa\u59d4\u6258", false);
		addWidget(titleBar);

		subPage = new LoadingBar();
		addWidget(subPage);

		confirmBar = new SoftKeyBar(1000, AppState.marketScreen, "\u786e\u5b9a", "\u53d6\u6d88");
		this.showWidget(this.confirmBar);
	}

	public final void paintOverlay(Graphics gfx) {
		super.paintOverlay(gfx);

		// Falls back to a fixed prompt when none is set; nothing in this class assigns message
		// otherwise.
		if (message == null || message.length() == 0) {
			message = "\u786e\u8ba4\u9000\u51fa\u59d4\u6258\uff1f";
		}

		gfx.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		gfx.setColor(0xFFFFFF);
		gfx.drawString(message, AppState.screenWidth / 2, AppState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
	}

	public final void post(ArrayPrinter event) {
		// Codes 1006 and 1007 both confirm; 1008 cancels.
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			TradeTimeoutGuard.getInstance().clear();

			KeepAliveTimer.getInstance().stop();

			TradeTables.reset();
			navigator.showRoot(1001, false);
			navigator.setScreen(new HomeMenuScreen());
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		}
	}

}
