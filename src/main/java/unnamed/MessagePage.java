/*
 * Shows a message in a titled dialog, optionally with a loading bar, and runs one follow-up action
 * when a soft key is pressed. Callers configure the page through the setters before it is shown,
 * because update reads loaded, nextPage and the button texts. A confirm code closes the page and
 * triggers the first non-null of four listeners, or else shows cancelPage. A back code closes the
 * page and shows nextPage if one is set.
 */
package unnamed;

public final class MessagePage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private ScrollableTextView messageLabel;

    private String message = "";
    private String confirmText = null;
    private String cancelText = null;
    private BasePage nextPage = null;
    private BasePage cancelPage = null;
    /**
     * While false, update shows a LoadingBar popup and every post call stops and removes it.
     */
    private boolean loaded = false;
   
    /**
     * The countdown values are stored by onStateChanged and are only forwarded to cancelPage on
     * confirm.
     */
    private int countdownSeconds;
    private boolean countdownEnabled = false;
    private FundTradePage confirmListener;
    private FundConvertScreen actionListener;
    private FundSubscribePage cancelListener;
    private FundModifyScreen dismissListener;

    public MessagePage(String message)     {
        super(3045);
        this.message = message;

    }


    public final void update() {
        titleBar = new ClockTitleBar(AppState.homeScreen, "提示信息", false);
        addWidget(titleBar);

       if (!loaded) {
           // subPage is inherited from BasePage. Calling stop before start restarts the bar.
           subPage = new LoadingBar();
	   addWidget(subPage);
           subPage.stop();
	   subPage.start();
	   this.addPopup(subPage);
       }
       // With nothing configured, the left label is empty and only "返回" appears. Otherwise both
       // texts are passed as set, even if one of them is null.
       if (nextPage == null && confirmText == null && cancelText == null) {
           buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "", "返回");
       }else {
           buttonBar = new SoftKeyBar(1000, AppState.marketScreen, confirmText, cancelText);
       }
       showWidget(buttonBar);
       messageLabel  = new ScrollableTextView(1000,message, AppState.dialogScreen, false);
       showWidget(messageLabel);
    }
    public final void setActionListener(FundConvertScreen listener) {
        actionListener = listener;
    }
    public final void setConfirmListener(FundTradePage listener) {
        confirmListener = listener;
    }
    public final void setCancelListener(FundSubscribePage listener) {
        cancelListener = listener;
    }
    public final void setDismissListener(FundModifyScreen listener) {
        dismissListener = listener;
    }
    public final void markLoaded(boolean value) {
        // Sets loaded to true whatever the argument.
        loaded = true;
    }
  
    public final void setNextPage(BasePage next) {
        nextPage = next;
    }
    public final void setCancelPage(BasePage next) {
        cancelPage = next;
    }
    /**
     * The first argument becomes the confirm label and the second the cancel label of the soft key
     * bar.
     */
    public final void setButtonTexts(String right, String left) {
        confirmText = right;
        cancelText = left;
    }

    public final void onStateChanged(int time, boolean auto)
    {            
        // Both values are kept so that a later confirm can forward them to cancelPage.
        countdownSeconds = time;
        countdownEnabled = true;
    }

    public final void close() {
        navigator.removeScreen(this, true);
    }
    public final void post(ArrayPrinter event) {
        // loaded is not changed here, so every event on an unloaded page repeats the stop and
        // removal.
        if (!loaded) {
           subPage.stop();
           this.removePopup(subPage);
        }
        if (event.getCode() == 1007 ||event.getCode() == 1006 ) {
            // The checks run in a fixed order: confirmListener, actionListener, cancelListener,
            // dismissListener, then cancelPage. Only the first match runs. Each branch removes
            // this page before calling the listener and then clears it, so a listener fires once.
            // If none is set, confirm does nothing and the page stays.
            if (confirmListener != null) {
                navigator.removeScreen(this, true);
                confirmListener.setDefaults("0", "1");
                confirmListener.submitOrder();
                confirmListener = null;
                return;
            }else if (actionListener != null) {
                navigator.removeScreen(this, true);
                actionListener.setTargetCode("");
                actionListener.resubmit();
                actionListener = null;
                return;
            }else if (cancelListener != null) {
                navigator.removeScreen(this, true);
                cancelListener.setChannel("");
                cancelListener.submitSubscribe();
                cancelListener = null;
                return;
            }else if (dismissListener != null) {
                navigator.removeScreen(this, true);
                dismissListener.setRemark("");
                dismissListener.submitOrder();
                dismissListener = null;
                return;
            }else if (cancelPage != null) {
                navigator.removeScreen(this, true);
                navigator.setScreen(cancelPage);
                if (countdownEnabled) {
                 // The stored seconds are passed with true only after onStateChanged has been
                 // called.
                 cancelPage.onStateChanged(countdownSeconds, true);
                }
                return;
            }
        }else if (event.getCode() == 1008 ) {
            // Back always closes this page and then shows nextPage if one is set.
            if ( nextPage != null) {
                navigator.removeScreen(this, true);
                navigator.setScreen(nextPage);
            }else {           
                navigator.removeScreen(this, true);
            }

        }


    }
}
