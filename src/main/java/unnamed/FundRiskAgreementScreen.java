/*
 * Shows the fund account-opening risk agreement. update builds the agreement text, inserting
 * AppState.deviceId and TradeTables.configCode into the text, and opens it in a ConfirmListDialog
 * with 同意/返回 buttons and this screen as listener. In post, codes 6006/6007 close this screen and
 * open SuccessScreen, and 6008 only closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundRiskAgreementScreen extends BasePage {
    
    private ClockTitleBar accountBox;
    private SoftKeyBar buttonBar;
    private String agreementText;

    public FundRiskAgreementScreen() {
        super(3032);
    }
    

    public void update() {

        accountBox = new ClockTitleBar(AppState.homeScreen, "基金开户", false);
        addWidget(accountBox);
        
        subPage = new LoadingBar();
        addWidget(subPage);
        
        this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "同意", "取消");
        showWidget(buttonBar);
        
        // 协议
        StringBuffer buffer = new StringBuffer();
        buffer.append("　　风险提示协议：");
        buffer.append("\n　　选“同意”，视同您同意签署本协议，选“取消”，放弃签署。");
        buffer.append("\n　　凡使用您账号和密码办理的开放式基金账户业务均视为您本人办理有效行为，由此产生的后果由您本人承担。");
        buffer.append("\n　　您必须如实填写相关资料。");
        // The agreement paragraphs are built in the order shown, with deviceId and configCode
        // appended as the institution names within the sentences.
        buffer.append("\n　　").append(AppState.deviceId).append("是您申请代理开放式基金交易的机构，负责将您的数据传送至相关基金公司，但最终开户状态由基金公司及其登记机构负责。");
        buffer.append("\n").append("　　对如下原因造成的后果，").append(TradeTables.configCode);
        buffer.append("不承担任何责任：1、您未完整、真实、准确地填妥各项申请内容，或未付上所需要的全部资料；2、因不符合证券投资基金契约和招募说明书规定的条件，而使各类申请无效；3、由于基金公司的过失，造成损害结果的发生；其他非");
        buffer.append(AppState.deviceId).append("过失造成的后果，如突发性通讯、设备、自然灾害等不可抗力因素。");
        buffer.append("\n").append("　　").append(AppState.deviceId).append("慎重提示您：1、基金以往业绩不代表基金未来业绩，基金管理人不负责基金盈亏，也不保证最低收益，请您详细了解基金契约、招募说明书等法律文件，了解并自愿承担证券投资风险。2、");
        buffer.append(TradeTables.configCode).append("对您投资基金的业绩不承担任何担保和其他连带责任。");
        buffer.append("\n").append("　　本协议为").append(TradeTables.configCode).append("与您签署的证券交易开户文件的一部分，本协议未尽事宜受您签署的系列证券开户文件共同约束。");
        agreementText = buffer.toString();
        
        ConfirmListDialog confirmDialog = new ConfirmListDialog("基金开户", agreementText, this, "同意", "返回");
        navigator.setScreen(confirmDialog);
    }
    

    public void paintOverlay(Graphics g) {
        // Adds nothing of its own and only delegates painting to BasePage.
        super.paintOverlay(g);
    }
    

    public void post(ArrayPrinter event) {
        if (event.getCode() == 6007 || event.getCode() == 6006) {
            // 同意
            navigator.removeScreen(this, true);
            navigator.setScreen(new SuccessScreen());
        } else if (event.getCode() == 6008) {
            // 取消
            navigator.removeScreen(this, true);
        }
    }
}
