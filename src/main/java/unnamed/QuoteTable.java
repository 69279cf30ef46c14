/*
 * Draws a black panel of labelled market figures in two columns, followed optionally by a
 * three-column list of time, price and volume rows. setMode must run before draw, because it
 * chooses between the 14-entry and 20-entry label sets and computes the row spacing that draw
 * uses. setValues and setRows supply the strings and per-cell colours, and handleKeys turns key
 * flags into listener commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuoteTable extends Control
{
	private String[] labels;
	private String[] values;
	private int[]    valueColors;
	private String[][] rows;
	private int[][]    rowColors;
	private String[] quoteLabels, fundLabels;
	private int mode;
	private int commandBase;
	private int rowGap;
	private int topOffset;
	
	public QuoteTable(Rect bounds, int mode)
	{
		super(bounds);
		
		labels = values = null;
		valueColors = null;
		rows = null;
		rowColors = null;
		
		quoteLabels = new String[]{"最新", "均价", "涨跌", "昨收", "涨幅", "今开", "震幅", "换手",
				"总手", "最高", "现手", "最低", "总额", "量比", "涨停", "跌停", "内盘", "外盘", "总市值", "流通"};
		fundLabels  = new String[]{"最新", "昨收", "涨跌", "开盘", "涨幅", "最高", "震幅",
				"最低", "量比", "上涨", "总手", "平盘", "总额", "下跌"};
		
		commandBase = 1000;
		
	}
	
	public final void setMode(int mode)
	{
		this.mode = mode;
		
		if (this.mode == 0)
		{
			labels = fundLabels;
		}
		else
		{
			labels = quoteLabels;
		}
		
		rowGap = topOffset = 0;
		
		// In mode 0 the label rows are spread evenly over the full height
		if (this.mode == 0)
		{
			// Spreads leftover height over the label rows. With height 200, fontHeight 16 and 7
			// rows, 88 pixels remain, so rowGap is 12 and topOffset is 88 % 7 = 4, halved to 2. In
			// the other mode both stay 0.
			rowGap = height - AppState.fontHeight * (labels.length / 2);
			
			rowGap = rowGap / (labels.length / 2);
			
			topOffset = (height - AppState.fontHeight * (labels.length / 2)) % (labels.length / 2);
			topOffset /= 2;
		}
	}
	
	public final void setValues(String values[], int colors[])
	{
		// values and colors must have at least as many entries as the current label set, because
		// draw indexes them by label position.
		this.values = values;
		this.valueColors = colors;
	}
	
	public final void setRows(String[][] rows, int colors[][])
	{
		this.rows = rows;
		this.rowColors = colors;
	}
	
	public final void draw(Graphics g)
	{
		g.setFont(AppState.font);
		
		g.setClip(x, y, width, height);
		
		g.setColor(0x000000);
		g.fillRect(x, y, width, height);
		
		int startY = y + topOffset;

		// Each row draws one pair of labels. The left value is right-aligned five pixels before
		// the middle and the right value ten pixels before the right edge.
		for (int i=0; i<labels.length / 2; ++i)
		{
			g.setColor(0xFFFFFF);
			
			g.drawString(labels[i << 1], x + 10, startY, Graphics.TOP | Graphics.LEFT);
			
			g.drawString(labels[(i << 1) + 1], x + width / 2, startY, Graphics.TOP | Graphics.LEFT);
			
			g.setColor(valueColors[i << 1]);
			
			g.drawString(values[i << 1], x - 5 + width / 2, startY, Graphics.TOP | Graphics.RIGHT);
			
			g.setColor(valueColors[(i << 1) + 1]);
			
			g.drawString(values[(i << 1) + 1], x - 10 + width, startY, Graphics.TOP | Graphics.RIGHT);
			
			startY += rowGap + AppState.fontHeight;
		}
		
		if (rows == null)
		{
			return;
		}
		
		g.setColor(0xFFFFFF);
		
		// The three columns are centred at width / 6, width / 2 and 5 * width / 6. With a width of
		// 240, that is 40, 120 and 200.
		g.drawString("时间", x + (width / 3) / 2,startY,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("价格", x + (width * 3) / 3 / 2, startY,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("成交量", x + (width * 5) / 3 / 2, startY,
				Graphics.TOP | Graphics.HCENTER);

		startY += rowGap + AppState.fontHeight;
		
		// Every row needs three strings and three colours.
		for (int i=0; i<rows.length; ++i)
		{
			g.setColor(rowColors[i][0]);
			
			g.drawString(rows[i][0], x + (width / 3) / 2, startY,
					Graphics.TOP | Graphics.HCENTER);
			
			g.setColor(rowColors[i][1]);

			g.drawString(rows[i][1], x + (width * 3) / 3 / 2, startY,
					Graphics.TOP | Graphics.HCENTER);
			
			g.setColor(rowColors[i][2]);
			
			g.drawString(rows[i][2], x + (width * 5) / 3 / 2, startY,
					Graphics.TOP | Graphics.HCENTER);
			
			startY += rowGap + AppState.fontHeight;
			
			// Stops once startY passes y + height + fontHeight; later rows are not drawn.
			if (startY > y + height + AppState.fontHeight)
			{
				break;
			}
		}
	}
	
	public final void handleKeys(boolean keys[])
	{
		// Flags 4, 5 and 6 all send commandBase + 6, and flag 1 sends commandBase + 3.
		if (keys[4] || keys[5] || keys[6])
		{
			notifyAction(commandBase + 6);
			listener.getView().resetKeys();
		}
		else if (keys[1])
		{
			notifyAction(commandBase + 3);
			listener.getView().resetKeys();
		}
	}

	public final void layout()
	{

	}
}
