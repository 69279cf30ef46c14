/*
 * A form for choosing a bank (field 0) and a currency (field 1), with optional start and end dates
 * when AppSettings.dateFilterMode is "1". update sends request "11130", and onResponse fills the
 * bank choices along with the parallel bankCodes array. post checks the inputs, then replaces this
 * page with a TransferDetailPage built from the selected codes. Code 1011 opens a ListSelectPage,
 * and paintOverlay copies its result into the selected field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransferQueryPage extends BasePage
{

    public TransferQueryPage()
    {
        super(3054);
    }

    public final void update()
    {
        titleBar = new ClockTitleBar(AppState.homeScreen, "\u8F6C\u8D26\u67E5\u8BE2", false);
        addWidget(titleBar);
        
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "\u67E5\u8BE2", "\u8FD4\u56DE");
        addWidget(buttonBar);
        
        String as[] = {
            "\u94F6\u884C\u540D\u79F0", "\u5E01\u79CD"
        };
        // Mode "1" adds two date fields of type 0, prefilled with a recent start date and today.
        if(AppSettings.dateFilterMode.equals("1"))
            as = (new String[] {
                "\u94F6\u884C\u540D\u79F0", "\u5E01\u79CD", "\u8D77\u59CB\u65E5\u671F", "\u7ED3\u675F\u65E5\u671F"
            });
        
        fieldTypes = new int[as.length];
        fieldTypes[0] = 3;
        fieldTypes[1] = 3;
        if(AppSettings.dateFilterMode.equals("1"))
        {
            int ai[] = fieldTypes;
            fieldTypes[3] = 0;
            ai[2] = 0;
        }
        
        fieldValues = new Object[as.length];
        // Currency choice i is shown from currencyNames[i], and the code sent is currencyCodes[i].
        fieldValues[1] = currencyNames;
        if(AppSettings.dateFilterMode.equals("1"))
        {
            fieldValues[2] = TradeTables.getRecentStartDate();
            fieldValues[3] = TradeTables.getToday();
        }
        
        subPage = new LoadingBar();
        addWidget(subPage);
        
        resultTable = new InputForm(AppState.currentScreen, this, as, fieldTypes, fieldValues, 1000);
        resultTable.canEnter = true;
        showWidget(resultTable);
        if(AppState.zoom == 1)
        {
            progressBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(progressBar);
        }
        
        // 读取银证转账列表
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        TableDocument params = TradeTables.buildParams("11130");
        RecordFile records[] = (new RecordFile[] {
                new RecordFile(params.toBytes()) });
        Request req = new Request(records, 21000 , pageId);
        sendRequestWithCode(req,2);
    }

    /**
     * Returns -1 when the field has no choice list or the list is empty; otherwise it returns the
     * form's selection.
     */
    private int getSelectedIndex(int idx)
    {
        if(resultTable.values[idx] == null || resultTable.itemTypes[idx] != 3)
            return -1;
        String as[] = (String[])resultTable.values[idx];
        if(as.length == 0)
            return -1;
        return resultTable.selections[idx];
    }

    private String getFieldValue(int idx)
    {
        if(fieldValues[idx] == null)
            return "";
        if(fieldTypes[idx] == 3)
        {
            String as[] = (String[])fieldValues[idx];
            if(as.length == 0)
                return "";
            else
                return as[resultTable.selections[idx]];
        } else
        {
            return (String)fieldValues[idx];
        }
    }

    public final void onResponse(Response response)
    {
        super.onResponse(response);
        subPage.stop();
        removePopup(subPage);

        RecordFile records[] = response.getSections();
        int len;
        if(AppState.frame == 1)
            len = SocketManager.getRequestCode();
        else
            len = RequestQueue.getRequestCode();
        
        if(records == null)
        {
            alertView = new MessagePage("\u3000\u3000\u83B7\u53D6\u53EF\u8F6C\u8D26\u94F6\u884C\u5217\u8868\u5931\u8D25\uff0C\u8BF7\u8FD4\u56DE\u91CD\u8BD5\u3002");
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            return;
        }
        
        RecordFile rec = records[0];
        TableDocument tableDoc = TableDocument.fromBytes(rec.getPayload());

        // The payload is parsed before this check, but only the tag-2 reply is used.
        if(len != 2)
            return;
        
        // Here isOk() true is the success path. Otherwise getError() carries the server's
        // message.
        if(tableDoc.isOk())
        {
            // Labels and bankCodes are filled by the same index, so choice j sends bankCodes[j].
            String as[] = new String[tableDoc.getRowCount()];
            bankCodes = new String[as.length];
            String s = null;
            tableDoc.get2("1028");
            for(int j = 0; j < as.length; j++)
            {
                bankCodes[j] = tableDoc.getRowValue(j, "1186");
                as[j] = tableDoc.getRowValue(j, "1187");
                
                s = tableDoc.getRowValue(j, "1028");
                // When "1028" is present, the label gets the currency name in parentheses;
                // otherwise the bank name stands alone.
                if(s != null)
                {
                    as[j] = (new StringBuffer()).append(as[j]).append("(").append(TradeTables.getCurrencyName(s)).append(")").toString();
                }                
            }

            fieldValues[0] = as;
            return;
        } else
        {
            alertView = new MessagePage(tableDoc.getError());
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            return;
        }
    }

    public final void paintOverlay(Graphics g)
    {
        if(loadingScreen != null)
        {
            // On the next paint after a selection page was opened, its result goes into the
            // currently selected field; the reference is then cleared so the copy happens only
            // once.
            fieldValues[resultTable.selected] = loadingScreen.result;
            loadingScreen = null;
        }
        
        super.paintOverlay(g);
    }

    public final void post(ArrayPrinter ap)
    {
        if(ap.getCode() == 1006 || ap.getCode() == 1007)
        {
            // Nothing is submitted before the bank list has arrived or when it is empty.
            if(bankCodes == null || getSelectedIndex(0) < 0)
                return;
            if(AppSettings.dateFilterMode.equals("1"))
            {
                String startDate = getFieldValue(2);
                String endDate = getFieldValue(3);
                if(startDate.length() == 0 || endDate.length() == 0)
                {
                    alertView = new MessagePage("\u3000\u3000\u8D77\u59CB\u65E5\u671F\u548C\u7ED3\u675F\u65E5\u671F\u90FD\u5FC5\u987B\u586B\u5199\u3002");
                    alertView.markLoaded(true);
                    navigator.setScreen(alertView);
                    return;
                }
                // Both dates must be exactly 8 characters; the same-length strings then compare in
                // digit order, so "12345680" versus "12345678" is rejected as start after end.
                if(startDate.length() != 8 || endDate.length() != 8)
                {
                    alertView = new MessagePage("\u3000\u3000\u8D77\u59CB\u65E5\u671F\u3001\u7ED3\u675F\u65E5\u671F\u672A\u586B\u5199\u5B8C\u6574\u3002");
                    alertView.markLoaded(true);
                    navigator.setScreen(alertView);
                    return;
                }
                if(startDate.compareTo(endDate) > 0)
                {
                    alertView = new MessagePage("\u3000\u3000\u8D77\u59CB\u65E5\u671F,\u4E0D\u80FD\u6BD4\u7ED3\u675F\u65E5\u671F\u665A\u3002");
                    alertView.markLoaded(true);
                    navigator.setScreen(alertView);
                    return;
                }
                // getSelectedIndex(1) indexes the four-entry currencyCodes array, matching
                // currencyNames.
                navigator.setScreen(new TransferDetailPage(bankCodes[getSelectedIndex(0)], currencyCodes[getSelectedIndex(1)], startDate, endDate));
            } else
            {
                navigator.setScreen(new TransferDetailPage(bankCodes[getSelectedIndex(0)], currencyCodes[getSelectedIndex(1)]));
            }
            // This page is removed after the detail page is pushed, whichever branch ran.
            navigator.removeScreen(this, true);
            return;
        }
            if(ap.getCode() == 1008)
            {
                navigator.removeScreen(this, true);
                return;
            }
            if(ap.getCode() == 1011)
            {
                loadingScreen = null;
                loadingScreen = new ListSelectPage(0);
                navigator.setScreen(loadingScreen);
                return;
            }
            if(ap.getCode() == 7004)
            {
                setFocusedWidget(resultTable);
                resultTable.handleKey(-3, 2);
                return;
            }
            if(ap.getCode() == 7005)
            {
                setFocusedWidget(resultTable);
                resultTable.handleKey(-4, 5);
                return;
            }
            if(ap.getCode() == 7002)
            {
                setFocusedWidget(resultTable);
                resultTable.selectPrevious();
                return;
            }
            if(ap.getCode() == 7003)
            {
                setFocusedWidget(resultTable);
                resultTable.selectNext();
            }
    }
    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private InputForm resultTable;
    private MessagePage alertView;
    private RatingBar progressBar;
    private int fieldTypes[];
    private Object fieldValues[];
    private ListSelectPage loadingScreen;
    private String bankCodes[];
    /**
     * Parallel to currencyNames: the entry at index i is the code sent for choice i.
     */
    private String currencyCodes[] = {
        "9", "0", "1", "2"
    };
    private String currencyNames[] = {
        "\u5168\u90E8", "\u4EBA\u6C11\u5E01", "\u7F8E\u5143", "\u6E2F\u5E01"
    };
}
