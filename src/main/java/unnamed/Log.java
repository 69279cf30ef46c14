package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by the screens: the digit font and the caption strip, fixed-point and
 * percent formatting with the up/down colours, images, input checks, debug output and the watch
 * list.
 */
public final class Log {
    /** Digit cell of drawString: 6x9 on small screens, 13x22 on large ones (StartupScreen sets it). */
    public static int charWidth = 6;
    public static int charHeight = 9;

    private static final String GLYPH_CHARS = "0123456789.-+%:/";
    /** 5x7 glyphs of GLYPH_CHARS, bit r*5+c is row r, column c. */
    private static final long[] GLYPHS = {0x3A33AE62EL, 0x3884210C4L, 0x7C444422EL, 0x3A304111FL,
            0x211F4A988L, 0x3A3083C3FL, 0x3A317844CL, 0x8422221FL, 0x3A317462EL, 0x1910F462EL,
            0x18C000000L, 0x70000L, 0x84F9080L, 0x632222263L, 0xC6018C0L, 0x2222200L};

    /** Caption cells: strip s is row s-1, glyph i column i-1, each pageRows x (pageCols-1). */
    private static Image words;

    /** Draws s in the current colour, one glyph per charWidth; anchor as in Graphics. */
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        int w = charWidth - 1, h = charHeight - 2;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= s.length() * charWidth;
        else if ((anchor & Graphics.HCENTER) != 0)
            x -= s.length() * charWidth / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= charHeight;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= charHeight / 2;
        for (int i = 0; i < s.length(); i++, x += charWidth) {
            int k = GLYPH_CHARS.indexOf(s.charAt(i));
            for (int b = 0; k >= 0 && b < 35; b++) {
                if ((GLYPHS[k] >> b & 1) != 0) {
                    int c = b % 5, r = b / 5;
                    g.fillRect(x + c * w / 5, y + 1 + r * h / 7, (c + 1) * w / 5 - c * w / 5,
                            (r + 1) * h / 7 - r * h / 7);
                }
            }
        }
    }

    /** Draws count captions from glyph index of strip, top-left at (x,y). */
    public static void drawLabel(Graphics g, int x, int y, int strip, int index, int count) {
        int w = AppState.pageRows, h = AppState.pageCols - 1;
        if (words == null)
            words = scaleImage(loadImage("/screen/words.png"), w << 4, h * 7);
        g.drawRegion(words, (index - 1) * w, (strip - 1) * h, count * w, h, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /** One key of the on-screen keypad. */
    public static void drawButton(Graphics g, String label, int x, int y, int w, int h, boolean pressed) {
        g.setColor(pressed ? 0xFFFFFF : 0);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0x808080);
        g.drawRoundRect(x, y, w - 1, h - 1, 4, 4);
        g.setColor(pressed ? 0 : 0xFFFFFF);
        g.drawString(label, x + w / 2, y + (h - AppState.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Nearest-neighbour resize, keeping transparency. */
    public static Image scaleImage(Image src, int w, int h) {
        int sw = src.getWidth(), sh = src.getHeight();
        int[] in = new int[sw * sh], out = new int[w * h];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = in[y * sh / h * sw + x * sw / w];
        return Image.createRGBImage(out, w, h, true);
    }

    /** Lines of text no wider than width, breaking also at '\n'; null for null text. */
    public static Vector wrapText(String text, int width, Font font) {
        if (text == null)
            return null;
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        if (start < text.length() || lines.isEmpty())
            lines.addElement(text.substring(start));
        return lines;
    }

    /** Text a key code types: digits in mode 2, letters in upper (0) or lower (1) case, else "". */
    public static String keyToText(int keyCode, int mode) {
        String s = String.valueOf((char) keyCode);
        if (mode == 2)
            return keyCode >= '0' && keyCode <= '9' ? s : "";
        s = s.toUpperCase();
        if (s.charAt(0) < 'A' || s.charAt(0) > 'Z')
            return "";
        return mode == 1 ? s.toLowerCase() : s;
    }

    public static void log(String s) {
        System.out.println(s);
    }

    /** Adds a code to the watch list (AppState.messages) unless it is there. */
    public static void add(String code) {
        if (!AppState.messages.contains(code))
            AppState.messages.addElement(code);
    }

    /** Stores the watch list as StartupScreen reads it back ("STOCK_FREE"). */
    public static void save() {
        PacketWriter writer = new PacketWriter();
        writer.writeStringVector(AppState.messages);
        new RecordCache("DZHtianyuan1").putBytes("STOCK_FREE", writer.toByteArray());
    }

    /** "1,-2,3" to {1,-2,3}; inverse of joinInts. */
    public static int[] parseInts(String s) {
        int n = 1;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == ',')
                n++;
        int[] values = new int[n];
        for (int i = 0, p = 0; i < n; i++) {
            int q = s.indexOf(',', p);
            if (q < 0)
                q = s.length();
            values[i] = Integer.parseInt(s.substring(p, q));
            p = q + 1;
        }
        return values;
    }

    public static String joinInts(int[] values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String encodePassword(String s) {
        return decode(s);
    }

    /** Undoes encodePassword: the same XOR, which is its own inverse. */
    public static String decode(String s) {
        if (s == null)
            return null;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++)
            c[i] ^= 0x15 + i % 7;
        return new String(c);
    }

    /** The digits of a version as one number: "5.86" gives 586. */
    public static int parseVersion(String v) {
        int n = 0;
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c >= '0' && c <= '9')
                n = n * 10 + c - '0';
        }
        return n;
    }

    /** Unsigned value of a 32-bit volume or amount field. */
    public static long toLong(int packed) {
        return packed & 0xFFFFFFFFL;
    }

    /** Drops the extra decimal of v, rounding: 1235 gives 124. */
    public static int roundTenth(int v) {
        return (v + 5) / 10;
    }

    public static String formatAmount(long v) {
        return String.valueOf(v);
    }

    /** A long digit string in 万 or 亿 with two decimals: "123456789" gives "1.23亿". */
    public static String formatText(String s) {
        int n = s.length(), k = n > 8 ? 8 : n > 4 ? 4 : 0;
        if (k == 0)
            return s;
        return s.substring(0, n - k) + "." + s.substring(n - k, n - k + 2) + (k == 8 ? "\u4EBF" : "\u4E07");
    }

    /** v with d implied decimals: (1234,2) gives "12.34", (-5,2) "-0.05". */
    public static String formatPrice(int v, int d) {
        String s = String.valueOf(Math.abs((long) v));
        while (s.length() <= d)
            s = "0" + s;
        int p = s.length() - d;
        return (v < 0 ? "-" : "") + s.substring(0, p) + (d > 0 ? "." + s.substring(p) : "");
    }

    /** formatPrice with decimals dropped until it fits six glyphs. */
    public static String formatAxisCompact(int v, int d) {
        String s = formatPrice(v, d);
        while (d > 0 && s.length() > 6)
            s = formatPrice(v /= 10, --d);
        return s;
    }

    /** hhmm or hhmmss as "HH:MM" or "HH:MM:SS". */
    public static String formatTime(int time) {
        String t = String.valueOf(time);
        if (t.length() < 6 && (t.length() & 1) != 0)
            t = "0" + t;
        StringBuffer sb = new StringBuffer(t.substring(0, 2));
        for (int i = 2; i < t.length() && i < 6; i += 2)
            sb.append(':').append(t.substring(i, i + 2));
        return sb.toString();
    }

    /** v - base with d decimals and a '+' when up. */
    public static String formatChange(int v, int base, int d) {
        return (v > base ? "+" : "") + formatPrice(v - base, d);
    }

    /** (v - base) / base as "+1.23%"; (x + 10000, 10000) prints x hundredths of a percent. */
    public static String formatPercent(int v, int base) {
        return (v > base ? "+" : "") + formatPrice(ratioValue(v, base), 2) + "%";
    }

    /** (v - base) / base in hundredths of a percent; 0 when base is 0. */
    public static int ratioValue(int v, int base) {
        return base == 0 ? 0 : (int) (((long) v - base) * 10000 / base);
    }

    /** Red when v is above base, green below, white level. */
    public static int compareColor(int v, int base) {
        return v > base ? 0xFF0000 : v < base ? 0x00FF00 : 0xFFFFFF;
    }

    /** compareColor of two numbers in text; white when one is not a number. */
    public static int compareColor(String a, String b) {
        try {
            double d = Double.parseDouble(a) - Double.parseDouble(b);
            return compareColor(d > 0 ? 1 : d < 0 ? -1 : 0, 0);
        } catch (Exception e) {
            return 0xFFFFFF;
        }
    }

    public static int signColor(int v) {
        return compareColor(v, 0);
    }

    /** A date being typed: at most 8 digits. */
    public static boolean isValid(String s) {
        return s.length() <= 8 && isValid(s, -1);
    }

    /** A non-negative decimal being typed, with at most decimals digits after the point. */
    public static boolean isValid(String s, int decimals) {
        int p = s.indexOf('.');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && i != p)
                return false;
        }
        return p < 0 || s.length() - p - 1 <= decimals;
    }
}
