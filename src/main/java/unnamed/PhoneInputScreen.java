/*
 * Collects a phone number of up to 11 characters and draws it in an image field with a caret.
 * Input comes from digit key flags, key codes turned into text by Log.keyToText, or an on-screen
 * keypad of twelve keys. Every path that adds text goes through appendText, which enforces the
 * cap. Keys 4, 5 and 6 send commandBase + 6, +7 and +8, and taps on the left and right soft areas
 * send +7 and +8. draw and drawCursor each compute the field position on their own, so the two
 * must change together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhoneInputScreen extends Control
{
	private int commandBase;
	private String phoneNumber = "";
	/**
	 * Index 0 is a band at y 180 where taps do nothing. Indexes 1 and 2 are the left and right
	 * soft areas at the bottom, each hanWidth * 4 wide and as tall as AppState.marketScreen.
	 */
	private Rect[] controlAreas;
	private String[] keyLabels;
	
	private Rect[] keyAreas;
	private Image inputImage;
	
	public PhoneInputScreen(int id, Rect area)
	{
		super(area);
		this.controlAreas = new Rect[3];
		// Two rows of six labels; entry 5 is the delete key and is never appended.
		this.keyLabels = new String[] { "1", "2", "3", "4", "5", "\u2190", "6", "7", "8", "9", "0", "." };
		this.keyAreas = null;
		this.inputImage = null;
		this.commandBase = 2000;
		this.controlAreas[0] = new Rect(this.x + 10, 180, this.width - 20, 34);
		this.controlAreas[1] = new Rect(this.x, AppState.screenHeight - AppState.marketScreen.height, AppState.hanWidth << 2, AppState.marketScreen.height);
		this.controlAreas[2] = new Rect(this.x + this.width - (AppState.hanWidth << 2), AppState.screenHeight - AppState.marketScreen.height, AppState.hanWidth << 2, AppState.marketScreen.height);
		this.keyAreas = new Rect[this.keyLabels.length];
		int keyWidth = this.width / 6;
		int keyHeight = 22;
		
		if(AppState.running)
		{
			keyHeight = 40;
		}
		
		for(int i = 0; i < this.keyAreas.length; ++i)
		{
			// Example: width 240 gives keyWidth 40. Key 7 lands at x 40, one keyHeight above the
			// bottom, while keys 0 to 5 sit two keyHeights above it.
			this.keyAreas[i] = new Rect(i % 6 * keyWidth, this.y + this.height - keyHeight * (2 - i / 6), keyWidth, keyHeight);
		}
		
		this.inputImage = Log.loadImage("/screen/input.png");
		
		if(AppState.running)
		{
			this.inputImage = Log.scaleImage(this.inputImage, AppState.digitWidth * 20, AppState.fontHeight + 25);
		}
	}
	
	public final void draw(Graphics g)
	{
		g.setClip(this.x, this.y - 1, this.width, this.height);
		g.setColor(0);
		g.fillRect(this.x, this.y - 1, this.width, this.height);
		g.setColor(16777215);
		int y = this.y + 10;
		g.drawString("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", this.x + this.width / 2, y, 17);
		y += AppState.fontHeight << 1;
		// The field is treated as 200 pixels wide and centred, with the text starting 25 pixels
		// in.
		int imgLeft = (this.width - 200) / 2;
		int inputStartX = imgLeft + 25;
		// The input field image is drawn as a left half and a right half
		g.setClip(imgLeft, this.y, 200, this.height);
		g.drawImage(this.inputImage, imgLeft, y + AppState.fontHeight / 2, 6);
		// The right-anchored copy is clipped from the midpoint and covers the right half of the
		// first copy, so the two ends of the image frame the 200-pixel field.
		g.setClip(imgLeft + 200 / 2, this.y, 200, this.height);
		g.drawImage(this.inputImage, imgLeft + 200, y + AppState.fontHeight / 2, 10);
		g.setClip(this.x, this.y, this.width, this.height);
		
		if(this.phoneNumber.length() != 0)
		{
			g.setColor(0);
			g.drawString(this.phoneNumber, inputStartX, y, 20);
		}
		
		y += AppState.fontHeight + 10;
		String footerText = AppState.columnNames[1];
		Rect wrapArea = new Rect(this.x + 5, y, this.width - 8, AppState.screenHeight - y - 30);
		int textHeight = 0;
		Vector wrappedLines;
		
		if((wrappedLines = Log.wrapText(footerText, wrapArea.width, AppState.font)) != null)
		{
			for(int j = 0; j < wrappedLines.size(); ++j)
			{
				g.setColor(16777215);
				g.drawString((String)wrappedLines.elementAt(j), wrapArea.x, wrapArea.y + (AppState.fontHeight + 2) * j, 20);
				textHeight = (AppState.fontHeight + 2) * (j + 1);
			}
		}
		
		// The keypad is drawn only on screens taller than 300 pixels, but pointerPressed tests its
		// rectangles on any screen.
		if(AppState.screenHeight > 300)
		{
			for(int j = 0; j < this.keyAreas.length; ++j)
			{
				Log.drawButton(g, this.keyLabels[j], this.keyAreas[j].x, this.keyAreas[j].y, this.keyAreas[j].width, this.keyAreas[j].height, false);
			}
		}
		
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		
		// Tiles bgImage across the width. Anchor 36 is BOTTOM | LEFT at screenHeight + 2, so the
		// strip ends 2 pixels below the screen.
		for(int k = 0; k < AppState.screenWidth; k += AppState.bgImage.getWidth())
		{
			g.drawImage(AppState.bgImage, k, AppState.screenHeight + 2, 36);
		}
		
		g.setColor(0);
		// The soft-key labels are bottom-anchored (33 is BOTTOM | HCENTER, 40 is BOTTOM | RIGHT)
		// and centred vertically in the marketScreen-high strip.
		g.drawString("\u7ed1\u5b9a", this.x + 30, AppState.screenHeight - (AppState.marketScreen.height - AppState.fontHeight) / 2, 33);
		g.drawString("\u8fd4\u56de", this.x + AppState.screenWidth - 8, AppState.screenHeight - (AppState.marketScreen.height - AppState.fontHeight) / 2, 40);
	}
	
	/**
	 * Draws a 2-pixel-wide, 14-pixel-tall caret after the typed text, using the same field x and y
	 * that draw uses. It is hidden once 11 characters are typed.
	 */
	public final void drawCursor(Graphics g)
	{
		if(this.phoneNumber.length() < 11)
		{
			int startX = (this.width - 200) / 2 + 25;
			int startY = this.y + 10 + (AppState.fontHeight << 1);
			
			int textWidth = AppState.font.stringWidth(this.phoneNumber.toString());
			g.setColor(127, 127, 127);
			g.drawLine(startX + textWidth, startY + AppState.fontHeight / 2 - 7, startX + textWidth, startY + AppState.fontHeight / 2 + 7);
			g.drawLine(startX + 1 + textWidth, startY + AppState.fontHeight / 2 - 7, startX + 1 + textWidth, startY + AppState.fontHeight / 2 + 7);
		}
	}
	
	public final void layout() { }
	/**
	 * Keys 5, 6 and 4 send their actions first. Otherwise the view's last key code is read and
	 * cleared so it is used only once. If keyToText turns it into text, that text is appended; if
	 * not, the digit key flags are tried.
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
			
			int keyCode = this.listener.getView().getLastKeyCode();
			this.listener.getView().clearKey();
			String keyText;
			
			if((keyText = Log.keyToText(keyCode, 2)).length() > 0)
			{
				this.appendText(keyText);
				this.listener.getView().requestRedraw();
				return;
			}
			
			// Keys 11 to 15 add labels 1 to 5, keys 16 to 19 add 6 to 9 (skipping the delete label
			// at index 5), and key 8 adds 0. None of these paths requests a redraw.
			if(keys[11])
			{
				this.appendText(this.keyLabels[0]);
				return;
			}
			
			if(keys[12])
			{
				this.appendText(this.keyLabels[1]);
				return;
			}
			
			if(keys[13])
			{
				this.appendText(this.keyLabels[2]);
				return;
			}
			
			if(keys[14])
			{
				this.appendText(this.keyLabels[3]);
				return;
			}
			
			if(keys[15])
			{
				this.appendText(this.keyLabels[4]);
				return;
			}
			
			if(keys[16])
			{
				this.appendText(this.keyLabels[6]);
				return;
			}
			
			if(keys[17])
			{
				this.appendText(this.keyLabels[7]);
				return;
			}
			
			if(keys[18])
			{
				this.appendText(this.keyLabels[8]);
				return;
			}
			
			if(keys[19])
			{
				this.appendText(this.keyLabels[9]);
				return;
			}
			
			if(keys[8])
			{
				this.appendText(this.keyLabels[10]);
				return;
			}
			
			// Key 10 or 20 deletes the last character; nothing happens when the number is empty.
			if((keys[10] || keys[20]) && this.phoneNumber.length() > 0)
			{
				this.phoneNumber = this.phoneNumber.substring(0, this.phoneNumber.length() - 1);
			}
		}
	}
	
	/**
	 * Text is added only while fewer than 11 characters are held; once 11 are held, input is
	 * dropped.
	 */
	private void appendText(String text)
	{
		if(this.phoneNumber.length() < 11)
		{
			StringBuffer buffer;
			(buffer = new StringBuffer(this.phoneNumber)).append(text);
			this.phoneNumber = buffer.toString();
		}
	}
	
	/**
	 * Leading and trailing whitespace is trimmed from the returned number.
	 */
	public final String getPhoneNumber()
	{
		return this.phoneNumber.trim();
	}
	
	/**
	 * Hit tests run in order: the ignored band, the left soft area (+7), the right soft area (+8),
	 * then the keypad. Key 5 deletes one character and any other key appends its label through the
	 * 11-character cap.
	 */
	public final void pointerPressed(int x, int y)
	{
		if(this.controlAreas[0].contains(x, y))
		{
			return;
		}
		
		if(this.controlAreas[1].contains(x, y))
		{
			this.listener.getView().requestRedraw();
			this.notifyAction(this.commandBase + 7);
			return;
		}
		
		if(this.controlAreas[2].contains(x, y))
		{
			this.listener.getView().requestRedraw();
			this.notifyAction(this.commandBase + 8);
			return;
		}
		
		for(int i = 0; i < this.keyAreas.length; ++i)
		{
			if(this.keyAreas[i].contains(x, y))
			{
				if(i == 5)
				{
					if(this.phoneNumber.length() > 0)
					{
						this.phoneNumber = this.phoneNumber.substring(0, this.phoneNumber.length() - 1);
					}
					
					return;
				}
				
				this.appendText(this.keyLabels[i]);
				return;
			}
		}
	}
	
	public final void pointerReleased(int x, int y) { }
}
