/*
 * Opens a text entry page whose title is AppState.editText and stores the typed text in result.
 * update builds the title bar, the buttons and a MultiTapInput, which is shown and also added as a
 * popup. A confirm code trims the input into result and closes the page. Code 1008 closes the page
 * without touching result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListSelectPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private MultiTapInput selectList;
    /**
     * Both constructors set this to 0, so update always passes case mode 0 to the input.
     */
    private int caseMode = 1;
    public String result;
    /**
     * This is 1 when the one-argument constructor is used and 0 with the two-argument one. It is
     * passed to MultiTapInput.setEditMode.
     */
    private int editMode;

    public ListSelectPage(int dbCode)
    {
        super(1400);
        caseMode = 0;
        editMode = 1;
    }
    
    public ListSelectPage(int dbCode, int Mark)     {
        super(1400);
        caseMode = 0;
        editMode = 0;
    }

    public final void update() {
        titleBar = new ClockTitleBar(AppState.homeScreen, AppState.editText);
        addWidget(titleBar);
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
        addWidget(buttonBar);
	selectList = new MultiTapInput(1000, 6);
        selectList.setCaseMode(caseMode);
        selectList.setEditMode(editMode);
        showWidget(selectList);
        addPopup(selectList);
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }
    public final void post(ArrayPrinter event) {

        if (event.getCode() == 1007 ||event.getCode() == 1006 ) {
            // result is set only here. After a close by code 1008 it keeps its earlier value,
            // which is null if the user never confirmed, so callers must check for null.
            result = selectList.getText().toString().trim();
            
            navigator.removeScreen(this, true);
        }else if (event.getCode() == 1008){
             navigator.removeScreen(this, true);
        }
    }
    


    public final void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
    }

    public final void handleSymbolInput(boolean[] keys) {
        super.handleSymbolInput(keys);
    }

    public final void handlePointerPress(int x, int y) {
        super.handlePointerPress(x, y);
    }

    public final void handlePointerDrag(int x, int y) {
        super.handlePointerDrag(x, y);
    }
}
