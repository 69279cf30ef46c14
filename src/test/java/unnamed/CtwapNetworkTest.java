package unnamed;

import org.junit.BeforeClass;

/** 电信互联星空 (CTWAP): the jobs of WapNetworkTest through the gateway 10.0.0.200. */
public class CtwapNetworkTest extends WapNetworkTest {
    @BeforeClass
    public static void start() throws Exception {
        start(4);
    }
}
