/*
 * Shows a one-row status strip of four colored texts: a caption, the total, total minus used, and
 * a rate. It draws them over a black box with a white border. The constructor does all formatting
 * and spacing once. It stores the strings in values and their colors in colors, and picks gap, the
 * space added after the second and third texts. draw only replays them. Numbers are measured at
 * Log.charWidth pixels per character and drawn through Log.drawString. The rate is dropped when
 * the three numbers do not fit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoRow extends Control {
    private String[] values = null;
    private int[] colors = null;
    private String caption;
    private int scale;
    private int total;
    private int used;
    private int rate;
    private int gap = 0;

    public InfoRow(String caption, int scale, int total, int used, int rate) {
        super(new Rect(43, AppState.screenHeight - 25, AppState.screenWidth - 90, 25));
        this.caption = caption;
        this.scale = scale;
        this.total = total;
        this.used = used;
        // With no total, used is forced to 0, and later both amounts show as cyan "-".
        if (this.total == 0) {
            this.used = 0;
        }

        this.rate = rate;
        // When the app is running, the row moves to a taller, narrower box before width is read
        // for the spacing below.
        if (AppState.running) {
            reposition(new Rect(80, AppState.screenHeight - 50, AppState.screenWidth - 170, 49));
        }

        // Space left for the numbers after the caption's pixel width and AppState.pageRows.
        int availableWidth = this.width - AppState.font.stringWidth(this.caption) - AppState.pageRows;
        this.values = new String[4];
        this.colors = new int[4];
        this.values[0] = this.caption;
        // 0xFFFF00, yellow.
        this.colors[0] = 16776960;
        if (this.total != 0) {
            this.values[1] = String.valueOf(this.total);
            // scale trailing digits are dropped. For example, 123456 with scale 3 gives "123". With
            // scale digits or fewer, formatPrice builds the text, as for values[2] below.
            this.values[1] = this.values[1].length() > this.scale ? this.values[1].substring(0, this.values[1].length() - this.scale) : Log.formatPrice(this.total, this.scale);
            // The remainder uses the same color as the total, chosen by Log.compareColor from
            // total and used.
            this.colors[1] = Log.compareColor(this.total, this.used);
            this.values[2] = String.valueOf(this.total - this.used);
            this.colors[2] = this.colors[1];
            if (this.values[2].length() > this.scale) {
                this.values[2] = this.values[2].substring(0, this.values[2].length() - this.scale);
            } else {
                this.values[2] = Log.formatPrice(this.total - this.used, this.scale);
            }

            // A "-" from formatPrice for the remainder is shown as a white "0" instead.
            if (this.values[2].equals("-")) {
                this.values[2] = "0";
                this.colors[2] = 16777215;
            }
        } else {
            this.values[1] = "-";
            this.values[2] = "-";
            this.colors[1] = 65535;
            this.colors[2] = this.colors[1];
        }

        if (this.rate == 0) {
            this.values[3] = "-";
            this.colors[3] = 65535;
        } else {
            this.values[3] = String.valueOf(this.rate);
            this.colors[3] = 65535;
            // rate of 4 digits or fewer is zero-padded to 4 digits and prefixed with "0.", so 1234
            // gives "0.1234" and 12 gives "0.0012". Longer
            // values lose their last 4 digits, so 56789 gives "5".
            if (this.values[3].length() <= 4) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("0.");
                for (int i = this.values[3].length(); i < 4; i++) {
                    buffer.append('0');
                }
                buffer.append(this.values[3]);
                this.values[3] = buffer.toString();
            } else {
                this.values[3] = this.values[3].substring(0, this.values[3].length() - 4);
            }
        }

        // Matches the 3-pixel step after the caption in draw.
        availableWidth -= 3;
        // Example: width 150, caption 40 px and pageRows 10 give 97 after the step above. Number
        // lengths 3, 3 and 6 at charWidth 6 take 72, so spare is 25 and gap becomes 12.
        int spare = availableWidth - (this.values[1].length() + this.values[2].length() + this.values[3].length()) * Log.charWidth;
        if (spare < 0) {
            // When all three numbers don't fit, the rate is blanked and gap takes all the space
            // left after the total and remainder.
            this.gap = this.width - AppState.font.stringWidth(this.caption) - AppState.pageRows - 3 - (this.values[1].length() + this.values[2].length()) * Log.charWidth;
            this.values[3] = "";
            return;
        }

        this.gap = spare / 2;
    }

    public final void draw(Graphics canvas) {
        // Clip and fill reach 5 px left and 10 px right of the control's own bounds.
        canvas.setClip(this.x - 5, this.y, this.width + 15, this.height);
        canvas.setColor(0);
        canvas.fillRect(this.x - 5, this.y, this.width + 15, this.height);
        canvas.setColor(16777215);
        canvas.drawRect(this.x - 4, this.y, this.width + 12, this.height - 1);
        int drawX = this.x;
        int drawY = this.y + (this.height - AppState.fontHeight) / 2;
        if (this.values == null) {
            return;
        }

        canvas.setColor(this.colors[0]);
        canvas.drawString(this.values[0], drawX, drawY, 20);
        drawX += AppState.font.stringWidth(this.caption);
        drawX += 3;
        // The numbers are centered with Log.charHeight, the caption with the font height.
        drawY = this.y + (this.height - Log.charHeight) / 2;
        canvas.setColor(this.colors[1]);
        Log.drawString(canvas, this.values[1], drawX, drawY, 20);
        drawX += this.values[1].length() * Log.charWidth;
        drawX += this.gap;
        canvas.setColor(this.colors[2]);
        Log.drawString(canvas, this.values[2], drawX, drawY, 20);
        drawX += this.values[2].length() * Log.charWidth;
        drawX += this.gap;
        // An empty rate means it was dropped for space, so nothing is drawn after the remainder.
        if (this.values[3].length() != 0) {
            canvas.setColor(this.colors[3]);
            Log.drawString(canvas, this.values[3], drawX, drawY, 20);
            drawX += Log.charWidth * this.values[3].length();
            drawY = this.y + (this.height - AppState.pageCols) / 2;
            // The Log.drawLabel mark follows a real rate value but not the "-" placeholder.
            if (!this.values[3].equals("-")) {
                Log.drawLabel(canvas, drawX, drawY, 3, 14, 1);
            }
        }
    }

    public final void layout() { }

    public final String getCaption() {
        return this.caption;
    }
}
