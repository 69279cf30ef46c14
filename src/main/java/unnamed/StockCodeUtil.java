/*
 * Holds shared stock defaults and tests whether a code carries an SH or SZ market prefix.
 */
package unnamed;

/** 股票代码工具 */
public final class StockCodeUtil {
	/** 默认股票 */
	public static String defaultStockCode = "600000";
	/** 选中项的索引 */
	public static int selectedIndex = 0;

	/** 判断代码是否带有沪深市场前缀 */
	public static boolean isShanghaiOrShenzhen(String code) {
        // The prefix test is case-sensitive, and a null code throws NullPointerException.
        if (!code.startsWith("SH") && !code.startsWith("SZ")) {
            return false;
        }
        return true;
    }
}
