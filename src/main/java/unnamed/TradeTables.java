/*
 * Holds session state for the trading screens and converts server values for display. The login
 * document stored by setParams marks the session as logged in and supplies the seven request
 * fields that buildParams copies. reset clears that document together with the record-channel
 * state. checkLogin and openTrade choose the next screen from cached phone binding data, the login
 * state and AccountStore. parseDateTime loads a shared calendar from which getToday and
 * getRecentStartDate derive yyyymmdd strings, while the other helpers format amounts and map codes
 * to names through fixed two-column tables.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class TradeTables {
    private static String[] requestFieldIds;
    public static String[] accountPair;
    public static String configCode;
    public static TableDocument params;
    private static String[] phoneBinding;
    public static String[][] sessionTable;
    private static Calendar calendar;
    private static String[][] currencyTable;
    private static String[][] fundFlowTable;
    private static String[][] orderTypeTable;
    private static String[][] marketTable;
    private static String[][] cancelFlagTable;
    private static String[][] accountTypeTable;

    /**
     * Reads properties "u" only on the first call and caches the result. A tel counts only with
     * exactly 11 characters, an empty key counts as absent, and a key without a valid tel is
     * dropped, so the cache holds 0, 1 or 2 entries. Any stored tel opens PhoneBindScreen(true)
     * instead of the default screen.
     */
    public static void checkLogin(ScreenStackCanvas screenStackCanvas) {
        if(phoneBinding == null) {
            Hashtable props;
            String tel = (String)(props = ResourceProperties.loadProperties("u")).get("tel");
            String key = (String)props.get("key");
            if(tel != null && tel.length() != 11) {
                tel = null;
            }

            if(key != null && key.length() == 0) {
                key = null;
            }

            if(tel != null) {
                if(key != null) {
                    phoneBinding = new String[]{tel, key};
                }
                else {
                    phoneBinding = new String[]{tel};
                }
            }
            else {
                phoneBinding = new String[0];
            }
        }

        if(phoneBinding.length > 0) {
            screenStackCanvas.setScreen(new PhoneBindScreen(true));
            return;
        }

        screenStackCanvas.setScreen(new PhoneBindScreen());
    }

    public static boolean isLoggedIn() {
        if(params != null) {
            return true;
        }
        return false;
    }

    public static void setParams(TableDocument tableDocument) {
        params = tableDocument;
    }

    /**
     * Copies each requestFieldIds value from params into a new document, so params must already be
     * set, as isLoggedIn reports.
     */
    public static TableDocument buildParams(String standardorderid) {
        TableDocument doc = new TableDocument(standardorderid);

        for(int i = 0; i < requestFieldIds.length; ++i) {
            doc.put(requestFieldIds[i], params.get2(requestFieldIds[i]));
        }

        return doc;
    }

    /**
     * phoneBinding, accountPair and configCode survive this; only the login document, sessionTable
     * and the RecordFile key, sequence and timestamp are cleared.
     */
    public static void reset() {
        RecordFile.reset();
        params = null;
        sessionTable = null;
    }

    public static void checkTwoAccounts(ScreenStackCanvas screenStackCanvas) {
        // Exactly two registered entries choose RegisterVerifyPage(true); any other count uses the
        // default page.
        if(AccountStore.register.length == 2) {
            screenStackCanvas.setScreen(new RegisterVerifyPage(true));
            return;
        }

        screenStackCanvas.setScreen(new RegisterVerifyPage());
    }

    /** The trade menu when logged in, else the verification that leads to the trade login. */
    public static void openTrade(ScreenStackCanvas screenStackCanvas) {
        if(isLoggedIn()) {
            screenStackCanvas.setScreen(new TradeMenuPage());
            return;
        }
        checkTwoAccounts(screenStackCanvas);
    }

    /**
     * Expects dateStr as yyyyMMdd and timeStr with two-digit fields at positions 0, 3 and 6, such
     * as HH:mm:ss. The month is stored minus 1 because Calendar months start at 0. A parse failure
     * is swallowed, leaving the fields set before it in place and the rest at their previous
     * values.
     */
    public static void parseDateTime(String dateStr, String timeStr) {
        try {
            calendar.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(4, 6)) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(dateStr.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeStr.substring(3, 5)));
            calendar.set(Calendar.SECOND, Integer.parseInt(timeStr.substring(6, 8)));
        }
        catch(Throwable ignored) {}
    }

    /**
     * Copies the date and time fields of the shared calendar into a fresh instance and shifts it
     * by whole days in milliseconds. It returns year*10000 + month*100 + day as a string, so the
     * fifth day of the third month gives a string ending in 0305.
     */
    private static String formatDate(int dayOffset) {
        Calendar baseCal = Calendar.getInstance();
        int[] fields = new int[]{Calendar.YEAR, Calendar.MONTH,
                Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for(int i = 0; i < fields.length; ++i) {
            baseCal.set(fields[i], calendar.get(fields[i]));
        }

        // The long cast is needed: 30 days is 2592000000 ms, beyond the int range.
        baseCal.setTime(new Date(baseCal.getTime().getTime() + ((long)dayOffset) * 24 * 3600 * 1000));
        return String.valueOf(
                baseCal.get(Calendar.YEAR) * 10000 + (baseCal.get(Calendar.MONTH) + 1) * 100 + baseCal.get(Calendar.DATE)
        );
    }

    public static String getRecentStartDate() {
        // Thirty days before the date last loaded by parseDateTime, or before the class's load
        // time if none was loaded.
        return formatDate(-30);
    }

    public static String getToday() {
        return formatDate(0);
    }

    /**
     * Keeps the first two and last two characters and masks the rest with '*', e.g. "12345678"
     * becomes "12****78"; strings of four characters or fewer come back unchanged.
     */
    public static String maskMiddle(String text) {
        StringBuffer sb = new StringBuffer(text.length());

        for(int i = 0; i < text.length(); ++i) {
            if(i >= 2 && i <= text.length() - 3) {
                sb.append('*');
            }
            else {
                sb.append(text.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Only strings with a point are changed. Trailing '0' characters are removed, so "12.500"
     * gives "12.5" and "12.0" gives "12.". A result of "0." or "." becomes the empty string. The
     * point always stops the loop before the start of the string.
     */
    public static String stripTrailingZeros(String value) {
        int dotPos = value.indexOf(".");
        if(dotPos == -1) {
            return value;
        }

        for(; value.charAt(value.length() - 1) == 48; value = value.substring(0, value.length() - 1)) {
        }

        if(!value.equals("0.") && !value.equals(".")) {
            return value;
        }

        return "";
    }

    /**
     * Cuts or zero-pads the digits after the point to exactly decimals, e.g. "3.14159" with 2
     * gives "3.14" and "3.1" with 3 gives "3.100". A null, a non-positive count or a string
     * without a point is returned as given.
     */
    public static String padDecimals(String amountStr, int decimals) {
        if(amountStr == null) {
            return amountStr;
        }
        if(decimals <= 0) {
            return amountStr;
        }

        int pointPos;
        if((pointPos = amountStr.indexOf(".")) != -1) {
            if(pointPos + 1 + decimals < amountStr.length()) {
                return amountStr.substring(0, pointPos + 1 + decimals);
            }
            else if(pointPos + 1 + decimals > amountStr.length()) {
                for(int i = amountStr.length(); i < pointPos + 1 + decimals; ++i) {
                    amountStr = new StringBuffer().append(amountStr).append("0").toString();
                }

                return amountStr;
            }

            return amountStr;
        }

        return amountStr;
    }

    /**
     * Formats the first of the two values that is not a zero spelling ("0" to "0.000"). Text
     * without a point is returned as is, an empty string becomes "-", and a leading point yields
     * "0". Otherwise at most three decimals are kept and trailing zeros and a bare point are
     * dropped, so "5.100" gives "5.1", "7.000" gives "7" and "12.34567" gives "12.345". "0" is
     * returned only when both values are zero spellings.
     */
    public static String trimDecimalPair(String amountLimit, String defaultLimit) {
        int i;
        String formattedLimit;
        String[] limits = new String[]{amountLimit, defaultLimit};

        for(i = 0; i < 2; ++i) {
            formattedLimit = null;
            if(limits[i].equals("0") || limits[i].equals("0.0") || limits[i].equals("0.00") || limits[i].equals("0.000")) {
                limits[i] = "0";
            }
            else {
                String limit;
                String source;
                int pointPos;
                if((pointPos = (source = (limit = limits[i]) != null && limit.length() != 0 ? limit : "-").indexOf(".")) < 0) {
                    return source;
                }

                if(pointPos >= 0) {
                    if(pointPos == 0) {
                        formattedLimit = "0";
                    }
                    else if(source.length() - pointPos > 4) {
                        // keep at most three decimals
                        formattedLimit = source.substring(0, pointPos + 4);
                    }
                    else {
                        formattedLimit = source;
                    }
                }
                else {
                    formattedLimit = source;
                }

                String formattedLimit_ = formattedLimit;
                int decimalCount = formattedLimit.length() - pointPos - 1;
                int zeroCount = 0;
                boolean isZero;
                // count trailing zeros among the decimals
                for(int j = 0; j < decimalCount
                        && (isZero = formattedLimit_.substring(formattedLimit_.length() - 1 - j, formattedLimit_.length() - j).equals("0")); ++j) {
                    if(isZero) {
                        ++zeroCount;
                    }
                }

                formattedLimit = formattedLimit_.substring(0, formattedLimit_.length() - zeroCount);
                int dotPos = formattedLimit.indexOf(".");
                // Drops the point left when every decimal was zero, e.g. "7." becomes "7".
                if(formattedLimit.length() == dotPos + 1) {
                    formattedLimit = formattedLimit.substring(0, formattedLimit.length() - 1);
                }

                limits[i] = formattedLimit;
                if(formattedLimit.indexOf(".") == -1 || !formattedLimit.equals("0")) {
                    return formattedLimit;
                }
            }
        }

        return limits[1];
    }

    /**
     * Matches key against column 0 of each row and returns that row's valCol entry; a key not in
     * the table is returned unchanged, so unknown codes display as themselves.
     */
    private static String lookupTable(String[][] table, String key, int keyCol, int valCol) {
        for(int i = 0; i < table.length; ++i) {
            if(table[i][0].equals(key)) {
                return table[i][valCol];
            }
        }

        return key;
    }

    public static int priceColor(int flag) {
        if(flag == 0) {
            return 16776960;
        }
        return 16777215;
    }

    public static String getCurrencyName(String code) {
        return lookupTable(currencyTable, code, 0, 1);
    }

    public static String getFundFlowName(String code) {
        return lookupTable(fundFlowTable, code, 0, 1);
    }

    public static String getOrderTypeName(String code) {
        return lookupTable(orderTypeTable, code, 0, 1);
    }

    public static String getMarketName(String code) {
        return lookupTable(marketTable, code, 0, 1);
    }

    public static String getCancelFlagName(String code) {
        return lookupTable(cancelFlagTable, code, 0, 1);
    }

    /**
     * Returns one [code, name] row per input type, in input order with duplicates kept. Column 0
     * always equals the input type, because the lookup returns either the matching key or the key
     * itself. An unknown type's name is the type as well.
     */
    public static String[][] buildAccountTable(String[] types) {
        int i;
        Vector codes = new Vector();
        Vector names = new Vector();

        for(i = 0; i < types.length; ++i) {
            codes.addElement(lookupTable(accountTypeTable, types[i], 0, 0));
            names.addElement(lookupTable(accountTypeTable, types[i], 0, 1));
        }

        String[][] table = new String[codes.size()][2];
        codes.size();
        for(i = 0; i < table.length; ++i) {
            table[i][0] = (String)codes.elementAt(i);
            table[i][1] = (String)names.elementAt(i);
        }

        return table;
    }

    public static String getAccountTypeName(String code) {
        return lookupTable(accountTypeTable, code, 0, 1);
    }

    static {
        // Field ids that buildParams copies from the login document into each request.
        TradeTables.requestFieldIds = new String[]{
                "21010", "1205", "1207", "1203", "1005", "1016", "1030"
        };
        TradeTables.accountPair = new String[2];
        TradeTables.configCode = ResourceProperties.getString("code");
        // Shared by parseDateTime and formatDate; it holds the class's load time until
        // parseDateTime sets it.
        TradeTables.calendar = Calendar.getInstance();
        TradeTables.currencyTable = new String[][]{{"0", "\u4eba\u6c11\u5e01"}, {"1", "\u7f8e\u5143"}, {"2", "\u6e2f\u5e01"}};
        TradeTables.fundFlowTable = new String[][]{{"0", "\u8d44\u91d1\u8f6c\u5165"}, {"1", "\u8d44\u91d1\u8f6c\u51fa"}, {
                "2", "\u4f59\u989d\u67e5\u8be2"
        }};
        // Codes 14 to 17 and any above 51 have no row, so getOrderTypeName returns them unchanged.
        TradeTables.orderTypeTable = new String[][]{{"0", "\u4e70\u5165"}, {"1", "\u5356\u51fa"}, {"2", "\u8f6c\u6258\u7ba1"}, {
                "3", "\u914d\u80a1"
        }, {"4", "\u64a4\u4e70"}, {"5", "\u8ba4\u8d2d"}, {"6", "\u64a4\u5356"}, {
                "7", "\u8f6c\u80a1"
        }, {"8", "\u7ea2\u5229"}, {"9", "\u624b\u7eed\u8d39"}, {"10", "\u7533\u8d2d"}, {
                "11", "\u8d4e\u56de"
        }, {"12", "\u884c\u6743"}, {"13", "\u884c\u6743\u64a4\u5355"}, {"18", "\u64a4\u5355"}, {
                "19", "\u672a\u77e5\u7c7b\u522b"
        }, {"20", "\u914d\u80a1\u7f34\u6b3e"}, {"21", "\u8f6c\u503a\u8f6c\u80a1"}, {
                "22", "\u8f6c\u503a\u56de\u552e"
        }, {"23", "\u65b0\u80a1\u7533\u8d2d"}, {"24", "\u65b0\u80a1\u7f34\u6b3e"}, {
                "25", "\u878d\u8d44"
        }, {"26", "\u8ba4\u8d2d"}, {"27", "\u8ba4\u4f30"}, {"28", "\u6307\u5b9a\u4ea4\u6613"}, {
                "29", "\u89e3\u9664\u6307\u5b9a"
        }, {"30", "\u9884\u53d7\u8981\u7ea6"}, {"31", "\u89e3\u9664\u9884\u53d7"}, {
                "32", "\u56de\u8d2d\u89e3\u9664"
        }, {"33", "\u56de\u8d2d\u6307\u5b9a"}, {"34", "\u914d\u503a"}, {"35", "\u914d\u552e\u7f34\u6b3e"}, {
                "36", "\u914d\u552e\u653e\u5f03"
        }, {"37", "\u5bf9\u65b9\u4e70\u5165"}, {"38", "\u672c\u65b9\u4e70\u5165"}, {"39", "\u5373\u65f6\u4e70\u5165"}, {
                "40", "\u4e94\u6863\u4e70\u5165"
        }, {"41", "\u878d\u5238"}, {"42", "\u914d\u53f7"}, {"43", "\u914d\u552e"}, {
                "44", "\u9001\u80a1"
        }, {"45", "\u5151\u4ed8"}, {"46", "\u6258\u7ba1\u8f6c\u5165"}, {"47", "\u6258\u7ba1\u8f6c\u51fa"}, {
                "48", "\u8c03\u5e10\u8f6c\u5165"
        }, {"49", "\u8c03\u5e10\u8f6c\u51fa"}, {"50", "\u6210\u672c\u8c03\u6574"}, {"51", "\u8d39\u7528\u8fd4\u8fd8"}};
        // Codes 2 and 4 both map to SZ, 3 and 5 to SH, and 12 to OF.
        TradeTables.marketTable = new String[][]{{"2", "SZ"}, {"3", "SH"}, {"4", "SZ"}, {"5", "SH"}, {"12", "OF"}};
        TradeTables.cancelFlagTable = new String[][]{{"0", "\u4e0d\u53ef\u64a4"}, {"1", "\u53ef\u64a4"}};
        TradeTables.accountTypeTable = new String[][]{{"0", "\u8d44\u91d1\u5e10\u6237"}, {"1", "\u5ba2\u6237\u53f7"}, {
                "2", "\u6df1\u5733A\u80a1"
        }, {"3", "\u4e0a\u6d77A\u80a1"}, {"4", "\u6df1\u5733B\u80a1"}, {"5", "\u4e0a\u6d77B\u80a1"}, {
                "6", "\u6df1\u5733\u56fd\u503a"
        }, {"7", "\u4e0a\u6d77\u56fd\u503a"}, {"8", "\u6df1\u5733\u521b\u4e1a"}, {
                "9", "A\u80a1\u7279\u522b\u8f6c\u8ba9"
        }, {"10", "B\u80a1\u7279\u522b\u8f6c\u8ba9"}, {"50", "\u5176\u4ed6\u7c7b\u522b\u8d26\u53f7"}};
    }
}
