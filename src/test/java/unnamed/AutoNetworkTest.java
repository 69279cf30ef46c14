package unnamed;

import org.junit.BeforeClass;

/** 自动: the start-up's 1000 goes out on NET and WAP in parallel; the first answer wins. */
public class AutoNetworkTest extends NetworkJobs {
    @BeforeClass
    public static void start() throws Exception {
        start(0);
    }
}
