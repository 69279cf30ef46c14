package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * WML card view behind TextBox2. The first card is parsed into FormItems that flow into rows (one
 * Segment each: children are its items, start/endOffset its top and bottom in px). Links, inputs
 * and selects are numbered in document order; the number is each item's selectedIndex, and the
 * focused number is highlighted. The focused item reads (getText) as its href resolved against the
 * page URL, so a relative href "14" reads getTitle() + 14 (getTitle() is the base URL). Inputs
 * and selects read as getTitle() plus their type ("text", "password", "checkbox", "radio",
 * "option"), and an anchor holding a go as getTitle() + "submit".
 */
public final class TextEditor {
    private static final String[] ENTITIES = {"&lt;", "<", "&gt;", ">", "&quot;", "\"", "&nbsp;", " ", "&amp;", "&"};
    private Rect rect;
    private int width;
    private Vector rows;
    private Segment row;
    private int x;
    /** First item of each numbered item, and its href: a String, or for an anchor a Vector of go href, then name, value pairs. */
    private ObjectList links;
    private Vector hrefs;
    /** Images in document order; pending is the next one whose data has not arrived. */
    private Vector images;
    private int pending;
    private StringBuffer plain;
    private String base = "";
    private String host = "";
    private int top;
    private int focus;
    private boolean readOnly;
    /** While parsing: href of the open link (null outside one) and its number (-1 until its first item). */
    private Object href;
    private int link;

    public TextEditor(Rect rect) {
        this.rect = rect;
        this.width = rect.width - 8;
        load("");
    }

    /**
     * Parses a WML document: p, br, a, anchor with go and postfield, input, select and option,
     * img, entities. Other tags and comments are skipped; text stops at the end of the first card.
     */
    public void load(String wml) {
        rows = new Vector();
        links = new ObjectList();
        hrefs = new Vector();
        images = new Vector();
        plain = new StringBuffer();
        pending = top = 0;
        focus = -1;
        href = null;
        newRow();
        ChoiceBox box = null;
        Vector labels = null;
        Vector values = null;
        String value = null;
        StringBuffer option = null;
        int i = 0;
        while (i < wml.length()) {
            int j = wml.indexOf('<', i);
            if (j < 0) {
                j = wml.length();
            }
            if (j > i) {
                String t = decode(collapse(wml.substring(i, j)));
                if (box == null) {
                    text(t);
                } else if (value != null) {
                    option.append(t);
                }
            }
            if (j == wml.length()) {
                break;
            }
            i = wml.startsWith("<!--", j) ? wml.indexOf("-->", j) + 3 : wml.indexOf('>', j) + 1;
            if (i <= j) {
                break;
            }
            String tag = wml.substring(j + 1, i - 1).replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
            if (tag.endsWith("/")) {
                tag = tag.substring(0, tag.length() - 1);
            }
            String name = (tag.indexOf(' ') < 0 ? tag : tag.substring(0, tag.indexOf(' '))).toLowerCase();
            if (name.equals("br")) {
                newRow();
                plain.append('\n');
            } else if (name.equals("p") || name.equals("/p")) {
                if (row.children.size() > 0) {
                    newRow();
                    plain.append('\n');
                }
            } else if (name.equals("a")) {
                href = attr(tag, "href");
                link = -1;
            } else if (name.equals("anchor")) {
                Vector go = new Vector();
                go.addElement("");
                href = go;
                link = -1;
            } else if (name.equals("/a") || name.equals("/anchor")) {
                href = null;
            } else if (name.equals("go") && href instanceof Vector) {
                ((Vector) href).setElementAt(attr(tag, "href"), 0);
            } else if (name.equals("postfield") && href instanceof Vector) {
                ((Vector) href).addElement(attr(tag, "name"));
                ((Vector) href).addElement(attr(tag, "value"));
            } else if (name.equals("input")) {
                InputItem in = new InputItem(true, 0, 0);
                in.type = attr(tag, "type").length() == 0 ? "text" : attr(tag, "type");
                in.name = attr(tag, "name");
                in.boxSize = in.type.equals("text") || in.type.equals("password") ? width / 2 : AppState.fontHeight - 4;
                in.setLabel(attr(tag, "value"));
                in.checked = in.selected = tag.indexOf(" checked") > 0;
                in.selectedIndex = number(in, in.type);
                add(in);
            } else if (name.equals("select")) {
                box = new ChoiceBox(true, 0, 0);
                box.label = attr(tag, "name");
                labels = new Vector();
                values = new Vector();
            } else if (name.equals("option") && box != null) {
                value = attr(tag, "value");
                option = new StringBuffer();
            } else if (name.equals("/option") && value != null) {
                labels.addElement(option.toString().trim());
                values.addElement(value);
                value = null;
            } else if (name.equals("/select") && box != null) {
                if (labels.size() > 0) {
                    box.setItems(labels, values);
                    box.selectedIndex = number(box, "option");
                    add(box);
                }
                box = null;
            } else if (name.equals("img")) {
                ImageItem im = new ImageItem(href != null, -1, 0, (byte) 1);
                im.setText(attr(tag, "alt"));
                im.setValue(UrlUtils.resolveUrl(attr(tag, "src"), base, host, 0));
                images.addElement(im);
                piece(im);
            } else if (name.equals("/card")) {
                break;
            }
        }
    }

    /** Sets the top and bottom of each row: its tallest item (at least one font line) plus 4 px. */
    public void layout() {
        int y = 0;
        for (int i = 0; i < rows.size(); i++) {
            Segment s = (Segment) rows.elementAt(i);
            int h = AppState.fontHeight;
            for (int j = 0; j < s.children.size(); j++) {
                h = Math.max(h, ((FormItem) s.children.elementAt(j)).getHeight());
            }
            s.startOffset = (short) y;
            y += h + 4;
            s.endOffset = (short) y;
        }
    }

    /** Loads a fetched page; url (may be null) is the base for its relative links. The first visible link takes focus. */
    public void loadText(byte[] data, String url) throws Exception {
        base = UrlUtils.getBaseUrl(url);
        host = UrlUtils.getHostUrl(url);
        load(new String(data, "UTF-8"));
        layout();
        focus = next(0);
    }

    /** The data of the image that getSelection named; the next image is named after it. */
    public void setText(byte[] data) {
        ImageItem im = (ImageItem) images.elementAt(pending++);
        im.setImage(Image.createImage(data, 0, data.length));
        layout();
    }

    /** URL of the next image to fetch, or null when all have been fetched. */
    public String getSelection() {
        return pending < images.size() ? ((ImageItem) images.elementAt(pending)).getValue() : null;
    }

    /** The card as plain text, one line per row break. */
    public String getContent() {
        return plain.toString();
    }

    public boolean isEmpty() {
        return plain.length() == 0;
    }

    /** A hidden view (TextBox2 sets this from isHidden) paints nothing. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void draw(Graphics g) {
        if (readOnly) {
            return;
        }
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        g.setColor(0);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.setFont(AppState.font);
        for (int i = top; i < rows.size() && start(i) - start(top) < rect.height; i++) {
            Segment s = (Segment) rows.elementAt(i);
            int y = rect.y + 2 + start(i) - start(top);
            // The focused item goes first, so a link's full-width highlight stays under the rest of the row.
            for (int pass = 0; pass < 2; pass++) {
                int x = rect.x + 2;
                for (int j = 0; j < s.children.size(); j++) {
                    FormItem it = (FormItem) s.children.elementAt(j);
                    boolean f = it.selectable && it.selectedIndex == focus;
                    if (f && pass == 0) {
                        it.paintHighlighted(x, y, focus, 0x3C7FB1, g);
                    } else if (!f && pass == 1) {
                        it.paint(x, y, focus, g);
                    }
                    x += it.getWidth();
                }
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The top visible row, counted from 1. */
    public int getCurrentLine() {
        return top + 1;
    }

    /** Focuses the next item if it is on screen, else scrolls down a row. True at the edge, when nothing could move (the page may then move the keys elsewhere). */
    public boolean moveDown() {
        int n = next(focus + 1);
        if (n < 0) {
            return !scroll(1);
        }
        focus = n;
        return false;
    }

    public boolean moveUp() {
        if (focus > 0 && rowOf(focus - 1) >= top) {
            focus--;
            return false;
        }
        return !scroll(-1);
    }

    /** Left and right turn a page. */
    public void moveLeft() {
        for (int i = visible(); i > 0 && scroll(-1); i--) { }
    }

    public void moveRight() {
        for (int i = visible(); i > 0 && scroll(1); i--) { }
    }

    public void scrollUp() {
        scroll(-1);
    }

    public void scrollDown() {
        scroll(1);
    }

    /** Focuses the numbered item at (px, py), given relative to the rect; false when there is none. */
    public boolean hitTest(int px, int py) {
        py += start(top) - 2;
        for (int i = top; i < rows.size(); i++) {
            Segment s = (Segment) rows.elementAt(i);
            int x = 2;
            for (int j = 0; py >= s.startOffset && py < s.endOffset && j < s.children.size(); j++) {
                FormItem it = (FormItem) s.children.elementAt(j);
                if (it.selectable && px >= x && px < x + it.getWidth()) {
                    focus = it.selectedIndex;
                    return true;
                }
                x += it.getWidth();
            }
        }
        return false;
    }

    /** The focused item's href resolved against the page, or null when nothing has focus. */
    public String getText() {
        if (focus < 0) {
            return null;
        }
        Object h = hrefs.elementAt(focus);
        return UrlUtils.resolveUrl(h instanceof Vector ? "submit" : (String) h, base, host, 0);
    }

    public String getTitle() {
        return base;
    }

    /** Value of the focused text or password input. */
    public String getCaption() {
        return ((InputItem) focused()).getLabel();
    }

    /** Sets the value of the focused text or password input. */
    public void appendText(String text) {
        ((InputItem) focused()).setLabel(text);
    }

    /** The focused submit anchor's post fields, as name=value pairs joined by '&'; null for any other item (HomeMenuScreen reads it for every link). */
    public String getHeader() {
        if (!(hrefs.elementAt(focus) instanceof Vector)) {
            return null;
        }
        Vector go = (Vector) hrefs.elementAt(focus);
        StringBuffer b = new StringBuffer();
        for (int i = 1; i + 1 < go.size(); i += 2) {
            if (i > 1) {
                b.append('&');
            }
            b.append(go.elementAt(i)).append('=').append(UrlUtils.urlEncode(subst((String) go.elementAt(i + 1), false)));
        }
        return b.toString();
    }

    /** The focused submit anchor's go href, resolved; null for any other item. */
    public String getFooter() {
        if (!(hrefs.elementAt(focus) instanceof Vector)) {
            return null;
        }
        return UrlUtils.resolveUrl(subst((String) ((Vector) hrefs.elementAt(focus)).elementAt(0), true), base, host, 0);
    }

    /** Toggles the focused checkbox. */
    public void undo() {
        InputItem in = (InputItem) focused();
        in.checked = !in.checked;
    }

    /** Selects the focused radio button and clears the others of its name. */
    public void redo() {
        InputItem in = (InputItem) focused();
        for (int i = 0; i < links.getSize(); i++) {
            if (links.getItem(i) instanceof InputItem && ((InputItem) links.getItem(i)).name.equals(in.name)) {
                ((InputItem) links.getItem(i)).selected = links.getItem(i) == in;
            }
        }
    }

    /** Selects, in the focused select, the row OptionMenuPage left in AppState.nextUrl. */
    public void clear() {
        ((ChoiceBox) focused()).setSelectedIndex(Integer.parseInt(AppState.nextUrl));
    }

    public String[] getLines() {
        return ((ChoiceBox) focused()).getLabels();
    }

    public String[] getPhrases() {
        return ((ChoiceBox) focused()).getValues();
    }

    public int getLineCount() {
        return ((ChoiceBox) focused()).getSelectedIndex();
    }

    /** Where the focused item is drawn, relative to the rect. */
    public Rect getBounds() {
        FormItem it = focused();
        Vector c = ((Segment) rows.elementAt(it.index)).children;
        int x = 2;
        for (int j = 0; c.elementAt(j) != it; j++) {
            x += ((FormItem) c.elementAt(j)).getWidth();
        }
        return new Rect(x, start(it.index) - start(top) + 2, it.getWidth(), it.getHeight());
    }

    private FormItem focused() {
        return (FormItem) links.getItem(focus);
    }

    private int start(int i) {
        return ((Segment) rows.elementAt(i)).startOffset;
    }

    private int rowOf(int n) {
        return ((FormItem) links.getItem(n)).index;
    }

    /** Rows that fit from top, at least 1. */
    private int visible() {
        int n = 1;
        while (top + n < rows.size() && ((Segment) rows.elementAt(top + n)).endOffset - start(top) <= rect.height) {
            n++;
        }
        return n;
    }

    /** The first numbered item from n on that is on screen, or -1. */
    private int next(int n) {
        while (n < links.getSize() && rowOf(n) < top) {
            n++;
        }
        return n < links.getSize() && rowOf(n) < top + visible() ? n : -1;
    }

    /** Scrolls a row; focus that leaves the screen moves to the first item on it. */
    private boolean scroll(int d) {
        if (d > 0 ? top + visible() >= rows.size() : top == 0) {
            return false;
        }
        top += d;
        if (focus < 0 || rowOf(focus) < top || rowOf(focus) >= top + visible()) {
            focus = next(0);
        }
        return true;
    }

    private void newRow() {
        row = new Segment();
        rows.addElement(row);
        x = 0;
    }

    private void add(FormItem it) {
        if (row.children.size() > 0 && x + it.getWidth() > width) {
            newRow();
        }
        it.owner = this;
        it.index = rows.size() - 1;
        row.children.addElement(it);
        x += it.getWidth();
    }

    private int number(FormItem it, Object h) {
        links.append(it);
        hrefs.addElement(h);
        return links.getSize() - 1;
    }

    /** Adds an item of the open link, if any: all items of one link share its number. */
    private void piece(FormItem it) {
        if (href != null) {
            if (link < 0) {
                link = number(it, href);
            }
            it.selectedIndex = link;
        }
        add(it);
    }

    /** Flows text into rows, breaking at the last space that fits, or anywhere when there is none. */
    private void text(String s) {
        plain.append(x == 0 && s.startsWith(" ") ? s.substring(1) : s);
        while (s.length() > 0) {
            int n = 0;
            for (int w = x; n < s.length() && (w += AppState.font.charWidth(s.charAt(n))) <= width; n++) { }
            if (s.charAt(0) == ' ' && (x == 0 || n == 0)) {
                s = s.substring(1);
                continue;
            }
            if (n == 0 && x > 0) {
                newRow();
                continue;
            }
            int sp = s.lastIndexOf(' ', n);
            n = n == 0 ? 1 : n < s.length() && sp > 0 ? sp : n;
            FormItem it;
            if (href == null) {
                it = new TextItem(s.substring(0, n), false, -1, 0, (byte) 0, AppState.fontHeight);
            } else {
                TextLabel label = new TextLabel(s.substring(0, n), true, 0, 0, (byte) 0, AppState.fontHeight);
                label.setNaturalWidth("1");
                it = label;
            }
            piece(it);
            s = s.substring(n);
            if (s.length() > 0) {
                newRow();
            }
        }
    }

    private static String collapse(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i) <= ' ' ? ' ' : s.charAt(i);
            if (c != ' ' || b.length() == 0 || b.charAt(b.length() - 1) != ' ') {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static String decode(String s) {
        for (int i = 0; i < ENTITIES.length && s.indexOf('&') >= 0; i += 2) {
            s = UrlUtils.replaceAll(s, ENTITIES[i], ENTITIES[i + 1]);
        }
        return s;
    }

    private static String attr(String tag, String name) {
        int k = tag.indexOf(" " + name + "=");
        if (k < 0) {
            return "";
        }
        k += name.length() + 2;
        return decode(tag.substring(k + 1, tag.indexOf(tag.charAt(k), k + 1)));
    }

    /** Replaces each $(name) or $(name:conv) with the form value of that name, URL-encoded when enc. */
    private String subst(String s, boolean enc) {
        int i = 0;
        while ((i = s.indexOf("$(", i)) >= 0) {
            int j = s.indexOf(')', i);
            String n = s.substring(i + 2, j);
            String v = value(n.indexOf(':') < 0 ? n : n.substring(0, n.indexOf(':')));
            v = enc ? UrlUtils.urlEncode(v) : v;
            s = s.substring(0, i) + v + s.substring(j + 1);
            i += v.length();
        }
        return s;
    }

    /** The value a form item gives its name: an input's text, a checked box, the selected radio, a select's option value. */
    private String value(String name) {
        for (int i = 0; i < links.getSize(); i++) {
            Object o = links.getItem(i);
            if (o instanceof ChoiceBox && ((ChoiceBox) o).label.equals(name)) {
                return ((ChoiceBox) o).getSelectedValue();
            }
            if (o instanceof InputItem) {
                InputItem in = (InputItem) o;
                if (in.name.equals(name) && (in.type.equals("checkbox") ? in.checked : !in.type.equals("radio") || in.selected)) {
                    return in.getLabel();
                }
            }
        }
        return "";
    }
}
