/*
 * Lets the user choose an idle timeout from a fixed option list and stores it in
 * AccountStore.timeoutMinutes. When the value changes, the page saves it and registers
 * TradeTimeoutGuard with the navigator again. update builds a single option field and preselects
 * the entry that matches the stored minutes. On confirm, post parses the leading number of the
 * chosen option.
 */
package unnamed;

public final class TimeoutSettingPage extends BasePage {
    private ClockTitleBar titleBar;
    private SoftKeyBar softKeyBar;
    private InputForm form;
    private int[] typesBuf;
    private Object[] fieldValues;
    private RatingBar scrollBar;

    public TimeoutSettingPage() {
        super(3046);
    }

    public final void update() {
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "超时保护", false);
        super.addWidget(this.titleBar);
        this.softKeyBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "取消");
        super.addWidget(this.softKeyBar);
        String[] labels = new String[]{"超时时间"};
        this.typesBuf = new int[labels.length];
        // Type 3 makes the form treat fieldValues[0] as an option array chosen through
        // selections[0].
        this.typesBuf[0] = 3;
        // Index 0 means no timeout, and every other entry starts with its minute count followed by
        // a space; both update and post rely on that layout.
        String[] options = new String[]{"不保护", "1 分钟", "2 分钟", "3 分钟", "4 分钟", "5 分钟", "6 分钟", "8 分钟", "10 分钟", "15 分钟", "20 分钟", "25 分钟", "30 分钟"};
        this.fieldValues = new Object[labels.length];
        this.fieldValues[0] = options;
        this.form = new InputForm(AppState.dialogScreen, this, labels, this.typesBuf, this.fieldValues, 1000);
        this.form.hideKeypad(true);
        super.showWidget(this.form);
        super.addPopup(this.form);
        if(AppState.zoom == 1) {
            this.scrollBar = new RatingBar(AppState.newsScreen, 7000);
            super.addWidget(this.scrollBar);
            super.addPopup(this.scrollBar);
        }

        // Finds the first option that contains the stored minutes plus a space, so 5 matches "5
        // 分钟" at index 5 before "15 分钟". A value of 0 is skipped, and a value with no entry leaves
        // selections[0] unchanged.
        if(AccountStore.timeoutMinutes > 0) {
            String prefix = new StringBuffer().append(String.valueOf(AccountStore.timeoutMinutes)).append(" ").toString();

            for(int i = 0; i < options.length; ++i) {
                if(options[i].indexOf(prefix) >= 0) {
                    this.form.selections[0] = i;
                    return;
                }
            }
        }

    }

    public final String decorateTitle(int index, String text) {
        if(text.length() > 11) {
            return null;
        } else {
            return text;
        }
    }

    public final void post(ArrayPrinter event) {
        if(event.getCode() == 1006 || event.getCode() == 1007) {
            int minutes = 0;
            String text;
            // Reads the selected option text the same way RegisterVerifyPage.getFieldText does.
            if(this.fieldValues[0] == null) {
                text = "";
            } else if(this.typesBuf[0] == 3) {
                String[] options;
                if((options = (String[])this.fieldValues[0]).length == 0) {
                    text = "";
                } else {
                    text = options[this.form.selections[0]];
                }
            } else {
                text = (String)this.fieldValues[0];
            }

            // Selection 0 keeps minutes at 0; otherwise the number before the first space is
            // parsed, so "10 分钟" gives 10.
            if(this.form.selections[0] > 0) {
                minutes = Integer.parseInt(text.substring(0, text.indexOf(" ")));
            }

            // The value is saved under record 20 and the guard is registered only on a change; an
            // unchanged value just closes the page.
            if(minutes != AccountStore.timeoutMinutes) {
                AccountStore.timeoutMinutes = minutes;
                AccountStore.saveRecord(20);
                TradeTimeoutGuard.getInstance().register(this.navigator);
            }

            navigator.removeScreen(this, true);
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if(event.getCode() == 7002) {
            this.form.selectPrevious();
        } else if(event.getCode() == 7003) {
            this.form.selectNext();
        } else if(event.getCode() == 7004) {
            this.form.pressLeft();
        } else if(event.getCode() == 7005) {
            this.form.pressRight();
        }

    }
}
