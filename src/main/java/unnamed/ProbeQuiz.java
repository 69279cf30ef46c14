/*
 * Runs a questionnaire: it fetches questions from the server in pages, steps the user through them
 * one dialog at a time, then uploads the answers and shows the returned risk level. update sends
 * the first page request. onResponse tells the two request kinds apart by the code read back from
 * the active transport, and either appends a page of questions or handles the submission result.
 * showNextQuestion and recordAnswer share currentIndex, which is -1 until every page has loaded
 * and again after submission, so dialog events outside that window do nothing. While a request is
 * out, a loading overlay with changeable text covers the body.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProbeQuiz extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;    // 确定、取消按钮
    private MessagePage messageDialog;

    /**
     * Holds the row count of the latest page only, and is compared with pageSize to decide whether
     * another page is needed.
     */
    private int totalCount = 0;  // 本次返回的题目数
    private int pageSize = 30;  //每次做题的数目
    private int pageOffset = 0; //偏移量

    private String[] questionTitles;   //题目
    private String[][] questionOptions; //选择题的选项
    /**
     * Row column keys for up to ten option texts; only questions reporting at most ten options get
     * their texts filled in.
     */
    private final String[] answerKeys = {"1361","1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370"};

    private int currentIndex = -1;
    /**
     * Holds a 1-based choice per question, or -1 until that question is answered, and is joined
     * into the submission string.
     */
    private int[] answerIndexes; //用户搞的答案
    private int[][] optionIds;

    private int[] selectedIndexes;
    private String loadingText = "读取中……";

    public ProbeQuiz() {
        super(3065);
        String[] optionCodeKeys = {"1371", "1372", "1373", "1374", "1375", "1376", "1377", "1378", "1379", "1380"};
        String[] resultKeys = {"1322", "1336", "1354", "1355"};
    }

    public final void update() {
        commandBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "取消");
        showWidget(commandBar);

        subPage = new LoadingBar();
        addWidget(subPage);

        titleBar = new ClockTitleBar(AppState.homeScreen, "基金风险承受能力测评",false);
        addWidget(titleBar);
        //从服务器上读取信息
        loadQuestions();
    }


    /**
     * Restarts the loading bar and sends a type 2 request for pageSize rows starting at
     * pageOffset; the reply is handled in onResponse.
     */
    private void loadQuestions() {
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        TableDocument table = TradeTables.buildParams("12184");
        //请求题目
        table.putInt("1352", pageOffset);
        table.putInt("1353", pageSize);
        table.putInt("1350", 0);
        table.putInt("1671", 2);
        RecordFile[] records = {new RecordFile(table.toBytes())};
        sendRequestWithCode(new Request(records, 21000, pageId), 2);
        //向服务器发送请求，在onResponse中处理.
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        // Clips to and blacks out the area between a 25-pixel top band and a 25-pixel bottom band,
        // then centres the loading text 30 pixels above mid-height.
        g.setClip(0, 25, AppState.screenWidth, AppState.screenHeight - 50);
        g.setColor(0x000000);
        g.fillRect(0, 25, AppState.screenWidth, AppState.screenHeight - 50);
        g.setColor(0xffffff);
        g.drawString(loadingText, AppState.screenWidth >> 1, AppState.screenHeight / 2 - 30, Graphics.HCENTER | Graphics.TOP);
    }

    public final void post(ArrayPrinter event) {
        if (event.getCode() == 6007 || event.getCode() == 6006) {
            // Opens the dialog for whichever question currentIndex now points at.
            showNextQuestion();
        } else if (event.getCode() == 6008) {
            return;
        } else if (event.getCode() == 1008) {
            navigator.removeScreen(this, true);
            return;
        }

    }

    private void showNextQuestion() {

        if (questionTitles == null || questionOptions == null) {
            return;
        }
        if (currentIndex < 0) {
            return;
        }
        // The last question's dialog labels its action as submit instead of next; once
        // currentIndex passes the end, the answers are sent.
        if (currentIndex < questionTitles.length) {
            String act2 = "下题";
            if (currentIndex == questionTitles.length - 1)
                act2 = "提交";
            ConfirmListDialog list = new ConfirmListDialog("风险测评", questionTitles[currentIndex], questionOptions[currentIndex], this, act2, "取消");
            list.setSelectionListener(this);
            navigator.setScreen(list);
        } else {
            //结束  提交 答案
            currentIndex = -1;
            loadingText = "数据上传中……";
            subPage.stop();
            subPage.start();
            addPopup(subPage);
            // Each answer is followed by ",;", so answers 2 and 1 give "2,;1,;", and an unanswered
            // question adds "-1,;".
            String resultString = "";
            if (answerIndexes != null) {
                for (int i = 0; i < answerIndexes.length; i++)
                    resultString += answerIndexes[i] + ",;";
            }

            TableDocument table = TradeTables.buildParams("12186");
            table.putInt("1350", 0);
            table.putInt("1671", 2);
            table.put("1333", resultString);
            RecordFile[] records = {new RecordFile(table.toBytes())};
            sendRequestWithCode(new Request(records, 21000, pageId), 1);
        }
    }


    /**
     * Stores the 0-based selection as selection + 1 for the current question, then advances. While
     * answerIndexes is still null, only the index moves.
     */
    public final void recordAnswer(int selection) {
        if (answerIndexes != null && currentIndex < answerIndexes.length)
            answerIndexes[currentIndex] = selection + 1;
        currentIndex++;
    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        subPage.stop();
        removePopup(subPage);
        RecordFile[] records = response.getSections();
        int type;
        // The reply's request code comes from SocketManager when AppState.frame is 1 and from
        // RequestQueue otherwise; 2 means a question page and 1 means a submission.
        if (AppState.frame == 1) {
            type = SocketManager.getRequestCode();
        } else {
            type = RequestQueue.getRequestCode();
        }
        // A missing body shows a retry message but leaves the quiz open, whereas a server error
        // below also closes it.
        if (records == null) {
            messageDialog = new MessagePage("　　连接失败，请重试。");
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            return;
        }
        TableDocument table = TableDocument.fromBytes(records[0].getPayload());
        if (!table.isOk()) {
            messageDialog = new MessagePage(table.getError());
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            navigator.removeScreen(this, true);
            return;
        }

        if (type == 2) {
            ///显示出题目
            totalCount = table.getRowCount();
            if (totalCount > 0) {
                int addStart = 0;
                // Later pages grow each array by the page's row count, copy the old entries over,
                // and write the new rows from addStart.
                if (questionTitles == null) {
                    questionTitles = new String[totalCount];
                    questionOptions = new String[totalCount][];
                    optionIds = new int[totalCount][];
                } else {
                    addStart = questionTitles.length;
                    String[] temp = questionTitles;
                    questionTitles = null;
                    questionTitles = new String[temp.length + totalCount];
                    System.arraycopy(temp, 0, questionTitles, 0, temp.length);
                    String[][] temp2 = questionOptions;
                    questionOptions = null;
                    questionOptions = new String[temp2.length + totalCount][];
                    System.arraycopy(temp2, 0, questionOptions, 0, temp2.length);
                    int[][] temp3 = optionIds;
                    optionIds = null;
                    optionIds = new int[temp3.length + totalCount][];
                    System.arraycopy(temp3, 0, optionIds, 0, temp3.length);
                }
                int totalIndex = 0;
                for (int i = addStart; totalIndex < totalCount; i++, totalIndex++) {
                    questionTitles[i] = table.getRowValue(totalIndex, "1673") + ". " + table.getRowValue(totalIndex, "1360");
                    questionOptions[i] = new String[table.getRowInt(totalIndex, "1381")];
                    if (questionOptions[i].length <= answerKeys.length)
                        for (int j = 0; j < questionOptions[i].length; j++)
                            questionOptions[i][j] = table.getRowValue(totalIndex, answerKeys[j]);     //题目答案

                }
            }

            // A full page means more may follow. With 45 questions, the first reply has 30 rows,
            // so pageOffset becomes 30; the second reply has 15 rows, which ends paging. With
            // exactly 30, the second reply has 0 rows, appends nothing, and also ends paging.
            if (totalCount >= pageSize) {
                pageOffset += pageSize;
                loadQuestions();
            } else {
                if (questionTitles != null) {
                    // The answer arrays are sized only once all pages are in, with each slot
                    // starting at -1. Setting currentIndex to 0 lets showNextQuestion open the
                    // first dialog.
                    answerIndexes = new int[questionTitles.length];
                    selectedIndexes = new int[questionTitles.length];
                    for (int i = 0; i < answerIndexes.length; i++) {
                        answerIndexes[i] = -1;
                        selectedIndexes[i] = -1;
                    }
                    currentIndex = 0;
                    //显示第一题
                    showNextQuestion();
                }
            }
        } else if (type == 1) {

            // The first row of the submission reply carries the risk level, which is stored in
            // AppSettings and shown to the user.
            AppSettings.riskLevel = table.getRowValue(0, "1336");
            messageDialog = new MessagePage(
                    "　　答题成功！您当前的风险等级为："
                            + AppSettings.riskLevel);
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            navigator.removeScreen(this, true);
        }
    }

}
