package unnamed;

/**
 * Fund-page column sets: titles with their parallel field keys. Null makes the page use its own
 * defaults.
 */
public final class FundColumns {

    public static String[] fundHeaders, fundCodes, fundAccountTitles, fundAccountKeys;
}
