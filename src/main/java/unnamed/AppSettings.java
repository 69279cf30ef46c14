package unnamed;

/**
 * Trade-page settings. A null column set (titles with their parallel field keys) makes its page
 * use its own defaults. setting30 to setting73 are the records of types 30 to 73 that
 * AccountStore loads and saves.
 */
public final class AppSettings {

    public static String[] assetColumnNames, assetColumnCodes, cancelColumnNames, cancelColumnCodes,
            customColumnTitles, customColumnKeys, dailyColumnTitles, dailyColumnCodes,
            defaultColumnNames, defaultColumnCodes, entrustColumnNames, entrustColumnKeys,
            entrustColumnTitles, entrustColumnCodes, columnNames, fieldKeys, headerNames, fieldCodeNames,
            fundFlowColumnNames, fundFlowColumnCodes, tradeColumnNames, tradeColumnKeys,
            historyColumnTitles, historyColumnCodes, lotteryHeaders, lotteryFieldCodes,
            queryHeaders, queryFieldCodes, transferHeaders, transferCodes,
            dayTradeTitles, dayTradeCodes, historyTitles, historyCodes;

    /** "0": the delivery-note query has no currency choice and asks for all currencies. */
    public static String marketCode = "0";

    /** "1": the transfer query asks for a date range; otherwise it covers today only. */
    public static String dateFilterMode = "1";

    /** "1": fund collection and transfer require the fund password. */
    public static String fundPasswordFlag = "1";

    /** "0": fund collection and transfer show the withdrawable amount (1079), else the available one (1078). */
    public static String amountMode = "0";

    /** Regular-investment deduction cycles: [0] the labels offered, [1] the codes sent, same index. */
    public static String[][] deductionTable = {{"每月", "每两周", "每周"}, {"0", "1", "2"}};

    /** Regular-investment deduction days offered, 1 to 28. */
    public static String[] deductionDay = new String[28];

    /** Risk level from the last questionnaire reply. */
    public static String riskLevel;

    public static String[] setting30, setting31, setting32, setting33, setting34, setting35, setting36,
            setting37, setting38, setting39, setting40, setting41, setting42, setting43, setting44,
            setting45, setting46, setting47, setting48, setting49, setting50, setting51, setting52,
            setting53, setting54, setting55, setting56, setting57, setting58, setting59, setting60,
            setting61, setting62, setting63, setting64, setting65, setting66, setting67, setting68,
            setting69, setting70, setting71, setting72, setting73;

    static {
        for (int i = 0; i < 28; i++) {
            deductionDay[i] = String.valueOf(i + 1);
        }
    }
}
