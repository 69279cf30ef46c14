/*
 * Draws a line chart of two price series with per-bar volume columns inside a control, with an
 * optional sub-panel, and turns key and pointer input into a selected bar and action codes.
 * loadData parses a binary batch into the bars table and splices later batches onto earlier ones;
 * fillGaps then patches zero fields and turns running volume totals into per-bar amounts. layout3
 * computes the metrics and hit rectangles that draw and the pointer handlers read, and it runs
 * from the constructor, reposition and setMode. On each draw, drawScale recomputes the value range
 * before drawCandles maps values to pixels through toPixelY. selectedIndex, set through select,
 * drives the cursor line and the info box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CandleChart extends Control {
    /**
     * Hit rectangle over the plotted area: price, volume and, in modes 2 and 3, the sub-panel. Set
     * by layout3 and used to route taps and drags.
     */
    private Rect chartArea;

    /**
     * Largest per-bar volume among held bars. drawScale recomputes it and floors it at 2 so
     * drawCandles can divide by it.
     */
    private int maxVolume;

    /**
     * Layout mode 0 to 3. Modes 0 and 2 keep a left axis margin, 1 and 3 draw labels inside the
     * chart, and 2 and 3 add a sub-panel below the volume area. Any other value skips layout and
     * drawing.
     */
    private int viewMode = 1;

    /**
     * Selects which sub-panel labels drawMarkers draws in modes 2 and 3.
     */
    private int detailMode = 1;
    /**
     * With 0, drawScale derives the price range from the bars; any other value keeps the range
     * passed to loadData. setFieldSet values 7 and 27 also switch the info box to six rows.
     */
    private int chartMode;
    /**
     * True once loadData finds a bar whose id equals selectedBarId, or falls back to the last
     * record. It gates both the marker and its tap action.
     */
    private boolean hasSelection = false;

    /**
     * Reference price: the centre of the price scale, the base for percentages and colours, and
     * the fill value for bars still zero after fillGaps' neighbour passes.
     */
    private int basePrice;

    /**
     * Shown at the right of the header through Log.formatAmount.
     */
    private int closePrice;

    /**
     * Slot table. Each row holds an id, two price values, a per-bar volume and an optional extra
     * field, and rows past barCount are null on first load. The table's length, its capacity, also
     * sets the horizontal scale.
     */
    private int[][] bars = new int[241][];

    /**
     * Id of the bar that carries the marker; 0 means none.
     */
    private int selectedBarId = 0;

    /**
     * Base added to every action code passed to notifyAction. The constructor sets it to 1000, so
     * a double tap sends 1006.
     */
    private int repeatBase;

    /**
     * Slot under the cursor, or -1 for none; select keeps it inside -1 to barCount-1.
     */
    private int selectedIndex = -1;

    private int lastDrawn = 0;

    /**
     * Slot where loadData spliced the latest batch.
     */
    private int pendingIndex = 0;

    /**
     * Running volume totals per slot as read from the data; fillGaps differences them into
     * bars[j][3].
     */
    private int[] volumes = new int[241];

    private int[][] backupBars = null;

    private int barCount = 0;

    /**
     * Header flag from loadData. A value of 1 means each record carries a fifth int, which is
     * shown as a sixth info row.
     */
    private int fieldCount = 0;

    private int[][] altBars = null;

    /**
     * Header value of the last batch, also copied to AppState.lastTouch.
     */
    private int period = 0;

    private int historyStart = 0;

    private int yearBase = 0;

    /**
     * Digit count passed to the price formatters.
     */
    private byte decimals;

    private int viewEnd = 0;

    private int subView = 0;

    private int subViewStart = 0;

    /**
     * In modes 1 and 3, says whether axis labels hug the chart's right edge; draw clears it once
     * slot 121 is filled.
     */
    private boolean rightAligned = true;

    private int[] spareIndexes = null;

    private int[] spareValues = null;

    /**
     * Row titles of the info box. The row count follows this array's length, and setFieldSet swaps
     * in six-entry arrays.
     */
    private String[] columnTitles = {"\u65f6\u95f4", "\u73b0\u4ef7", "\u6da8\u5e45", "\u5747\u4ef7", "\u73b0\u91cf"};

    /**
     * Text of each info row, refilled from the selected bar on every draw.
     */
    private String[] columnValues = {"", "", "", "", ""};

    /**
     * Colour of each info row's value, set alongside columnValues.
     */
    private int[] columnColors = {0, 0, 0, 0, 0};

    /**
     * Two side-by-side tap rectangles that meet at the chart's middle, rebuilt by layout3.
     */
    private Rect[] arrowButtons;

    /**
     * 30 by 30 tap rectangle around the selection marker. drawCandles sets it when drawing the
     * marker, and it is null before the first marker.
     */
    private Rect crosshairArea;

    /**
     * Layout metrics from layout3, relative to the control origin. chartLeft and chartWidth are
     * horizontal; topOffset, priceHeight, volumeTop and volumeHeight are vertical.
     */
    private int chartLeft, chartWidth, topOffset, priceHeight, volumeTop, volumeHeight;

    /**
     * Price range that toPixelY maps onto the price area. drawScale sets it, or loadData seeds it
     * when chartMode is not 0.
     */
    private int maxValue, minValue;

    /**
     * Time of the last tap that was not a double tap, in milliseconds.
     */
    private long lastTapTime = 0;

    /**
     * Top of the sub-panel in modes 2 and 3; unlike volumeTop, it already includes y.
     */
    private int subTop;
    private int subHeight;
    /**
     * Computes the layout at once, so arrowButtons and chartArea exist before the first pointer
     * event.
     */
    public CandleChart(int id, Rect area) {
        super(area);
        repeatBase = 1000;
        layout3();
    }

    /**
     * Splits the control height into a header band one text line plus 8 pixels tall, a price area,
     * a volume area and, in modes 2 and 3, a sub-panel. Example for modes 0 and 1 with height 300
     * and topOffset 20: priceHeight = 275*2/3 = 183, volumeTop = 204, volumeHeight = 300-204-1 =
     * 95.
     */
    private void layout3() {
        switch(viewMode) {
            default:
                break;

            case 1:
            case 3:
                chartLeft = 2;
                chartWidth = width - chartLeft - 1;
                topOffset = Log.charHeight + 8;
                if (viewMode == 1) {
                    priceHeight = (((height - topOffset) - 5) << 1) / 3;
                    volumeTop = (topOffset + priceHeight) + 1;
                    volumeHeight = height - volumeTop - 1;
                    chartArea = new Rect(x + chartLeft, y + topOffset, chartWidth, (volumeTop + volumeHeight) - topOffset);
                } else {
                    // Price gets half the space plus 2 and volume half of that, and the sub-panel
                    // takes the rest after an AppState.pageCols gap. With 275 pixels to share,
                    // priceHeight = 139 and volumeHeight = 69.
                    priceHeight = (((height - topOffset) - 5) / 2) + 2;
                    volumeTop = (topOffset + priceHeight) + 1;
                    volumeHeight = priceHeight / 2;
                    subTop = y + topOffset + priceHeight + volumeHeight + 1 + AppState.pageCols;
                    subHeight = (height - volumeTop - volumeHeight) - AppState.pageCols;
                    chartArea = new Rect(x + chartLeft, y + topOffset, chartWidth, (subTop + subHeight) - topOffset);
                }
                break;
            case 0:
            case 2:
                // A left margin of seven character widths holds the axis labels that drawScale
                // right-aligns against chartLeft.
                chartLeft = Log.charWidth * 7;
                chartWidth = width - chartLeft - 1;
                topOffset = Log.charHeight + 8;
                if (viewMode == 0) {
                    priceHeight = (((height - topOffset) - 5) << 1) / 3;
                    volumeTop = (topOffset + priceHeight) + 1;
                    volumeHeight = height - volumeTop - 1;
                    chartArea = new Rect(x + chartLeft, y + topOffset, chartWidth, (volumeTop + volumeHeight) - topOffset);
                } else {
                    priceHeight = (((height - topOffset) - 5) / 2) + 2;
                    volumeTop = (topOffset + priceHeight) + 1;
                    volumeHeight = priceHeight / 2;
                    subTop = y + topOffset + priceHeight+ volumeHeight + 1 + AppState.pageCols;
                    subHeight = (height - volumeTop - volumeHeight) - AppState.pageCols;
                    chartArea = new Rect(x + chartLeft, y + topOffset, chartWidth, (subTop + subHeight) - topOffset);
                }

                break;
        }

        // The two arrow areas sit just below volumeTop, meeting at the chart's horizontal centre,
        // and are larger when AppState.running is true.
        arrowButtons = new Rect[2];
        if (AppState.running == true) {
            arrowButtons[0] = new Rect((x + chartLeft + (chartWidth / 2) - 50), volumeTop + 20, 50, 50);
            arrowButtons[1] = new Rect(x + chartLeft + (chartWidth / 2), volumeTop + 20, 50, 50);
        } else {
            arrowButtons[0] = new Rect((x + chartLeft + (chartWidth / 2) - 25), volumeTop + 10, 30, 30);
            arrowButtons[1] = new Rect(x + chartLeft + (chartWidth / 2), volumeTop + 10, 30, 30);
        }
    }

    /**
     * Layout depends on the area, so it is recomputed after the base class moves the control.
     */
    public final void reposition(Rect area) {
        super.reposition(area);
        layout3();
    }

    /**
     * Changing the mode changes every metric, so layout3 runs again.
     */
    public final void setMode(int mode) {
        viewMode = mode;
        layout3();
    }

    /**
     * Modes 7 and 27 install six-entry title, value and colour arrays. draw writes row 5 when
     * fieldCount is 1, and only these arrays have that row. Other modes keep the current arrays.
     */
    public final void setFieldSet(int mode) {
        chartMode = mode;
        if(mode == 7) {
            columnTitles = (new String[] {
                    "\u65f6\u95f4", "\u73b0\u4ef7", "\u6da8\u5e45", "\u5747\u4ef7", "\u73b0\u91cf", "\u6301\u4ed3"
            });
            columnValues = (new String[] {
                    "", "", "", "", "", ""
            });
            columnColors = (new int[] {
                    0, 0, 0, 0, 0, 0
            });
        } else
        if(mode == 27) {
            columnTitles = (new String[] {
                    "\u65f6\u95f4", "\u73b0\u4ef7", "\u6da8\u5e45", "\u5747\u4ef7", "\u73b0\u91cf", "\u6301\u4ed3"
            });
            columnValues = (new String[] {
                    "", "", "", "", "", ""
            });
            columnColors = (new int[] {
                    0, 0, 0, 0, 0, 0
            });
        }
    }

    /**
     * Parses one batch. The header holds fieldCount, two skipped bytes, period and a record count;
     * each record then holds little-endian ints for the id, [1], [3], [2] and, when fieldCount is
     * 1, [4]. The fourth argument becomes selectedBarId, and the last two seed the price range
     * when chartMode is not 0.
     */
    public final void loadData(byte[] rawData,  byte newDecimals,  int newBasePrice,  int newClose,
                                                     int newUpperLimit,int newUpLimit, int lowLimit) {
        DataReader reader = new DataReader(rawData);
        decimals = newDecimals;
        basePrice = newBasePrice;
        closePrice = newClose;
        selectedBarId = newUpperLimit;
        if (chartMode != 0) {
            maxValue = newUpLimit;
            minValue = lowLimit;
        }

        // Only the first batch resizes the tables, to AppState.offsetY slots when that is
        // positive; otherwise the 241-slot default stays.
        if (barCount == 0) {
            if (AppState.offsetY > 0) {
                bars = new int[AppState.offsetY][];
                volumes = new int[AppState.offsetY];
            }
        }

        fieldCount = reader.readByte();
        reader.readByte();
        reader.readByte();
        period = reader.readUnsignedShort();
        AppState.lastTouch = period;
        int totalCount = reader.readUnsignedShort();
        int[][] imgInfos = new int[totalCount][5];
        // Defaults to appending after the held bars.
        int volBase = barCount;
        for (int i = 0; i < imgInfos.length; i++) {
            imgInfos[i][0] = reader.readIntLE();
            imgInfos[i][1] = reader.readIntLE();
            // The third int read goes to index 3 and the fourth to index 2, so the running total
            // lands in [3].
            imgInfos[i][3] = reader.readIntLE();
            imgInfos[i][2] = reader.readIntLE();
            if (fieldCount == 1) {
                imgInfos[i][4] = reader.readIntLE();
            }

            // A later batch is spliced at the stored bar whose id matches record 0, so record 0
            // lands on that slot, or on slot barCount when no bar matches.
            // Slots past the array end are dropped.
            if (i == 0) {
                for (int k = barCount - 1; k >= 0; k--) {
                    if (bars[k][0] == imgInfos[0][0]) {
                        volBase = k;
                        break;
                    }
                }
            }
            int slot = volBase + i;
            if (slot >= 0 && slot < volumes.length) {
                volumes[slot] = imgInfos[i][3];
            }
        }

        int count;
        // bars takes the same int[] row objects as imgInfos; the rows are shared, not copied.
        // Example: with 50 bars held and the batch's first id equal to bars[48][0], 5 records fill
        // slots 48 to 52 and barCount becomes 53, so the overlapping slots get the fresh values.
        if ((count = imgInfos.length) > 0) {
            if (barCount != 0) {
                int startId = imgInfos[0][0];
                int j = barCount;
                for (int k = (barCount - 1); k >= 0; k--) {
                    if (bars[k][0] == startId) {
                        j = k;
                        break;
                    }
                }

                pendingIndex = j;
                // Records past the capacity are dropped. j never exceeds barCount, so n is not
                // negative.
                int n = Math.min(count, bars.length - j);
                System.arraycopy(imgInfos, 0, bars, j, n);
                barCount = j + n;
                fillGaps();
            } else {
                int n = Math.min(count, bars.length);
                System.arraycopy(imgInfos, 0, bars, 0, n);
                barCount = n;
                fillGaps();
            }
        }

        // The selection survives only if some held bar still has that id; otherwise a non-zero id
        // moves to the batch's last record.
        hasSelection = false;
        for (int i = 0; i < bars.length; i++) {
            if (bars[i] != null && selectedBarId != 0 && selectedBarId == bars[i][0]) {
                hasSelection = true;
            }
        }

        if (selectedBarId != 0 && !hasSelection && totalCount > 0) {
            selectedBarId = imgInfos[totalCount - 1][0];
            hasSelection = true;
        }
    }

    /**
     * Patches zero prices and running totals, first from the previous slot, then from the next
     * slot, then with basePrice. It finally turns running totals into per-bar volume in
     * bars[j][3]. Example: running totals 100, 0, 130 become 100, 100, 130 and give per-bar
     * volumes 0 and 30 for slots 1 and 2; slot 0 keeps its running total.
     */
    private void fillGaps() {
        int j;
        // The try wraps the whole loop, so the first exception, such as reading a null neighbour
        // row, ends the pass rather than skipping one slot.
        try {
            for (j = 1; j < bars.length; j++) {
                if (bars[j] != null) {
                    if (bars[j][1] == 0) {
                        bars[j][1] = bars[j - 1][1];
                    }
                    if (bars[j][2] == 0) {
                        bars[j][2] = bars[j - 1][2];
                    }
                    if(volumes[j] == 0) {
                        volumes[j] = volumes[j - 1];
                    }
                }
            }
        } catch(Exception e) {
        }
        try {
            for (j = bars.length - 2; j >= 0; j--) {
                if (bars[j] != null) {
                    if (bars[j][1] == 0) {
                        bars[j][1] = bars[j + 1][1];
                    }
                    if (bars[j][2] == 0) {
                        bars[j][2] = bars[j + 1][2];
                    }
                    if(volumes[j] == 0) {
                        volumes[j] = volumes[j + 1];
                    }
                }
            }
        } catch(Exception e) {
        }
        // Reads bars[0] directly; loadData only calls this after at least one row is held.
        if (bars[0][1] == 0) {
            bars[0][1] = basePrice;
            bars[0][2] = basePrice;
        }

        // Here the try sits inside the loop, so null slots past barCount are skipped one at a time
        // while the filled slots are still processed.
        for (j = bars.length - 1; j > 0; j--) {
            try {
                if (bars[j][1] == 0) {
                    bars[j][1] = basePrice;
                }
                if (bars[j][2] == 0) {
                    bars[j][2] = basePrice;
                }
                // Running total of slot j minus that of slot j-1. Because volumes is differenced
                // rather than bars[j][3], calling this after every batch gives the same result for
                // unchanged slots.
                bars[j][3] = volumes[j] - volumes[j - 1];
            } catch(Exception e) {
            }
        }
        j = bars[0][3];
        bars[0][3] = j;
    }

    /**
     * Clears the control, draws the grid and returns early when no bars are held. drawScale must
     * run before drawCandles, which maps through the range and maxVolume it has just set.
     */
    public final void draw(Graphics g) {
        g.setFont(AppState.font);

        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        switch(viewMode) {
            default:
                break;

            case 0:
            case 2:
                //画网格
                drawGrid(g);
                if (barCount == 0) {
                    return;
                }
                //画刻度（价格、成交量）
                drawScale(g);
                //画现价线、均价线和成交量柱
                drawCandles(g);
                //画现价、涨幅
                drawHeader(g);
                //画子图坐标轴刻度（left）
                drawMarkers(g);
                //画竖线
                drawCursor(g);

                // Fills the info rows from the selected bar. The box is 9 characters wide and sits
                // at the left when the cursor is in the right half, otherwise at the right.
                // Example: chartWidth 240, 241 slots, selectedIndex 200 give 240*200/241 = 199,
                // plus 1 is 200 > 120, so the box sits at chartLeft.
                Graphics g1 = g;
                CandleChart v = this;
                if(v.selectedIndex != -1){
                    v.columnValues[0] = Log.formatTime(v.bars[v.selectedIndex][0]);

                    v.columnValues[1] = Log.formatPrice(v.bars[v.selectedIndex][1], v.decimals);
                    v.columnValues[2] = Log.formatPercent(v.bars[v.selectedIndex][1], v.basePrice);
                    v.columnValues[3] = Log.formatPrice(v.bars[v.selectedIndex][2], v.decimals);
                    v.columnValues[4] = String.valueOf(v.bars[v.selectedIndex][3]);
                    v.columnColors[0]=16777215;
                    v.columnColors[1] = Log.compareColor(v.bars[v.selectedIndex][1], v.basePrice);
                    v.columnColors[2] = v.columnColors[1];
                    v.columnColors[3] = Log.compareColor(v.bars[v.selectedIndex][2], v.basePrice);
                    v.columnColors[4] = 16776960;
                    // Row 5 exists only in the six-entry arrays from setFieldSet.
                    if (v.fieldCount == 1) {
                        v.columnValues[5] = String.valueOf(v.bars[v.selectedIndex][4]);
                        v.columnColors[5] = 16776960;
                    }
                    int j = v.chartWidth;
                    int k = (j *v.selectedIndex) / v.bars.length;
                    k++;
                    int l = (k > v.chartWidth / 2) ? v.chartLeft : v.width-Log.charWidth*9;
                    int i1 = v.y + v.topOffset;
                    // Each row takes a title line and a value line plus 2 pixels, and 4 more
                    // pixels pad the box.
                    int j1 = (AppState.fontHeight
                            + Log.charHeight
                            + 2) * v.columnTitles.length + 4;
                    g1.setColor(4210752);
                    g1.fillRect(l, i1, Log.charWidth*9, j1 + 1);
                    g1.setColor(10526880);
                    g1.drawRect(l, i1 - 1, Log.charWidth*9 - 1, j1 + 2);
                    i1 += 2;
                    for(int k1 = 0; k1 < v.columnTitles.length; k1++) {
                        g1.setColor(16777215);
                        g1.drawString(v.columnTitles[k1], l + 2, i1, 20);
                        int l1 = i1 + AppState.fontHeight;
                        g1.setColor(v.columnColors[k1]);
                        Log.drawString(g1, v.columnValues[k1], Log.charWidth*9 - 3 + l, l1, 24);
                        i1 = l1 + (Log.charHeight
                                + 2);
                    }

                }
                break;

            case 1:
            case 3:
                //画网格
                drawGrid(g);
                //数据为空直接退出
                if (barCount == 0) {
                    return;
                }
                //数据超过半屏时刻度改为靠左显示
                if (bars[121] != null) {
                    rightAligned = false;
                }

                //画刻度（价格、成交量）
                drawScale(g);
                //画现价线、均价线和成交量柱
                drawCandles(g);
                //画现价、涨幅
                drawHeader(g);
                //画子图坐标轴刻度（left）
                drawMarkers(g);
                //画竖线
                drawCursor(g);

                Graphics g2 = g;
                CandleChart v1 = this;
                if(v1.selectedIndex != -1){
                    v1.columnValues[0] = Log.formatTime(v1.bars[v1.selectedIndex][0]);
                    v1.columnValues[1] = Log.formatPrice(v1.bars[v1.selectedIndex][1], v1.decimals);
                    v1.columnValues[2] = Log.formatPercent(v1.bars[v1.selectedIndex][1], v1.basePrice);
                    v1.columnValues[3] = Log.formatPrice(v1.bars[v1.selectedIndex][2], v1.decimals);
                    v1.columnValues[4] = String.valueOf(v1.bars[v1.selectedIndex][3]);
                    v1.columnColors[0]=16777215;
                    v1.columnColors[1] = Log.compareColor(v1.bars[v1.selectedIndex][1], v1.basePrice);
                    v1.columnColors[2] = v1.columnColors[1];
                    v1.columnColors[3] = Log.compareColor(v1.bars[v1.selectedIndex][2], v1.basePrice);
                    v1.columnColors[4] = 16776960;
                    if (v1.fieldCount == 1) {
                        v1.columnValues[5] = String.valueOf(v1.bars[v1.selectedIndex][4]);
                        v1.columnColors[5] = 16776960;
                    }
                    int k2 = v1.chartWidth;
                    int l2 = (k2 *v1.selectedIndex) / v1.bars.length;
                    l2++;
                    int i3 = (l2 > v1.chartWidth / 2) ? v1.chartLeft : v1.width-Log.charWidth*9;
                    // Unlike in modes 0 and 2, this box starts 25 pixels below topOffset without
                    // adding y.
                    int j3 = v1.topOffset + 25;
                    int k3 = (AppState.fontHeight
                            + Log.charHeight
                            + 2) * v1.columnTitles.length + 4;
                    g2.setColor(4210752);
                    g2.fillRect(i3 + 1, j3, Log.charWidth*9 - 2, k3 + 1);
                    g2.setColor(10526880);
                    g2.drawRect(i3, j3 - 1, Log.charWidth*9 - 1, k3 + 2);
                    j3 += 2;
                    for(int l3 = 0; l3 < v1.columnTitles.length; l3++) {
                        g2.setColor(16777215);
                        g2.drawString(v1.columnTitles[l3], i3 + 2, j3, 20);
                        int i4 = j3 + AppState.fontHeight;
                        g2.setColor(v1.columnColors[l3]);
                        Log.drawString(g2, v1.columnValues[l3], Log.charWidth*9 - 3 + i3, i4, 24);
                        j3 = i4 + (Log.charHeight
                                + 2);
                    }

                }
                break;

        }
        // Button images drawn below volumeTop at the chart's centre, where layout3 places
        // arrowButtons. Their offsets double when AppState.running is true, as the hit areas do.
        if(AppState.zoom == 1) {
            Graphics g4 = g;
            CandleChart v3 = this;
            int l4 = 20;
            int i5 = 12;
            if (AppState.running == true) {
                l4 = 40;
                i5 = 24;
            }
            g4.drawImage(AppState.buttonImages[0], (v3.x + v3.chartLeft) + (v3.chartWidth / 2) - l4, v3.volumeTop + i5, 20);
            g4.drawImage(AppState.buttonImages[1], (v3.x + v3.chartLeft) + (v3.chartWidth / 2), v3.volumeTop + i5, 20);
        }
    }

    /**
     * Frames the body and the price-plus-volume block, separates price from volume and draws the
     * axis line at chartLeft. Dotted guides, one dot every 3 pixels, mark the quarter, half and
     * three-quarter price levels, the middle of the volume area and of the sub-panel, plus a
     * vertical centre line.
     */
    private void drawGrid(Graphics g) {
        g.setColor(12582912);
        g.drawRect(x + 1, y + topOffset - 1, width - 1, height - topOffset);

        g.drawRect(x + 1, y + topOffset - 1, width - 1, priceHeight + 2 + volumeHeight);

        g.drawLine(x + 1, y + volumeTop - 1, x + width, y + volumeTop - 1);

        g.drawLine(x + chartLeft - 1, y + topOffset, x + chartLeft - 1, y + volumeTop + volumeHeight);

        g.drawLine(x + chartLeft, y + topOffset + priceHeight / 2, x + width - 1, y + topOffset + priceHeight / 2);

        // In modes 2 and 3 the axis line continues down through the sub-panel.
        if(viewMode == 3) {
            g.drawLine(x + chartLeft - 1, y + topOffset, x + chartLeft - 1, y + volumeTop + volumeHeight + subHeight + AppState.pageCols);
        }  else if(viewMode == 2) {
            g.drawLine(x + chartLeft - 1, y + topOffset, x + chartLeft - 1, y + volumeTop + volumeHeight + subHeight + AppState.pageCols);
        }

        g.setColor(10485760);
        int ai[] = {
                y + topOffset + priceHeight / 4, y + topOffset + priceHeight / 2, y + topOffset + (priceHeight * 3) / 4,
                y + volumeTop + volumeHeight / 2, subTop+(subHeight-AppState.pageCols)/2
        };

        for(int i = 0; i < ai.length; i++) {
            int k = ai[i];
            for(int i1 = (x + chartLeft) + 1; i1 < (width - 1); i1 += 3) {
                g.drawLine(i1, k, i1, k);
            }
        }

        int j = x + chartLeft + chartWidth / 2;
        for(int l = (y + topOffset) + 1; l <= y + topOffset + priceHeight + subHeight; l += 3){
            g.drawLine(j, l, j, l);
        }
        for(int l = (y + volumeTop) + 1; l <= y + volumeTop + volumeHeight + subHeight + AppState.pageCols; l += 3){
            g.drawLine(j, l, j, l);
        }
    }

    /**
     * Uses the same slot-to-x mapping as drawCandles, so the line sits on the selected point and
     * spans the price, volume and sub-panel heights.
     */
    private void drawCursor(Graphics g) {
        if(selectedIndex != -1) {
            int i = (chartLeft + (chartWidth * selectedIndex) / bars.length);
            g.setColor(10526880);
            g.drawLine(x + i, y + topOffset, x + i, y + volumeTop + volumeHeight - 1 + subHeight + AppState.pageCols);
        }
    }

    /**
     * Finds the value range and the largest volume over the held bars and widens the range around
     * basePrice. It then labels five price ticks and two volume ticks.
     */
    private void drawScale(Graphics g) {
        if (chartMode == 0) {
            maxValue = 0x80000000;
            minValue = 0x7fffffff;
        }
        maxVolume = 0x80000000;
        for(int i = 0; i < barCount; i++) {
            if (chartMode == 0) {
                if (bars[i][1] > maxValue) {
                    maxValue = bars[i][1];
                }
                if (bars[i][1] < minValue) {
                    minValue = bars[i][1];
                }
                if (bars[i][2] > maxValue) {
                    maxValue = bars[i][2];
                }
                if (bars[i][2] < minValue) {
                    minValue = bars[i][2];
                }
            }
            if(bars[i][3] > maxVolume) {
                maxVolume = bars[i][3];
            }
        }

        // k is the larger distance from basePrice. With chartMode 0 the range becomes a whole
        // percentage around basePrice: base 1000 with prices 980 to 1030 gives k 30 and pct = 1 +
        // 3000/1000 = 4, so the range is 960 to 1040.
        int k = Math.max(Math.abs(maxValue - basePrice), Math.abs(minValue - basePrice));
        if (chartMode == 0 && basePrice != 0) {
            int pct = 1 + ((100 * k) / basePrice);
            maxValue = (basePrice * (100 + pct)) / 100;
            minValue = (basePrice * (100 - pct)) / 100;
        } else {
            // Otherwise the range is basePrice plus or minus k, with k at least 2. The result is
            // written back, so when chartMode is not 0 the next draw starts from an already
            // symmetric range and keeps it.
            k = k>=2?k:2;
            maxValue = basePrice + k;
            minValue = basePrice - k;
        }
        // A floor of 2 keeps the volume divisor in drawCandles non-zero.
        maxVolume = maxVolume >= 2?maxVolume:2;
        int u = maxValue;
        int v = minValue;
        byte dec = decimals;
        int step = 1;

        byte digits = dec;
        int lo = v;
        int hi = u;
        Graphics g1 = g;
        CandleChart chart = this;
        // Ticks step from hi down to lo in quarters, for example 1040, 1020, 1000, 980, 960;
        // negative values are not labelled.
        for(int tick = 0; tick < 5; tick++) {
            int tickValue;
            if((tickValue = hi - (((hi - lo) * tick) / 4)) >= 0) {
                // Tick rows spread over priceHeight minus one text line and 4 pixels, which keeps
                // the lowest label inside the price area.
                int tickY = 2 + chart.topOffset + (((chart.priceHeight - Log.charHeight) - 4) * tick) / 4;
                String label = null;
                label = Log.formatPrice(tickValue, digits);

                // When AppState.hitX is 0, the compact axis format replaces the full price.
                if(AppState.hitX == 0){
                    label = Log.formatAxisCompact(tickValue, digits);
                }

                // The upper two ticks, the middle tick and the lower two ticks each get their own
                // colour.
                g1.setColor(tick < 2 ? 16711680 : tick == 2 ? 16777215 : 65280);
                if(chart.viewMode == 0 || chart.viewMode == 2) {
                    Log.drawString(g1, label, chart.x + chart.chartLeft - 3, chart.y + tickY, 24);
                } else
                if((chart.viewMode == 1 || chart.viewMode == 3)) {
                    if (chart.rightAligned) {
                        Log.drawString(g1, label, (chart.x + chart.chartLeft) + chart.chartWidth - 3, chart.y + tickY, 24);
                    } else {
                        Log.drawString(g1, label, chart.x + chart.chartLeft + 2, chart.y + tickY, 20);
                    }
                }
            }
        }
        int maxVol = maxVolume;
        int volColor = 16776960;
        int volTop = maxVol;
        Graphics g2 = g;
        CandleChart chart2 = this;
        g2.setColor(volColor);
        // Two volume labels: maxVolume at the top of the volume area and half of it at the middle.
        for(int tick = 0; tick < 2; tick++) {
            int tickY = 2 + chart2.volumeTop + ((chart2.volumeHeight - Log.charHeight) * tick) / 2;
            int tickVol;
            String label = String.valueOf(tickVol = (volTop * (2 - tick)) / 2);
            if(chart2.viewMode == 0 || chart2.viewMode == 2) {
                Log.drawString(g2, label, chart2.x + chart2.chartLeft - 3, chart2.y + tickY, 24);
            } else
            if((chart2.viewMode == 1 || chart2.viewMode == 3)) {
                if (chart2.rightAligned) {
                    Log.drawString(g2, label, (chart2.x + chart2.chartLeft) + chart2.chartWidth - 3, chart2.y + tickY, 24);
                } else {
                    Log.drawString(g2, label, chart2.x + chart2.chartLeft + 2, chart2.y + tickY, 20);
                }
            }
        }
    }

    /**
     * Walks the held bars left to right. Each point is joined to the previous one by a line for
     * [2] and a line for [1], and a volume column rises from the bottom of the volume area. The
     * first segment starts and ends at bar 0.
     */
    private void drawCandles(Graphics g) {
        int prevX = chartLeft;
        int prevHigh = toPixelY(bars[0][1] - minValue, maxValue - minValue);
        int prevLow = toPixelY(bars[0][2] - minValue, maxValue - minValue);
        int k;

        if(viewMode == 3 || viewMode == 2) {
            k = detailMode;
        }

        int l;
        for(int j = 0; j < barCount; j++) {

            // Slot j maps to chartLeft + chartWidth*j/capacity, so a full table spans the width
            // and fewer bars fill only the left part. Example: chartWidth 240, 241 slots and j 120
            // give 119.
            int barX = chartLeft + (chartWidth * j) / bars.length;
            int h1 = toPixelY(bars[j][1] - minValue, maxValue - minValue);
            int lowY = toPixelY(bars[j][2] - minValue, maxValue - minValue);
            int val3 = bars[j][3];
            int vmax = maxVolume;
            l = val3;
            // Column top: a volume equal to maxVolume reaches the top row of the volume area, and
            // 0 stays on its bottom row.
            int z = volumeTop + volumeHeight - 1 - (l * (volumeHeight - 1)) / vmax;
            // At the bar with selectedBarId, a small dotted square marker is drawn three quarters
            // down the price label span, kept 10 pixels inside the right edge, and crosshairArea
            // is centred on it for taps.
            if(selectedBarId == bars[j][0]) {
                int x3 = x + barX;
                Graphics g1 = g;
                CandleChart v = this;
                if(v.hasSelection) {
                    g1.setColor(16777215);
                    int y3 = v.topOffset - 4 + ((3 * (v.priceHeight - Log.charHeight - 4)) / 4);
                    if(x3 + 10 > v.width) {
                        x3 = (v.x + v.width) - 10;
                    }
                    v.crosshairArea = new Rect(x3 - 15, y3 - 15, 30, 30);
                    g1.drawLine(x3 + 1, y3 + 1, x3 + 1, y3 + 1);
                    g1.drawLine(x3 + 5, y3 + 1, x3 + 5, y3 + 1);
                    g1.drawLine(x3 + 9, y3 + 1, x3 + 9, y3 + 1);
                    g1.drawLine(x3 + 1, y3 + 5, x3 + 1, y3 + 5);
                    g1.drawLine(x3 + 9, y3 + 5, x3 + 9, y3 + 5);
                    g1.drawLine(x3 + 1, y3 + 9, x3 + 1, y3 + 9);
                    g1.drawLine(x3 + 5, y3 + 9, x3 + 5, y3 + 9);
                    g1.drawLine(x3 + 9, y3 + 9, x3 + 9, y3 + 9);
                    g1.drawRect(x3 + 2, y3 + 2, 6, 6);
                    g1.drawRect(x3 + 3, y3 + 3, 4, 4);
                }
            }
            g.setColor(12632064);
            g.drawLine(x + prevX, y + prevLow, x + barX, y + lowY);
            g.setColor(16777215);
            g.drawLine(x + prevX, y + prevHigh, x + barX, y + h1);
            g.setColor(16776960);
            g.drawLine(x + barX, y + z, x + barX, (y + volumeTop + volumeHeight) - 1);
            if(viewMode == 3 || viewMode == 2) {
                int mode = detailMode;
            }
            prevX = barX;
            prevHigh = h1;
            prevLow = lowY;
        }

    }

    /**
     * Shows the last bar's [1] value and its percentage against basePrice, coloured by that
     * comparison, with closePrice at the right. The clip is narrowed to the header band and then
     * reset to the control bounds.
     */
    private void drawHeader(Graphics g) {
        int i = bars[barCount - 1][1];
        g.setColor(Log.compareColor(i, basePrice));
        g.setClip(x, y, AppState.screenWidth, topOffset - 3);
        Log.drawString(g, Log.formatPrice(i, decimals), x + 2, (y + topOffset) - 3, 36);
        Log.drawString(g, Log.formatPercent(i, basePrice), x + 2 + AppState.screenWidth / 3, (y + topOffset) - 3, 36);
        g.setColor(16776960);
        Log.drawString(g, Log.formatAmount(closePrice), ((x + AppState.screenWidth) - 2), (y + topOffset) - 3, 40);
        g.setClip(x, y, width, height);
    }

    /**
     * Acts only in modes 2 and 3. It draws the sub-panel's top and bottom axis labels, then labels
     * chosen by detailMode through Log.drawLabel along the top of the sub-panel.
     */
    private void drawMarkers(Graphics g) {
        if(viewMode == 3 || viewMode == 2) {
            Graphics g1 = g;
            CandleChart v = this;
            g1.setColor(16711680);
            String s1 = "";
            String s2 = "";
            switch(v.detailMode) {
                default: break;

                case 0:
                    s1 = Log.formatPrice(0, 3);
                    s2 = Log.formatPrice(0, 3);
                    break;

                case 1:
                    s1 = String.valueOf(0);
                    s2 = String.valueOf(0);
                    break;

                case 2:
                    s1 = String.valueOf(0);
                    s2 = String.valueOf(0);
                    break;
            }

            // Within this block the condition holds only in mode 2, the mode with a left margin,
            // so axis labels appear there alone.
            if(v.viewMode == 0 || v.viewMode == 2) {
                Log.drawString(g1, s1, v.x + v.chartLeft - 3, (v.subTop + 2) - AppState.pageCols, 24);
                Log.drawString(g1, s2, v.x + v.chartLeft - 3, (v.subTop + v.subHeight)-2, 40);
            } else
            if(v.viewMode == 1);

            switch(detailMode) {
                default: break;

                case 0:
                    // Labels are spaced 13 pixels apart when AppState.running is true and 7
                    // otherwise.
                    if(AppState.running == true) {
                        Log.drawLabel(g, (x + chartLeft), subTop + 1 - AppState.pageCols, 4, 4, 1);
                        Log.drawLabel(g, (x + chartLeft) + 13, subTop + 1 - AppState.pageCols, 4, 5, 1);
                        Log.drawLabel(g, (x + chartLeft) + 26, subTop + 1 - AppState.pageCols, 4, 6, 1);
                    } else {
                        Log.drawLabel(g, (x + chartLeft), subTop + 1 - AppState.pageCols, 4, 4, 1);
                        Log.drawLabel(g, (x + chartLeft) + 7, subTop + 1 - AppState.pageCols, 4, 5, 1);
                        Log.drawLabel(g, (x + chartLeft) + 14, subTop + 1 - AppState.pageCols, 4, 6, 1);
                    }

                    // The centre label is left out in mode 3 when AppState.running is true.
                    if((AppState.running == false) || viewMode != 3) {
                        Log.drawLabel(g, (x + chartLeft) + (chartWidth / 2), subTop + 1 - AppState.pageCols, 4, 13, 2);
                    }
                    break;

                case 1:
                    Log.drawLabel(g, (x + chartLeft), subTop + 1 - AppState.pageCols, 4, 1, 3);
                    break;

                case 2:
                    if((AppState.running == false) || viewMode != 3) {
                        Log.drawLabel(g, (x + chartLeft) + (chartWidth / 2), subTop + 1 - AppState.pageCols, 4, 7, 2);
                    }
                    Log.drawLabel(g, (x + chartLeft), subTop + 1 - AppState.pageCols, 4, 10, 2);
                    break;
            }
        }
    }

    /**
     * Maps an offset into the range onto a row of the price area: 0 gives the bottom row and
     * totalRange the top. Example: topOffset 20, priceHeight 183 and value 40 of 80 give 20+182-91
     * = 111. The result is relative to the control, so callers add y.
     */
    private int toPixelY(int value, int totalRange) {
        return topOffset + priceHeight - 1 - (value * (priceHeight - 1)) / totalRange;
    }

    /**
     * Out-of-range indexes wrap. Below -1 goes to the last bar, and barCount or more goes to -1,
     * which hides the cursor. Stepping right from the last bar clears the cursor, and stepping
     * left from -1 returns to the last bar. Does nothing while no bars are held.
     */
    public final void select(int index) {
        if(barCount == 0) {
            return;
        }
        if(index < -1) {
            index = barCount - 1;
        } else if(index >= barCount) {
            index = -1;
        }
        selectedIndex = index;
    }

    /** Bars held; the next 2942 request asks for the points from there on. */
    public final int getPointCount() {
        return barCount;
    }

    public final int getPeriod() {
        return period;
    }

    /**
     * Returns [2] of the newest bar, or 0 when no bars are held, because index -1 throws and the
     * exception is caught.
     */
    public final int getLastHigh() {
        int i;
        try {
            i = bars[barCount - 1][2];
        } catch(Exception e) {
            return 0;
        }
        return i;
    }

    /**
     * Index 2 steps the cursor back and index 3 steps it forward, each followed by a redraw
     * request through the listener's view; index 2 wins if both are set.
     */
    public final void handleKeys(boolean keys[]) {
        if(keys[2]) {
            select(selectedIndex - 1);
            listener.getView().requestRedraw();
        } else
        if(keys[3]) {
            select(selectedIndex + 1);
            listener.getView().requestRedraw();
        }
    }

    /**
     * Codes 2 and 3 move the cursor four slots, with select's wrapping; no redraw is requested
     * here.
     */
    public final void onScroll(int deltaY) {
        if(deltaY == 2) {
            select(selectedIndex - 4);
        } else
        if(deltaY == 3) {
            select(selectedIndex + 4);
        }
    }

    /**
     * A second tap inside chartArea within 400 ms sends repeatBase+6. Otherwise the tap time is
     * recorded and the first match wins: the marker, only while hasSelection, sends +9, the arrow
     * areas send +2 and +3, the chart moves the cursor, and anywhere else clears it.
     */
    public final void pointerReleased(int px, int py) {
        if(chartArea.contains(px, py) && System.currentTimeMillis() - lastTapTime < 400L) {
            // lastTapTime is left alone here, so timing stays measured from the earlier tap.
            notifyAction(repeatBase + 6);
        } else {
            lastTapTime = System.currentTimeMillis();
            if(crosshairArea != null && crosshairArea.contains(px, py) && hasSelection) {
                notifyAction(repeatBase + 9);
            } else if(arrowButtons[0].contains(px, py)) {
                notifyAction(repeatBase + 2);
            } else if(arrowButtons[1].contains(px, py)) {
                notifyAction(repeatBase + 3);
            } else if(chartArea.contains(px, py)) {
                // Inverse of the slot-to-x mapping in drawCandles: with chartWidth 240 and 241
                // slots, an offset of 119 gives 120*241/240 = 120. Slots at or beyond barCount
                // become -1 through select.
                select(((px - x - chartLeft + 1) * bars.length) / chartWidth);
            } else {
                select(-1);
            }
        }
    }

    /**
     * Dragging over the chart moves the cursor in the same way, except over the marker area.
     */
    public final void pointerDragged(int px, int py) {
        if((crosshairArea == null || !crosshairArea.contains(px, py)) && chartArea.contains(px, py)) {
            select(((px - x - chartLeft + 1) * bars.length) / chartWidth);
        }
    }

    /**
     * Empty: layout3 already recomputes the metrics on construction, reposition and setMode.
     */
    public final void layout() {
    }
}
