/*
 * Renders and drives a login panel drawn with lcdui Graphics. It has a username field, a masked
 * password field and two checkboxes. draw lays the four rows out top to bottom and, on its first
 * call, records each row's hit area in fieldBounds, so pointerReleased relies on draw having run
 * at least once. Keys move focusIndex through 0 to 3, toggle the two checkbox flags or report
 * commands offset from baseCommand through notifyAction. This class only reads username and
 * password; both are public fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginForm extends Control {

    public String username;
    public String password;
    private Image inputImage;
    /**
     * Focus row, indexed like fieldBounds: 0 username, 1 password, 2 remember checkbox, 3
     * auto-login checkbox; handleKeys keeps it within 0..3.
     */
    public int focusIndex;
    /**
     * draw treats only the value 1 as checked, and each toggle yields 0 or 1, so any other seeded
     * value becomes 0 on the first toggle.
     */
    private int rememberFlag;
    private int autoLoginFlag;
    /**
     * Rebuilt on every draw with one '*' per password character; draw also measures it to place
     * the caret.
     */
    private StringBuffer maskedPassword;
    /**
     * Hit areas for the four focus rows, filled lazily by draw and tested by pointerReleased.
     */
    private Rect[] fieldBounds;
    /**
     * Command ids sent are baseCommand plus 6, 7, 8 or 10.
     */
    private int baseCommand;

    public LoginForm(int ownerId, Rect bounds) {
        super(bounds);
        username = "";
        password = "";
        inputImage = null;
        focusIndex = 0;
        rememberFlag = 0;
        autoLoginFlag = 0;
        maskedPassword = new StringBuffer();
        baseCommand = 1000;

        inputImage = Log.loadImage("/screen/input.png");
        // When AppState.running is set, the field background is stretched to double height, to go
        // with the larger vertical offsets draw adds in that mode.
        if (AppState.running) {
            inputImage = Log.scaleImage(inputImage, inputImage.getWidth(), inputImage.getHeight() << 1);
        }

        inputImage.getHeight();
        fieldBounds = new Rect[4];
        // Checkbox states start from AppState.market and AppState.period.
        rememberFlag = AppState.market;
        autoLoginFlag = AppState.period;
    }

    /**
     * Paints the rows in a fixed order because each row's y comes from the one before. With y = 0,
     * fontHeight 16 and running false: username at 10, password at 42, remember at 68, auto-login
     * at 89, and the footer text at 121.
     */
    public void draw(Graphics g) {
        g.setClip(x, y - 1, width, height);
        g.setColor(0);
        g.fillRect(x, y - 1, width, height);

        g.setColor(0xffffff);
        int offset = y + 10;
        if (AppState.running) {
            offset += 20;
        }

        // Anchor 24 is TOP|RIGHT, so the label ends at hanWidth*5, where the input box begins.
        g.drawString("用户名", AppState.hanWidth * 5, offset, 24);
        drawTiledImage(g, inputImage, new Rect(AppState.hanWidth * 5, offset, AppState.screenWidth - AppState.hanWidth * 5 - 20, height));
        // Hit areas are stored only once, so they keep the layout of the first draw even if
        // AppState metrics change later.
        if (fieldBounds[0] == null) {
            fieldBounds[0] = new Rect(AppState.hanWidth * 5, offset, AppState.screenWidth - AppState.hanWidth * 5 - 20, AppState.fontHeight << 1);
        }

        int textX = AppState.hanWidth * 5 + 15;
        // Clips field text 12 pixels short of the box's right edge.
        g.setClip(AppState.hanWidth * 5, offset, AppState.screenWidth - AppState.hanWidth * 5 - 32, AppState.fontHeight << 1);
        if (username.length() != 0) {
            g.setColor(0);
            // A name wider than the visible width is right-anchored at textX plus that width, so
            // its end stays visible and its start is clipped; a shorter one is left-anchored (20)
            // at textX.
            if (AppState.font.stringWidth(username) > AppState.screenWidth - AppState.hanWidth * 5 - 50) {
                g.drawString(username, textX + AppState.screenWidth - AppState.hanWidth * 5 - 50, offset, 24);
            } else {
                g.drawString(username, textX, offset, 20);
            }
        }

        if (focusIndex == 0) {
            drawCaret(g, username, textX, offset + AppState.fontHeight / 2 - 7, textX, offset + AppState.fontHeight / 2 + 7);
        }

        // 密码
        g.setClip(x, y - 1, width, height);

        g.setColor(0xffffff);

        int rowY = offset + (AppState.fontHeight << 1);
        if (AppState.running) {
            rowY += AppState.fontHeight;
        }

        g.drawString("密    码", AppState.hanWidth * 5, rowY, 24);
        drawTiledImage(g, inputImage, new Rect(AppState.hanWidth * 5, rowY, AppState.screenWidth - AppState.hanWidth * 5 - 20, height));
        if (fieldBounds[1] == null) {
            fieldBounds[1] = new Rect(AppState.hanWidth * 5, rowY, AppState.screenWidth - AppState.hanWidth * 5 - 20, AppState.fontHeight << 1);
        }

        textX = AppState.hanWidth * 5 + 15;
        g.setClip(AppState.hanWidth * 5, rowY, AppState.screenWidth - AppState.hanWidth * 5 - 32, AppState.fontHeight << 1);
        // Rebuilt even when the password is empty, so with focus 1 the caret then sits at textX.
        maskedPassword = new StringBuffer();
        if (password.length() != 0) {
            g.setColor(0);
            maskedPassword = new StringBuffer();

            for (int i = 0; i < password.length(); i++) {
                maskedPassword.append("*");
            }

            g.drawString(maskedPassword.toString(), textX, rowY, 20);
        }

        if (focusIndex == 1) {
            drawCaret(g, maskedPassword.toString(), textX, rowY + AppState.fontHeight / 2 - 7, textX, rowY + AppState.fontHeight / 2 + 7);
        }

        g.setClip(x, y - 1, width, height);

        rowY = rowY + AppState.fontHeight + 10;

        if (AppState.running) {
            rowY += 10;
        }

        g.setColor(0xffffff);
        g.drawString("记住用户名和密码", AppState.hanWidth * 3, rowY, 20);
        // The square box is hanWidth on a side, placed at (hanWidth << 1) - 5 left of the label
        // and centred vertically in a font-height row.
        drawCheckbox(g, focusIndex == 2, rememberFlag, (AppState.hanWidth << 1) - 5, rowY + (AppState.fontHeight - AppState.hanWidth) / 2, AppState.hanWidth, AppState.hanWidth);
        if (fieldBounds[2] == null) {
            // The hit area is six hanWidth wide, covering the box and the start of the label
            // rather than only the square.
            fieldBounds[2] = new Rect((AppState.hanWidth << 1) - 5, rowY + (AppState.fontHeight - AppState.hanWidth) / 2, AppState.hanWidth * 6, AppState.hanWidth);
        }

        rowY += AppState.fontHeight + 5;
        g.drawString("自动登录", AppState.hanWidth * 3, rowY, 20);
        drawCheckbox(g, focusIndex == 3, autoLoginFlag, (AppState.hanWidth << 1) - 5, rowY + (AppState.fontHeight - AppState.hanWidth) / 2, AppState.hanWidth, AppState.hanWidth);
        if (fieldBounds[3] == null) {
            fieldBounds[3] = new Rect((AppState.hanWidth << 1) - 5, rowY + (AppState.fontHeight - AppState.hanWidth) / 2, AppState.hanWidth * 6, AppState.hanWidth);
        }

        rowY += AppState.fontHeight << 1;
        // Footer text from AppState.columnNames[4] is wrapped to width - 3 and given the space
        // down to 30 pixels above the screen bottom.
        drawWrappedText(g, AppState.columnNames[4], new Rect(x + 5, rowY, width - 3, AppState.screenHeight - rowY - 30));
    }

    /**
     * Draws a two-pixel-wide grey bar just past the text's measured width. It draws nothing when
     * that width exceeds screenWidth - hanWidth*5 - 25, and it leaves the colour white for the
     * labels that follow.
     */
    private static void drawCaret(Graphics g, String text, int x1, int y, int x2, int y2) {
        int caretX;
        if ((caretX = AppState.font.stringWidth(text)) > AppState.screenWidth - AppState.hanWidth * 5 - 25) {
            return;
        }

        g.setColor(127, 127, 127);
        g.drawLine(x1 + caretX, y, x2 + caretX, y2);
        g.drawLine(x1 + caretX + 1, y, x2 + caretX + 1, y2);
        g.setColor(0xffffff);
    }

    /**
     * A focused box gets two extra outlines, one pixel outside and one inside. A checked value of
     * 1 adds a tick of two doubled segments, centred at hanWidth / 2 and sized by w / 2.
     */
    private void drawCheckbox(Graphics g, boolean highlight, int checked, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
        if (highlight) {
            g.drawRect(x - 1, y - 1, w + 2, h + 2);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
        }

        if (checked == 1) {
            int cx = x + AppState.hanWidth / 2;
            int cy = y + AppState.hanWidth / 2;
            int half = w / 2;
            g.drawLine(cx - half + 2, cy, cx - 2, cy + half - 2);
            g.drawLine(cx - half + 3, cy, cx - 1, cy + half - 2);
            g.drawLine(cx - 2, cy + half - 2, cx + half - 2, cy - half + 3);
            g.drawLine(cx - 1, cy + half - 2, cx + half - 2, cy - half + 4);
        }
    }

    /**
     * Draws the image twice so a fixed-size graphic spans bounds.width. The left copy uses anchor
     * VCENTER|LEFT (6) at bounds.x; the right copy uses VCENTER|RIGHT (10) at the right edge, with
     * its clip starting at the midpoint. Both are centred half a font height below bounds.y.
     * Afterwards the clip returns to the control's bounds, without the one-pixel lift draw uses.
     */
    private void drawTiledImage(Graphics g, Image image, Rect bounds) {
        g.setClip(bounds.x, y, bounds.width, height);
        g.drawImage(image, bounds.x, bounds.y + AppState.fontHeight / 2, 6);
        g.setClip(bounds.x + bounds.width / 2, y, bounds.width, height);
        g.drawImage(image, bounds.x + bounds.width, bounds.y + AppState.fontHeight / 2, 10);
        g.setClip(x, y, width, height);
    }

    /**
     * Splits text with Log.wrapText and steps fontHeight + 2 pixels per line; returns the height
     * used, which is 0 for a null or empty result.
     */
    private static int drawWrappedText(Graphics g, String text, Rect bounds) {
        Vector lines = Log.wrapText(text, bounds.width, AppState.font);
        if (lines == null) {
            return 0;
        }

        int totalHeight = 0;

        for (int i = 0; i < lines.size(); i++) {
            g.setColor(0xffffff);
            g.drawString((String) lines.elementAt(i), bounds.x, bounds.y + (AppState.fontHeight + 2) * i, 20);
            totalHeight = (AppState.fontHeight + 2) * (i + 1);
        }

        return totalHeight;
    }

    public int getRememberFlag() {
        return rememberFlag;
    }

    public int getAutoLoginFlag() {
        return autoLoginFlag;
    }

    /**
     * Acts on the first key set, in the order 5, 6, 4, 0, 1, and requests a repaint for each one
     * handled. Key 4 toggles the focused checkbox, or reports baseCommand + 6 when focus is on a
     * text field.
     */
    public void handleKeys(boolean[] keys) {
        if (keys[5]) {
            notifyAction(baseCommand + 7);
            ScreenStackCanvas.getInstance().repaint();
            return;
        }

        if (keys[6]) {
            notifyAction(baseCommand + 8);
            ScreenStackCanvas.getInstance().repaint();
            return;
        }
        if (keys[4]) {
            if (focusIndex == 2) {
                rememberFlag = rememberFlag == 0 ? 1 : 0;
            } else if (focusIndex == 3) {
                autoLoginFlag = autoLoginFlag == 0 ? 1 : 0;
            } else {
                notifyAction(baseCommand + 6);
            }

            ScreenStackCanvas.getInstance().repaint();
            return;
        }
        if (keys[0]) {
            focusIndex--;
            focusIndex = focusIndex < 0 ? 0 : focusIndex;
            ScreenStackCanvas.getInstance().repaint();
            return;
        }

        if (keys[1]) {
            focusIndex++;
            focusIndex = focusIndex > 3 ? 3 : focusIndex;
            ScreenStackCanvas.getInstance().repaint();
        }
    }

    /**
     * Tests the rows in order. A tap on a text field focuses it and reports baseCommand + 10; a
     * tap on a checkbox row focuses and toggles it with neither a command nor a repaint.
     */
    public void pointerReleased(int x, int y) {
        if (fieldBounds[0].contains(x, y)) {
            focusIndex = 0;
            notifyAction(baseCommand + 10);
            return;
        }

        if (fieldBounds[1].contains(x, y)) {
            focusIndex = 1;
            notifyAction(baseCommand + 10);
            return;
        }

        if (fieldBounds[2].contains(x, y)) {
            focusIndex = 2;
            rememberFlag = rememberFlag == 0 ? 1 : 0;
            return;
        }

        if (fieldBounds[3].contains(x, y)) {
            focusIndex = 3;
            autoLoginFlag = autoLoginFlag == 0 ? 1 : 0;
        }
    }

    public void layout() {
    }
}
