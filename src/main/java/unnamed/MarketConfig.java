/*
 * Holds the stock index codes as a constant array of two entries, built once by createIndexCodes
 * when the interface is initialized.
 */
package unnamed;

public interface MarketConfig {

    public static final String[] indexCodes = createIndexCodes();

    static String[] createIndexCodes() {
        // 未使用的服务器地址
        String[] servers = new String[]{
            "203.0.113.1:12346",
            "203.0.113.2:12346",
            "203.0.113.3:12346",
            "203.0.113.4:12346"
        };

        return new String[]{
                    "SZ399001", "SH000001"};
    }
}
