/*
 * Scrollable block of wrapped text with an optional centred header and a page-based scroll bar.
 * layout3 wraps the text, counts visible and total lines, and builds the text area, the scroll-bar
 * area and the ScrollBar; the constructors and setContent call it, and draw uses what it leaves.
 * Keys 0 and 1 scroll by a page and step the scroll bar along with it, while keys 2 to 6 send
 * base+4 to base+8. Taps and drags are turned into those same key flags and passed to handleKeys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTextView extends Control
{
	private ScrollBar scrollBar = null;//滚动条
	private Rect scrollBarArea = null;//滚动条区域
	private Rect textArea = null;//文本内容区域

	private int textColor = 0xFFFFFF;//文本颜色
	private int titleColor = 0xFFFFFF;//标题颜色
	private String headerText = "";//标题文本
	private String contentText = "";//文本内容
	private int baseCommandId = 0;//按钮ID的基址
	private int lineCount = 0;//行数
	private Vector contentLines = null;
	private Vector headerLines = null;
	
	/**
	 * This value is read once when the class loads, so AppState.fontHeight must already be set by
	 * then; later changes do not reach it.
	 */
	private static int lineHeight = AppState.fontHeight + 2;//行高
	private int visibleLines = 0;//可见行数
	/**
	 * Measured in lines, not pixels; draw multiplies it by lineHeight.
	 */
	private int scrollOffset = 0;//滚动偏移量
	private int maxScrollOffset = 0;//最大滚动偏移量
	private int scrollBarWidth = 4;//滚动条宽
	private int textAlign=Graphics.LEFT;//文本对齐方式
	
	/**
	 * 构造可滚动文本视图组件
	 * @param newCommandId 命令ID起始值
	 * @param newContentText 文本内容
	 * @param newBounds 组件区域
	 */
	public ScrollableTextView(int newCommandId, String newContentText, Rect newBounds)
	{
		super(newBounds);
		// Shifts the view 2 pixels right before layout3 builds its areas from x.
		x+=2;
		contentText = newContentText;
		baseCommandId = newCommandId;
		layout3();
	}
	
	//命令ID起始值固定为1000
	public ScrollableTextView(int newCommandId, 
            String newContentText, 
            Rect newBounds,
            boolean useDefaultId)
	{
		super(newBounds);
		contentText = newContentText;
		baseCommandId = 1000;
		layout3();
	}
	
	private void layout3()
	{
		lineCount = 0;
		visibleLines = 0;
		scrollOffset = 0;
		maxScrollOffset = 0;
		contentLines = Log.wrapText(contentText, width - 5, AppState.font);
		headerLines = Log.wrapText(headerText, width, AppState.font);
		//计算可见行数
		visibleLines = height / lineHeight;
		// Header lines are counted only when headerText is non-empty.
		lineCount = headerText.equals("")? contentLines.size():headerLines.size() + contentLines.size();//无标题
		//最大偏移行数
		maxScrollOffset = (lineCount - visibleLines) > 0? (lineCount - visibleLines):0;
		//设置文本区域
		textArea = new Rect(x, y, width - 18, height);
		//设置滚动条区域
		scrollBarArea = new Rect(x + width - scrollBarWidth - 3, y + 2, scrollBarWidth, height - 7);
		//页面数
		int pageCount = lineCount / visibleLines;
		if(lineCount % visibleLines > 0)//如果最后一页行数不为整数，则页面数加1
		{
			pageCount++;
		}
		
		// Passes at least one page, so even empty text builds a ScrollBar with one page.
		scrollBar = new ScrollBar(scrollBarArea, Math.max(pageCount, 1));
	}
	
	public void layout()
	{
		// draw reads both vectors, so setContent, which rewraps them through layout3, has to run
		// after this call and before the next draw.
		contentLines = null;
		headerLines = null;
		scrollBar.layout();
	}
	
	public void draw(Graphics g)
	{
		g.setFont(AppState.font);
		//设置绘制屏幕最大区域
		g.setClip(x, y, width , visibleLines * lineHeight);
		// There are three modes. With a header, the background is filled black and the header is
		// centred above a separator line. With BASELINE alignment, the text is centred with no
		// background fill. Otherwise the background is filled and the text is left-aligned or
		// centred.
		if(!headerText.equals(""))//有标题栏
		{
			g.setClip(x, y, width , height);
			g.setColor(0);//背景色
			g.fillRect(x, y, width, height);
			//标题
			for(int i = 0; i < headerLines.size(); i++)
			{
				g.setColor(titleColor);
				g.drawString((String)headerLines.elementAt(i),
						(x+x+width)/2,
						i * lineHeight + y,
						Graphics.TOP | Graphics.HCENTER);
				g.drawLine(
					x,
					headerLines.size() * lineHeight + y, 
					x + width-12, 
					headerLines.size() * lineHeight + y);
			}
			for(int i = scrollOffset; i < contentLines.size(); i++)
			{
				g.setColor(textColor);
				if(textAlign== Graphics.LEFT)//左对齐
				{
					g.drawString((String)contentLines.elementAt(i),
						x, 
						headerLines.size() * lineHeight + i * lineHeight + 2 - scrollOffset * lineHeight + y,
						Graphics.TOP | Graphics.LEFT);
				}
				else if(textAlign==Graphics.HCENTER)//水平居中
				{
					g.drawString((String)contentLines.elementAt(i),
							x + width / 2, 
							headerLines.size()* lineHeight + i * lineHeight + 2 - scrollOffset * lineHeight + y,
							Graphics.TOP | Graphics.HCENTER);
				}
				// The loop stops after index visibleLines - headerLines + scrollOffset, so one
				// more line is drawn than fits below the header, and the clip cuts it off.
				if(i == visibleLines - headerLines.size() + scrollOffset)
				{
					break;
				}
			}
		}
		else if(textAlign==Graphics.BASELINE)//居中显示，不绘制背景
		{
			for(int i = scrollOffset; i < contentLines.size(); i++)
			{
				g.setColor(textColor);
				// Each line sits at y + 2 + (i - scrollOffset) × lineHeight, so the first visible
				// line is always 2 pixels below the top.
				g.drawString((String)contentLines.elementAt(i),
						x + width/2, 
						i * lineHeight + 2 - scrollOffset * lineHeight + y,
						Graphics.TOP | Graphics.HCENTER);
				
				if(i == visibleLines + scrollOffset)
				{
					break;
				}
			}
		}
		else
		{
			g.setClip(x, y, width, height);
			g.setColor(0);//背景色
			g.fillRect(x, y, width, height);
			for(int i = scrollOffset; i < contentLines.size(); i++)
			{
				g.setColor(textColor);
				if(textAlign==Graphics.LEFT)
				{
					g.drawString((String)contentLines.elementAt(i),
						x, 
						i * lineHeight + 2 - scrollOffset * lineHeight + y,
						Graphics.TOP | Graphics.LEFT);
				}
				else if(textAlign==Graphics.HCENTER)
				{
					g.drawString((String)contentLines.elementAt(i),
							x + width / 2, 
							i * lineHeight + 2 - scrollOffset * lineHeight + y,
							Graphics.TOP | Graphics.HCENTER);
				}
				if(i == visibleLines + scrollOffset)
				{
					break;
				}
			}
		}
		// The scroll bar appears only when the text has more lines than are visible.
		if(lineCount > visibleLines)//总行数大于可见行数时,显示滚动条
		{
			scrollBar.draw(g);
		}
		g.setColor(0);
	}
	//设置文本内容
	public void setContent(String helpText)
	{
		contentText = helpText;
		layout3();
	}
	public void setTextAlign(int align)
	{
		this.textAlign=align;
	}
	public void handleKeys(boolean[] keys)
	{
		// The scroll bar steps on every press, even when the offset is already at its limit and
		// does not change.
		if(keys[0])
		{
			//键盘操作滚动方式也按照页滚动
			if(scrollOffset > 0)
			{
				scrollOffset -= visibleLines;
			}
			scrollBar.stepBack();
			listener.getView().resetKeys();
		}
		else if(keys[1])
		{
			//键盘操作滚动方式也按照页滚动
			if(scrollOffset < maxScrollOffset)
			{
				scrollOffset += visibleLines;
			}
			scrollBar.stepForward();
			listener.getView().resetKeys();
		}
		else if(keys[2])
		{
			// keys[2] to keys[6] map to base+4 to base+8, and the view's keys are reset after each
			// action.
			notifyAction(baseCommandId + 4);
			listener.getView().resetKeys();
		}
		else if(keys[3])
		{
			notifyAction(baseCommandId + 5);
			listener.getView().resetKeys();
		}
		else if(keys[4])
		{
			notifyAction(baseCommandId + 6);
			listener.getView().resetKeys();
		}else if(keys[5])
		{
			notifyAction(baseCommandId + 7);
			listener.getView().resetKeys();
		}
		else if(keys[6])
		{
			notifyAction(baseCommandId + 8);
			listener.getView().resetKeys();
		}
	}
	
	public void pointerPressed(int x, int y)
	{
		if(textArea != null && textArea.contains(x, y))
		{
			y -= textArea.y;
			// A tap in the upper half of the text area pages up and one in the lower half pages
			// down, by setting the view's key flag and running handleKeys. A tap exactly on the
			// middle row does nothing.
			if(y < height/2)
			{
				listener.getView().getKeyArray()[0] = true;
				handleKeys(listener.getView().getKeyArray());
			}
			else
			if(y > height / 2)
			{
				listener.getView().getKeyArray()[1] = true;
				handleKeys(listener.getView().getKeyArray());
			}
		}
		// A tap on the scroll bar beside the text pages up when it is above the thumb and down
		// when it is below it; a tap on the thumb itself does nothing.
		if(scrollBarArea != null && scrollBarArea.contains(x, y) && !(textArea.contains(x, y)))
		{
			y -= scrollBarArea.y;
			if(y < scrollBar.getThumbPosition())
			{
				listener.getView().getKeyArray()[0] = true;
				handleKeys(listener.getView().getKeyArray());
			}
			else
			if(y > scrollBar.getThumbPosition() + scrollBar.getThumbLength())
			{
				listener.getView().getKeyArray()[1] = true;
				handleKeys(listener.getView().getKeyArray());
			}
		}
	}

	public void pointerDragged(int x, int y)
	{
		// Dragging over the scroll bar pages once per event toward the side of the thumb being
		// touched, in the same way as a tap.
		if(scrollBarArea != null && scrollBarArea.contains(x, y))
		{
			y -= scrollBarArea.y;
			if(y < scrollBar.getThumbPosition())
			{
				listener.getView().getKeyArray()[0] = true;
				handleKeys(listener.getView().getKeyArray());
			}
			else
			if(y > scrollBar.getThumbPosition() + scrollBar.getThumbLength())
			{
				listener.getView().getKeyArray()[1] = true;
				handleKeys(listener.getView().getKeyArray());
			}
		}
	}
}
