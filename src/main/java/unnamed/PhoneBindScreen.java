/*
 * Asks for an 11-digit phone number and sends it to the server for verification. submitPhone
 * validates the number, shows the loading bar and sends request 13028. onResponse then either
 * shows the server error and clears the TradeTables params, or stores the number with AccountStore
 * and shows a notice that leads to HomeMenuScreen. The boolean constructor makes update submit at
 * once.
 */
package unnamed;

public final class PhoneBindScreen extends BasePage {
    private ClockTitleBar titleLabel;

    private SoftKeyBar buttonBar;

    private InputForm phoneForm;

    private MessagePage alert;

    private int[] fieldTypes;

    private Object[] fieldValues;

    /**
     * When true, update submits the number right after building the form.
     */
    private boolean autoVerify = false;

    private String phoneNumber;

    public PhoneBindScreen() {
        super(3000);
    }

    public PhoneBindScreen(boolean autoVerify) {
        super(3000);
        this.autoVerify = true;
    }

    public final void update() {
        this.titleLabel = new ClockTitleBar(AppState.homeScreen,
                "请输入手机号", false);
        addWidget(this.titleLabel);
        this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
                "验证", "返回");
        addWidget(this.buttonBar);
        String[] labels = {"手机号"};
        this.fieldTypes = new int[labels.length];
        this.fieldValues = new Object[labels.length];
        this.phoneForm = new InputForm(this, labels, this.fieldTypes,
                this.fieldValues, 1000);
        showWidget(this.phoneForm);
        addPopup(this.phoneForm);
        this.subPage = new LoadingBar();
        addWidget(this.subPage);
        if (this.autoVerify) {
            submitPhone();
        }
    }

    private String getFieldValue(int index) {
        if (this.fieldValues[0] == null) {
            return "";
        }
        if (this.fieldTypes[0] == 3) {
            String[] values = (String[]) this.fieldValues[0];
            if (values.length == 0) {
                return "";
            }
            return values[this.phoneForm.selections[0]];
        }
        return (String) this.fieldValues[0];
    }

    public final String decorateTitle(int index, String text) {
        // Input longer than 11 characters is rejected by returning null.
        if (text.length() > 11) {
            return null;
        }
        return text;
    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        RecordFile[] sections = response.getSections();
        if (sections == null) {
            return;
        }
        RecordFile section = sections[0];
        this.subPage.stop();
        removePopup(this.subPage);
        TableDocument p = TableDocument.fromBytes(section.getPayload());
        // When isOk() is false, the document's error is shown and TradeTables params are
        // cleared. The screen stays open so the number can be retried.
        if (!p.isOk()) {
            this.alert = new MessagePage(p.getError());
            this.alert.markLoaded(true);
            navigator.setScreen(this.alert);
            TradeTables.setParams((TableDocument) null);
        } else {
            // The number is kept as AccountStore.register and saved as record 19.
            AccountStore.register = new String[]{getFieldValue(0)};
            AccountStore.saveRecord(19);
            this.alert = new MessagePage("手机号码已经注册,请查收验证码");
            // The notice shows no left key label and leads on to HomeMenuScreen; this screen is
            // then removed.
            this.alert.setNextPage(new HomeMenuScreen());
            this.alert.markLoaded(true);
            this.alert.setButtonTexts("", "返回");
            navigator.setScreen(this.alert);
            navigator.removeScreen(this, true);
        }
    }

    public final void post(ArrayPrinter event) {
        if (event.getCode() == 1006 || event.getCode() == 1007) {
            submitPhone();
        } else if (event.getCode() == 1008) {
            navigator.removeScreen(this, true);
            if (AppState.lastError == null || AppState.lastError.length() == 0) {
                navigator.setScreen(new AlertDialog(913, ""));
            } else {
                navigator.setScreen(new DialogPage(101,
                        AppState.lastError));
            }
        }
    }

    private void submitPhone() {
        this.phoneNumber = getFieldValue(0);
        // An empty number and a number that is not exactly 11 characters get separate messages,
        // and nothing is sent.
        if (this.phoneNumber.length() == 0) {
            this.alert = new MessagePage("　　手机号码必须填写。");
            this.alert.markLoaded(true);
            navigator.setScreen(this.alert);
        } else if (this.phoneNumber.length() != 11) {
            this.alert = new MessagePage("　　手机号码须为 11 位。");
            this.alert.markLoaded(true);
            navigator.setScreen(this.alert);
        } else {
            this.subPage.stop();
            this.subPage.start();
            addPopup(this.subPage);
            // Field 1205 is set to 7 and field 2002 carries the number; the section uses type 15
            // and the request is tagged 0.
            TableDocument p = new TableDocument("13028")
                    .put("1205", "7").put("2002", getFieldValue(0));
            RecordFile[] sections = {new RecordFile(15, p.toBytes())};
            sendRequestWithCode(new Request(sections, 20000,
                    this.screenId), 0);
        }
    }
}
