/*
 * Shows a form for entering a start and an end value, plus a third choice field in mode 6. When
 * the form is submitted, it checks the entries and hands them to one of six result screens, chosen
 * by the mode passed to the constructor. update() builds the soft keys, the title and an InputForm
 * from parallel label, type and value arrays. post() reads the form back through getFieldText()
 * and then either shows a MessagePage or pushes the result screen and closes this one. update()
 * must run before post() or getFieldText(), since both read fieldTable.
 */
package unnamed;

public final class DateRangeQueryScreen extends BasePage
{
    private String caption = "";
    /**
     * Selects both the form layout and the result screen in post(); only values 1 to 6 push a
     * page, and 6 also adds the third field.
     */
    private int mode3 = -1;
    private ClockTitleBar titleBar;
    private SoftKeyBar queryBar;
    private RatingBar backButton;
    private MessagePage messageBox;
    /**
     * Parallel to the labels built in update(): entry i is the InputForm type of field i, 0 for
     * the two dates, 3 for an option list, and 2 when the third field holds a single String.
     */
    private int[] fieldTypes;
    /**
     * Holds a String per field, or a String[] of options for a type 3 field; getFieldText()
     * interprets it by the form's item type.
     */
    private Object[] fieldValues;
    private InputForm fieldTable;

    public DateRangeQueryScreen(String caption, int modeIndex)
    {
    super(3033);
    this.caption = caption;
    this.mode3 = modeIndex;
    }

    public final void update()
    {
        this.queryBar = new SoftKeyBar(1000, AppState.marketScreen, "\u67e5\u8be2", "\u8fd4\u56de");
        this.showWidget(this.queryBar);
        this.titleBar = new ClockTitleBar(AppState.homeScreen, this.caption, false);
        this.addWidget(this.titleBar);
        String[] labels = {
                         "\u8d77\u59cb\u65e5\u671f", "\u7ed3\u675f\u65e5\u671f" 
                         };
        if(this.mode3 == 6)
        {
             labels = new String[]{
                                "\u8d77\u59cb\u65e5\u671f", "\u7ed3\u675f\u65e5\u671f", "\u5e01\u79cd\u7c7b\u522b" 
                                };
        }
       
        // Arrays are sized from labels, so mode 6 gets three slots and every other mode gets two;
        // index 2 is only touched under the same mode 6 check.
        this.fieldTypes = new int[labels.length];
        int[] types = this.fieldTypes;
        this.fieldTypes[1] = 0;
        types[0] = 0;
        if(this.mode3 == 6)
        {
             this.fieldTypes[2] = 3;
        }
        this.fieldValues = new Object[labels.length];
        // Field 0 defaults to TradeTables.getRecentStartDate() and field 1 to getToday(), so the
        // form opens filled and can be submitted without typing.
        this.fieldValues[0] = TradeTables.getRecentStartDate();
        this.fieldValues[1] = TradeTables.getToday();
        if(this.mode3 == 6)
        {
        // With marketCode "0" the third field becomes one fixed String of type 2; otherwise it
        // stays type 3 with a three-entry option array, whose selection post() later forwards.
        if(AppSettings.marketCode.equals("0"))
        {
             this.fieldTypes[2] = 2;
             this.fieldValues[2] = "\u5168\u90e8";
        }
        else
        {
             this.fieldValues[2] = new String[]{
                                "\u4eba\u6c11\u5e01", "\u7f8e\u5143", "\u6e2f\u5e01" 
                               };
        }
    }
    // The form is built from these arrays, so its itemTypes and values drive getFieldText(); it is
    // shown and also registered as a popup.
    this.fieldTable = new InputForm(AppState.currentScreen, this, labels, this.fieldTypes, this.fieldValues, 2000);
    this.showWidget(this.fieldTable);
    this.addPopup(this.fieldTable);
    // AppState.zoom is 1 when ScreenStackCanvas.run() found pointer events, so the extra RatingBar
    // appears only on pointer devices.
    if(AppState.zoom == 1)
    {
         this.backButton = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.backButton);
    }
}

    /**
     * Returns "" for a null value or an empty option list, the selected option for a type 3 field,
     * and otherwise the value cast to String; e.g. options {a, b, c} with selection 1 give b.
     */
    private String getFieldText(int fieldIndex)
    {
    if(this.fieldValues[fieldIndex] == null)
    {
        return "";
    }
    // Type 3 fields hold a list of options; return the selected one
    if(this.fieldTable.itemTypes[fieldIndex] == 3)
    {
        String[] options;
        if((options = (String[])this.fieldValues[fieldIndex]).length == 0)
        {
            return "";
        }
        return options[this.fieldTable.selections[fieldIndex]];
    }
    return (String)this.fieldValues[fieldIndex];
    }

    public final int getPageOffset(int index, int offset)
    {
        return offset;
    }

    /**
     * Forcing focus to the form before the base handler runs sends every key to the InputForm,
     * whatever widget had focus.
     */
    public final void handleKeyInput(boolean[] keys)
    {
        this.setFocusedWidget(this.fieldTable);
        super.handleKeyInput(keys);
    }

    /**
     * Gives null for any value Log.isValid() rejects, so callers get either a valid value or null.
     */
    public final String decorateTitle(int index, String value)
    {
    if(!Log.isValid(value))
    {
        return null;
    }
    return value;
    }

    /**
     * Dispatches on event code: 1007 or 2007 submits, 1008 or 2008 closes this screen, 7002 to
     * 7005 move within the form, and any other code is ignored.
     */
    public final void post(ArrayPrinter event)
    {
    if(event.getCode() != 1007 && event.getCode() != 2007)
    {
        if(event.getCode() != 1008 && event.getCode() != 2008)
        {
            if(event.getCode() == 7002)
            {
                this.fieldTable.selectPrevious();
                return;
            }
            if(event.getCode() == 7003)
            {
                this.fieldTable.selectNext();
                return;
            }
            if(event.getCode() == 7004)
            {
                this.fieldTable.pressLeft();
                return;
            }
            if(event.getCode() == 7005)
            {
                this.fieldTable.pressRight();
                return;
            }
            return;
        }
        this.view.removeScreen(this, true);
        return;
    }
    String startDate = this.getFieldText(0);
    String endDate = this.getFieldText(1);
    // An empty result from either field, including a null value or an empty option list, stops
    // here with a message and sends no query.
    if(startDate.length() == 0 || endDate.length() == 0)
    {
        this.messageBox = new MessagePage("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u90fd\u5fc5\u987b\u586b\u5199\u3002");
        this.messageBox.markLoaded(true);
        this.view.setScreen(this.messageBox);
        return;
    }
    // Both values must be exactly 8 characters, and any other length falls through to the last
    // message. With equal lengths, compareTo orders digit strings numerically, so start 12340000
    // against end 12339999 gives a positive result and is rejected.
    if(startDate.length() == 8 && endDate.length() == 8)
    {
        if(startDate.compareTo(endDate) > 0)
        {
            this.messageBox = new MessagePage("\u3000\u3000\u8d77\u59cb\u65e5\u671f,\u4e0d\u80fd\u6bd4\u7ed3\u675f\u65e5\u671f\u665a\u3002");
            this.messageBox.markLoaded(true);
            this.view.setScreen(this.messageBox);
            return;
        }
        // Modes 1 to 5 pass only the two values; a mode outside 1 to 6 pushes nothing but still
        // closes this screen below.
        switch (this.mode3)
        {
             case 1:
                  this.view.setScreen(new HistoryTradeListPage(startDate, endDate));
                  break;
             case 2:
                  this.view.setScreen(new EntrustDetailPage(startDate, endDate));
                  break;
             case 3:
                  this.view.setScreen(new FundFlowPage(startDate, endDate));
                  break;
             case 4:
                  this.view.setScreen(new StockLotteryQueryPage(startDate, endDate));
                 break;
             case 5:
                  this.view.setScreen(new NewStockLotteryPage(startDate, endDate));
                  break;
             case 6:
            {
                 String[] options;
                 int index;
                 // The index passed on is the form's selection when field 2 is a non-empty type 3
                 // list, otherwise -1; marketCode "0" replaces it with 9 in every case.
                 if (this.fieldTable.values[2] != null && this.fieldTable.itemTypes[2] == 3)
                 {
                     options = (String[])this.fieldTable.values[2];
                     if(options.length == 0)
                     {
                        index = -1;
                      }
                     else
                     {
                        index = this.fieldTable.selections[2];
                       }
                 }
                 else
                 {
                    index = -1;
                 }
                 if(AppSettings.marketCode.equals("0"))
                 {
                        index = 9;
                 }
                    this.view.setScreen(new TradeDetailScreen(startDate, endDate, index));
                    break;
            }
         }
        // setScreen() has already made the result page current, so removing this screen takes it
        // off the stack without changing which screen is current.
        this.view.removeScreen(this, true);
        return;
    }
    this.messageBox = new MessagePage("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u3001\u7ed3\u675f\u65e5\u671f\u672a\u586b\u5199\u5b8c\u6574\u3002");
    this.messageBox.markLoaded(true);
    this.view.setScreen(this.messageBox);
    }
}
