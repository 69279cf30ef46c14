package unnamed;

/**
 * 推荐好友: the friend's phone number is typed into a PhoneNumberInput, and confirm sends it by SMS
 * to the service number (AppState.columnNames[11]) the way LoginScreen2 sends its bind SMS. The
 * same object is the Runnable that sends it, since sending blocks.
 */
public final class AboutPage extends BasePage implements Runnable {
	private PhoneNumberInput input;

	public AboutPage() {
		super(509);
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "推荐好友"));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回"));
		this.input = new PhoneNumberInput(1000, AppState.dialogScreen);
		this.showWidget(this.input);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			this.navigator.removeScreen(this, true);
		} else if (event.getCode() == 1006 || event.getCode() == 1007) {
			if (this.input.getInputText().length() != 11) {
				this.navigator.setScreen(new AlertDialog(912, "请输入11位手机号码"));
				return;
			}
			this.navigator.setScreen(new AlertDialog(912, "正在发送短信息"));
			new Thread(this).start();
		}
	}

	public final void run() {
		boolean sent = LoginScreen2.sendSms(this.input.getInputText(), AppState.columnNames[11]);
		this.navigator.removeScreenById(912, true);
		if (sent) {
			this.navigator.removeScreen(this, true);
		}
		this.navigator.setScreen(new AlertDialog(912, sent ? "推荐短信已发送" : "短信发送失败,请重试"));
	}
}
