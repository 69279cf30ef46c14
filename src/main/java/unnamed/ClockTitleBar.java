/*
 * Draws a one-row title bar: a tiled background image, an optional arrow icon, a label on the left
 * and, at the right edge, the current time shifted by AppState.sortMode minutes. Each draw call
 * reads the clock again and sets AppState.showChart from the shifted time, so that flag changes
 * only when this bar is drawn. The two constructors differ only in whether the arrow is shown.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class ClockTitleBar extends Control
{
	private String label;		//标题栏文本
	private Calendar calendar;
	private String timeText="";	//时间文本
	private int textOffsetX;	//文本X偏移距离
	private int iconY;			//图标 Y坐标
	private boolean showIcon = true;
	
	public ClockTitleBar(Rect newBounds, String text)
	{
		super(newBounds);
		this.label = text;
		int row = AppState.row;
		// The label starts 8 pixels past the arrow's width, and the arrow is drawn at x + 5, which
		// leaves a 3-pixel gap between them.
		textOffsetX = AppState.arrowImage.getWidth() + 8;
		iconY = (height-AppState.arrowImage.getHeight())/2;

		calendar = Calendar.getInstance();
	}	
	
	public ClockTitleBar(Rect newBounds, String text, boolean p)
	{
		super(newBounds);
		this.label = text;
		showIcon = false;
		int row = AppState.row;
		textOffsetX = AppState.arrowImage.getWidth() + 8;
		iconY = (height-AppState.arrowImage.getHeight())/2;
		
		calendar = Calendar.getInstance();
	}	
	public void layout()
	{
	}
	public void setLabel(String text)
	{
		label = text;
	}
	public String getLabel()
	{
		return label;
	}
	public void draw(Graphics g)
	{
		g.setFont(AppState.font);
		g.setClip(x, y, width, height);
		for(int x2 = 0; x2 < AppState.screenWidth; x2 += AppState.bgImage.getWidth())
		{
			//绘制标题栏背景
			g.drawImage(AppState.bgImage, 
					x + x2, 
					y, 
					Graphics.TOP | Graphics.LEFT);
		}
		//绘制箭头图片
		if(showIcon)
		g.drawImage(AppState.arrowImage, 
				x + 5, 
				y + iconY, 
				Graphics.TOP | Graphics.LEFT);			
		//绘制标题栏文本
		if(label != null)
		{
			g.setColor(0);
			// Narrows the clip by six digit widths so that a long label cannot run into the HH:MM
			// text at the right edge.
			g.setClip(x, y, width - AppState.digitWidth*6, height);
			
			if(showIcon)
			g.drawString(label, x + textOffsetX, y + (height - AppState.fontHeight) / 2, 
					Graphics.TOP | Graphics.LEFT);
			else
			g.drawString(label, x + 3, y + (height - AppState.fontHeight) / 2, 
						Graphics.TOP | Graphics.LEFT);
		}
		calendar=Calendar.getInstance();
		//显示时间，加上以分钟计的偏移
		int minutes=calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE)+AppState.sortMode;
		// Example: at 23:50 with an offset of 20, minutes is 1430 + 20 = 1450, which gives hour 24
		// and minute 10; the check below wraps this to 00:10.
		int hour= minutes/60;
		int minute= minutes%60;
		if(hour>=24)
			hour-=24;
		if(minute>=60)
			minute-=60;
		String hourString= Integer.toString(hour);
		if(hourString.length()<2)
			hourString="0"+hourString;
		String minuteString= Integer.toString(minute);
		if(minuteString.length()<2)
			minuteString="0"+minuteString;
		int time=60*hour+minute;
		// Only times strictly inside 09:00–11:40 or 12:50–15:30 turn showChart on. 09:00 gives
		// 540, which fails the first test, while 09:01 passes it.
		if((time>9*60&&time<11*60+40)||(time>12*60+50&&time<15*60+30)){
			AppState.showChart=true;
		}else{
			AppState.showChart=false;
		}
		timeText=hourString+":"+minuteString;
		g.setColor(0);
		g.setClip(x, y, width, height);
		g.drawString(timeText, x + width-5, y + (height - AppState.fontHeight) / 2, 
				Graphics.TOP | Graphics.RIGHT); 
		// When zoom is 1, the down icon sits seven digit widths plus 10 pixels left of the right
		// edge, just before the time.
		if(AppState.zoom==1)
			g.drawImage(AppState.downImage, x + width-10-AppState.digitWidth*7, y + (height-AppState.downImage.getHeight()) / 2, 
					Graphics.TOP | Graphics.LEFT);
		//恢复全屏绘制区域
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
	}
}
