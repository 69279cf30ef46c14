/*
 * Draws two series from a packed table, each row a date, a net value and a cumulative value, as
 * white and yellow lines on one shared scale, with five value labels on the left and the first and
 * last dates below. load fills rows and mod (the implied decimals) and draw reads them, so with no
 * load only the empty frame is drawn. The left and right keys, a tap or a drag inside the plot
 * call select to set selected, which draw shows as a vertical marker and a box with that row's
 * values. Other keys and a quick second tap post events offset from str.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NavChartView extends Control {
    //数据表
    private int [][] rows = null;
    private int rowCount = 0;
    //被选择的行
    private int selected = -1;
    //表的区域
    private int pl, pt, pw, ph;
    //笔画区域
    private Rect r, dr;
    //最大值,最小值
    private int max = 0, min = 0;
    private int level = 0;
    //事件基数
    private int str;
    private byte mod;
    //时间
    private long lt = 0;
    //项目说明
    private String [] headers ={ "日期", "净值","累计"};
    //项目内容
    private String [] values = {"","","","",""};
    //项目颜色
    private int [] colors = {0,0,0,0,0};
    /**
     * Reserves eight glyph widths on the left for value labels, a glyph row plus 8 pixels on top
     * for the latest value, and a glyph row plus 5 pixels below for the dates; r is the plot in
     * screen coordinates.
     */
    public NavChartView(int id,Rect r) {
        super(r);
        // Base of the posted event codes: 5006 for a quick second tap, 5007 and 5008 for keys 5
        // and 6.
        str = 5000;

        pl = Log.charWidth << 3;
        pw = width- pl - 1;
        pt = Log.charHeight + 8;
        ph = height - pt - Log.charHeight - 5;

        this.r = new Rect(x + pl, y + pt, pw, ph);
        // A 50x50 square at the plot's top-left corner where dragging does not change the
        // selection.
        dr = new Rect(x + pl, y + pt, 50, 50);
    }

    /**
     * Expects an unsigned 16-bit count, then count rows of three little-endian ints; weight is the
     * number of implied decimals used whenever a value is printed.
     */
    public final void load(byte [] data, byte weight) {
        DataReader in = new DataReader(data);
        mod = weight;
        //数据个数
        rowCount = in.readUnsignedShort();
        rows = new int[rowCount][3];

        for(int i=0; i < rows.length; i++) {
            rows[i][0] = in.readIntLE();
            rows[i][1] = in.readIntLE();
            rows[i][2] = in.readIntLE();
        }
        //对净值进行补齐
        try {
            // A zero value takes the value of the row before; the backward pass then gives leading
            // zeros the value of the row after, so net values 0,0,150,0,160 become
            // 150,150,150,150,160.
            for(int i=1;i<rows.length-1;i++) {
                if(rows[i]==null) continue;
                if(rows[i][1]==0) rows[i][1] =  rows[i-1][1];
                if(rows[i][2]==0) rows[i][2] =  rows[i-1][2];
            }
        } catch(Exception ex) {

        }
        //对净值进行补齐
        try {
            for(int i=rows.length-2;i>=0;i--) {
                if(rows[i]==null) continue;
                if(rows[i][1]==0) rows[i][1] =  rows[i+1][1];
                if(rows[i][2]==0) rows[i][2] =  rows[i+1][2];
            }
        } catch(Exception ex) {
        }

    }
    /**
     *绘制曲线
     */
    public final void draw(Graphics g) {
        final int thin = 3; //区域线点间隔

        g.setFont(AppState.font);
        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        //框线
        g.setColor(0xC00000);
        g.drawRect(x + 1, y + pt-1, width - 2 , ph );
        g.drawRect(x + pl + 1, y + pt-1, pw - 1 , ph );
        //填充区域线
        g.setColor(10 << 20);
        //横向区域线
        for (int i = 0; i < 4-1; i++) {
            // Dotted lines, one pixel every thin pixels, split the plot height into quarters.
            for (int j = x + pl+ 1; j < x + width - 1; j += thin ) g.drawLine(j, y + pt + (ph / 4) * (i + 1), j, y + pt + (ph / 4) * (i + 1));
        }
        // With no rows only the frame and the grid are drawn.
        if(rowCount==0) return;
        //计算最大值
        max = Integer.MIN_VALUE; min = Integer.MAX_VALUE;
        // Both series feed one max and min, so the two lines share a vertical scale.
        for (int i = 0; i < rowCount; i++) {
            //----------取最大值最小值
            if (rows[i][1] > max) max = rows[i][1];
            if (rows[i][1] < min) min = rows[i][1];
            if (rows[i][2] > max) max = rows[i][2];
            if (rows[i][2] < min) min = rows[i][2];
        }
        //----------画线
        //5个标签
        byte level = mod;
        for (int i = 0; i < 5; i++) {
            // Five labels step from max down to min in quarters, and a value below zero is
            // skipped; with max 200 and min 100 they read 200, 175, 150, 125 and 100 before
            // decimals are applied.
            int val = max - (max - min) * i / 4;
            if (val < 0) continue;

            // Spreads the label tops over the plot height less one glyph row: ph 100 and
            // charHeight 9 give offsets 0, 21, 43, 65 and 87 below pt+2.
            int py = pt+2+(ph-Log.charHeight-4)*i/4;
            String S = Log.formatPrice(val,level);
            //绘制左侧label
            g.setColor(0xFF0000);
            Log.drawString(g, S, x + pl - 3, y + py, Graphics.RIGHT | Graphics.TOP);
        }
        //显示最右侧的净值
        g.setColor(0xFFFFFF);
        Log.drawString(g, Log.formatPrice(rows[rowCount- 1][1],level), x + pl, y + pt - 3, Graphics.LEFT | Graphics.BOTTOM);
        //计算第一个天数值的坐标
        int px = pl+1, py1 = valueToY(rows[0][1] - min, max - min), py2 = valueToY(rows[0][2] - min, max - min);
        for (int i = 0; i < rowCount; i++) {
            // Row i sits pw*i/rows.length right of the plot's left edge, so the last row stops
            // short of the right frame; each step joins the previous point to this one.
            int x1= pl+1 + pw * (i) / rows.length, y1 = valueToY(rows[i][1] - min, max - min), y2 = valueToY(rows[i][2] - min, max - min);
            g.setColor(0xFFFF00);
            g.drawLine(x + px, y + py2, x + x1, y + y2);
            g.setColor(0xFFFFFF);
            g.drawLine(x + px, y + py1, x + x1, y + y1);
            px = x1;
            py1 = y1;
            py2 = y2;
        }
        //显示日期
        g.setClip(x, y, width, height);
        g.setColor(0xDDDDDD);
        //第一个 天

        Log.drawString(g, String.valueOf(rows[0][0]), x + pl ,y + pt+ph+2 , Graphics.HCENTER |
                                Graphics.TOP);
        //最后一个天
        Log.drawString(g, String.valueOf(rows[rows.length - 1][0]), x + width - 2, y + pt+ph+2, Graphics.RIGHT | Graphics.TOP);
        //判定选中点
        if (selected != -1) {
            int x1= pl+1 + pw * selected / rows.length;
            g.setColor(0xA0A0A0);
            g.drawLine(x + x1, y + pt, x + x1, y + pt+ph-2);
        }
        if (selected != -1) {
            //---显示说明
            if (rows[selected][0] == 0) {
                values[0] = "-";
                values[1] = "-";
                values[2] = "-";
                colors[0] = 0xFFFFFF;
                colors[1] = 0xFFFFFF;
                colors[2] = 0xFFFF00;
            } else {
                values[0] = String.valueOf(rows[selected][0]);
                values[1] = Log.formatPrice(rows[selected][1],level);
                values[2] = Log.formatPrice(rows[selected][2],level);
                colors[0] = 0xFFFFFF;
                colors[1] = 0xFFFFFF;
                colors[2] = 0xFFFF00;
            }
            //边框使用半透明背景黑色（模拟），和线条色
            g.setColor(0x404040);
            //根据点在哪个1/2位置，显示到相反一侧，即左或右。
            int item = pw * selected / rows.length + 1;
            // The box goes to the half of the plot away from the marker so it does not cover it.
            int bx = item > pw / 2 ? pl : width - Log.charWidth * 9;
            int by = y + pt;
            int bw =  pl- 1 + Log.charWidth,
            bh = (AppState.fontHeight + Log.charHeight + 2) * headers.length + 4;
            g.fillRect(bx, by, bw, bh+1);
            g.setColor(0xA0A0A0);
            g.drawRect(bx, by-1, bw, bh+2);
            by+=2;
            //使用当前位置（竖向） 绘制文字
            for (int i = 0; i < headers.length; i++) {
                //绘制说明
                g.setColor(0xFFFFFF);
                g.drawString(headers[i], bx + 2, by, Graphics.LEFT | Graphics.TOP);

                by+=AppState.fontHeight;
                //绘制结果
                //注意，日期要右边对齐.
                g.setColor(colors[i]);
                Log.drawString(g, values[i], Log.charWidth * 9 - 3 + bx, by, Graphics.RIGHT | Graphics.TOP);
                //绘制1次下移1行
                by+= (Log.charHeight + 2);
            }

        }
    }
    /**
     * Maps val in 0..del onto the plot from its bottom pixel up to pt; ph 101, del 200 and val 50
     * give pt+75. A flat series (del 0) lies along the bottom.
     */
    private int valueToY(int val, int del) {
        if (del == 0) return pt + ph - 1;
        return pt + ph - 1 - (ph - 1) * val / del;
    }
    /**
     * 选择一个天数
     */
    private void select(int s) {
        if (rowCount == 0) return;

        // Stepping left from no selection (-1) wraps to the last row, and stepping right past the
        // last row clears the selection.
        if (s < -1) s = rowCount - 1;
        else if (s >= rowCount) s = -1;

        this.selected = s;
    }

    public final void layout() {
        return;
    }
    //上下选择点,另两键发送事件
    public final void handleKeys(boolean [] pressed) {
        //选择上下都要刷新

        if (pressed[2]) {
            // Keys 2 and 3 step the selection left and right, and each step repaints.
            select(selected - 1);
            ScreenStackCanvas.getInstance().requestRedraw();
        } else if (pressed[3]) {
            select(selected + 1);
            ScreenStackCanvas.getInstance().requestRedraw();
        } else if (pressed[5]) {
            notifyAction(str+7);
        } else if (pressed[6]) {
            notifyAction(str+8);
        }
    }

    public final void pointerReleased(int x, int y) {
        // A release for which r.contains is true, within 1000 ms of the last recorded
        // release, sends event str+6 and skips selection; lt is not updated then.
        if (r.contains(x, y) && System.currentTimeMillis() - lt < 1001) {
            notifyAction(str+6);
            return;
        }
        // Only a release that is not taken as a quick second tap starts a new 1000 ms window.
        lt = System.currentTimeMillis();

        dr.contains(x, y);
        //区域选择用来选行
        if (r.contains(x, y)) {
            // Scales the pointer's offset from the label column by rows.length/pw: with 100 rows
            // and pw 200, an offset of 50 gives row 25. A release outside the plot clears the
            // selection.
            select((x - pl + 1) * rows.length / pw);
        } else {
            select(-1);
        }
    }
    public final void pointerDragged(int x, int y) {
        //判定选中点
        if (!dr.contains(x, y) && r.contains(x, y)) {
            select((x - pl + 1) * rows.length / pw);
        }
    }
}
