/*
 * Offers a choice between two login methods as two image buttons, each under a heading built from
 * label. Actions go to the listener as commandBase offsets. selectedMethod, 0 or 1, decides which
 * button gets the highlighted image and white text. Keys 0 and 1 change it, key 4 or a tap on a
 * button sends commandBase + 6, and keys 5 and 6 send +7 and +8. The button rectangles are
 * recorded during the first draw, so taps before that are ignored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends Control
{
	private int commandBase;
	private Rect[] buttonAreas;
	private Image[] buttonImages;
	private String label;
	private int imageWidth;
	private int imageHeight;
	private int selectedMethod;
	
	public LoginScreen(int id, Rect area, String label)
	{
		super(area);
		this.buttonAreas = new Rect[2];
		this.buttonImages = null;
		this.label = null;
		this.imageWidth = 0;
		this.imageHeight = 0;
		this.selectedMethod = 0;
		this.commandBase = 1000;
		this.buttonImages = new Image[2];
		
		for(int i = 0; i < 2; ++i)
		{
			// Image index 1 is the one drawn for the selected button. While running, both images
			// are scaled to hanWidth * 6 wide by fontHeight + 10 high.
			this.buttonImages[i] = Log.loadImage("/screen/login_" + (i + 1) + ".png");
			
			if(AppState.running)
			{
				this.buttonImages[i] = Log.scaleImage(this.buttonImages[i], AppState.hanWidth * 6, AppState.fontHeight + 10);
			}
		}
		
		// Button size is taken from the first image only, so both images are treated as the same
		// size.
		this.imageWidth = this.buttonImages[0].getWidth();
		this.imageHeight = this.buttonImages[0].getHeight();
		this.label = label;
	}
	
	public final void draw(Graphics g)
	{
		g.setClip(this.x, this.y - 1, this.width, this.height);
		g.setColor(0);
		g.fillRect(this.x, this.y - 1, this.width, this.height);
		int y = this.y + 2;
		g.setColor(16777215);
		g.drawString(this.label + "\u65b9\u5f0f\u4e00", 20, y, 20);
		y += AppState.fontHeight;
		int gap = 5;
		y += gap;
		
		if(!AppState.paused)
		{
			// The wrapped text height is added so the buttons start below it; this block is
			// skipped while paused.
			gap = drawWrappedText(g, AppState.columnNames[9], new Rect(2, y, AppState.screenWidth - 4, 10));
			y += gap;
			y += 10;
		}
		
		if(this.selectedMethod == 0)
		{
			// Anchor 17 is HCENTER | TOP, so the image is centred on width / 2. The text is offset
			// by (imageHeight - fontHeight) / 2 to sit in its middle.
			g.drawImage(this.buttonImages[1], this.width / 2, y, 17);
			g.setColor(16777215);
			g.drawString("\u4e00\u952e" + this.label, this.width / 2, y + (this.imageHeight - AppState.fontHeight) / 2, 17);
		}
		else
		{
			g.drawImage(this.buttonImages[0], this.width / 2, y, 17);
			g.setColor(0);
			g.drawString("\u4e00\u952e" + this.label, this.width / 2, y + (this.imageHeight - AppState.fontHeight) / 2, 17);
		}
		
		// Set once, from the y reached on the first draw; later draws do not move the rectangle.
		if(this.buttonAreas[0] == null)
		{
			this.buttonAreas[0] = new Rect(this.x + (this.width - this.imageWidth) / 2, y, this.imageWidth, this.imageHeight);
		}
		
		y += this.imageHeight;
		y += 10;
		g.setColor(16777215);
		g.drawString(this.label + "\u65b9\u5f0f\u4e8c", 20, y, 20);
		y += AppState.fontHeight;
		y += 10;
		
		if(this.selectedMethod == 1)
		{
			g.drawImage(this.buttonImages[1], this.width / 2, y, 17);
			g.setColor(16777215);
			g.drawString("\u624b\u52a8" + this.label, this.width / 2, y + (this.imageHeight - AppState.fontHeight) / 2, 17);
		}
		else
		{
			g.drawImage(this.buttonImages[0], this.width / 2, y, 17);
			g.setColor(0);
			g.drawString("\u624b\u52a8" + this.label, this.width / 2, y + (this.imageHeight - AppState.fontHeight) / 2, 17);
		}
		
		if(this.buttonAreas[1] == null)
		{
			this.buttonAreas[1] = new Rect(this.x + (this.width - this.imageWidth) / 2, y, this.imageWidth, this.imageHeight);
		}
		
		y += this.imageHeight;
		y += 15;
		g.setColor(16777215);
		g.drawString("\u5ba2\u670d\u7535\u8bdd: " + AppState.columnNames[8], this.width / 2, y, 17);
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
	}
	
	/**
	 * Returns the height used, fontHeight + 2 per line: 3 lines with fontHeight 14 give 48, and 0
	 * when wrapText returns null. Only bounds.x, bounds.y and bounds.width are read.
	 */
	private static int drawWrappedText(Graphics g, String text, Rect bounds)
	{
		Vector lines;
		int drawY = 0;
		
		if((lines = Log.wrapText(text, bounds.width, AppState.font)) == null)
		{
			return 0;
		}
		
		for(int i = 0; i < lines.size(); ++i)
		{
			g.setColor(16777215);
			g.drawString((String)lines.elementAt(i), bounds.x, bounds.y + (AppState.fontHeight + 2) * i, 20);
			drawY = (AppState.fontHeight + 2) * (i + 1);
		}
		
		return drawY;
	}
	
	public final void layout() { }
	public final int getSelectedMethod()
	{
		return this.selectedMethod;
	}
	
	/**
	 * Checked in priority order 5, 6, 4, 0, 1. Keys 0 and 1 only set selectedMethod and do not
	 * request a redraw.
	 */
	public final void handleKeys(boolean[] keys)
	{
		if(keys[5])
		{
			this.notifyAction(this.commandBase + 7);
			this.listener.getView().requestRedraw();
			return;
		}
		else
		{
			if(keys[6])
			{
				this.notifyAction(this.commandBase + 8);
				this.listener.getView().requestRedraw();
				return;
			}
			
			if(keys[4])
			{
				this.notifyAction(this.commandBase + 6);
				this.listener.getView().requestRedraw();
				return;
			}
			
			if(keys[0])
			{
				this.selectedMethod = 0;
				return;
			}
			
			if(keys[1])
			{
				this.selectedMethod = 1;
			}
		}
	}
	
	/**
	 * A tap on a button selects that method and confirms it at once with commandBase + 6.
	 */
	public final void pointerPressed(int x, int y)
	{
		if(this.buttonAreas[0] != null && this.buttonAreas[0].contains(x, y))
		{
			this.selectedMethod = 0;
			this.listener.getView().requestRedraw();
			this.notifyAction(this.commandBase + 6);
			return;
		}
		
		if(this.buttonAreas[1] != null && this.buttonAreas[1].contains(x, y))
		{
			this.selectedMethod = 1;
			this.listener.getView().requestRedraw();
			this.notifyAction(this.commandBase + 6);
		}
	}
	
	public final void pointerReleased(int x, int y) { }
}
