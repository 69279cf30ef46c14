/*
 * Loads a key=value table once, when the class is first used, from the classpath resource
 * /config.properties, and answers lookups from it with defaults for missing keys. If the resource
 * is missing or unreadable, the error is swallowed and the table stays empty, so every lookup gets
 * its default.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceProperties {

    private static Hashtable values = loadProperties("config.properties");

    public static String getString(String key) {
        String v = null;
        if ((v = (String) values.get(key)) == null) {
            return "";
        }
        return v;
    }

    /**
     * A missing key gives 0, but a present value that is not a decimal integer makes parseInt
     * throw NumberFormatException.
     */
    public static int getInt(String key) {
        String v = null;
        if ((v = (String) values.get(key)) == null) {
            return 0;
        }
        return Integer.parseInt(v);
    }

    /**
     * Splits on \n only, and trim removes a trailing \r from values. A later line with the same
     * key replaces the earlier one.
     */
    public static Hashtable loadProperties(String file) {
        Hashtable props = new Hashtable();
        try {
            String s = new String(readResource(file), "UTF-8");
            int begin = 0;
            int end = 0;
            while ((end = s.indexOf("\n", begin)) != -1) {
                parseLine(props, s.substring(begin, end));
                begin = end + 1;
            }
            parseLine(props, s.substring(begin, s.length()));
        } catch (Throwable t) {
        }
        return props;
    }

    /**
     * Skips only lines whose very first character is #; the key ends at the first =, so any later
     * = stays in the value.
     */
    private static void parseLine(Hashtable props, String s) {
        if (s.startsWith("#")) {
            return;
        }
        int i = s.indexOf("=");
        if (i == -1) {
            return;
        }
        props.put(s.substring(0, i).trim(), s.substring(i + 1).trim());
    }

    private static byte[] readResource(String file) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = new ResourceProperties().getClass().getResourceAsStream(new StringBuffer().append("/").append(file).toString());
            byte[] buf = new byte[1024];
            int count;
            while ((count = is.read(buf)) != -1) {
                baos.write(buf, 0, count);
            }
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
