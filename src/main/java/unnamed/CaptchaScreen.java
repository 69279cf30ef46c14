/*
 * Shows a screen for entering a code of up to six characters, with a prompt, an input box image, a
 * wrapped hint text, a touch keypad and a bottom bar with two soft-key labels. Characters arrive
 * through handleKeys (a translated key code or key flags) or pointerPressed (keypad hit-testing),
 * and both paths go through appendText, which stops adding once the text reaches six characters.
 * The same two methods also send commandBase + 7 or + 8 to the listener for the two bottom-bar
 * actions. draw and paintCursor compute the input row position with the same arithmetic, so a
 * change to one needs the same change in the other.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CaptchaScreen extends Control
{
	private String[] keyLabels;
	/**
	 * actionButtons[0] is an area where touches are ignored, while [1] and [2] are the left and
	 * right hit areas of the bottom bar, each hanWidth * 4 wide and as tall as marketScreen.
	 */
	private Rect[] actionButtons, keyRects;
	private String text;
	/**
	 * Command ids passed to notifyAction are offsets from this base: +6, +7 and +8.
	 */
	private int commandBase;
	private Image captchaImage;
	
	public CaptchaScreen(int id, Rect bounds)
	{
		super(bounds);
		
		text = "";
		keyRects = null;
		keyLabels = null;
		actionButtons = null;
		captchaImage = null;
		commandBase = 3000;
		actionButtons = new Rect[3];
		
		actionButtons[0] = new Rect(x + 10, 180,  width - 20, 34);
		
		actionButtons[1] = new Rect(x, AppState.screenHeight - AppState.marketScreen.height,
				(AppState.hanWidth << 2 ), AppState.marketScreen.height);
		
		actionButtons[2] = new Rect(x + width - (AppState.hanWidth << 2), AppState.screenHeight - AppState.marketScreen.height,
				(AppState.hanWidth << 2 ), AppState.marketScreen.height);
		
		keyLabels = new String[]{"1", "2", "3", "4", "5", "←", "6", "7", "8", "9", "0", "."};
		
		keyRects = new Rect[keyLabels.length];
		
		// Six keys per row, so with a width of 240 each key is 40 pixels wide.
		int keyWidth  = width / 6;
		int keyHeight = 22;
		
		if (AppState.running)
		{
			keyHeight = 40;
		}
		
		for (int i=0; i<keyRects.length; ++i)
		{
			// i / 6 picks the row: keys 0 to 5 sit two key heights above the bottom edge and keys
			// 6 to 11 sit one key height above it. With keyHeight 22, key 7 is at x 40, y + height
			// - 22.
			keyRects[i] = new Rect((i % 6) * keyWidth, y + height - keyHeight * (2 - (i / 6)),
					keyWidth, keyHeight);
		}
		
		captchaImage = Log.loadImage("/screen/input.png");
		
		if (AppState.running)
		{
			// The box image is resized to twenty digits wide and fontHeight + 25 tall.
			captchaImage = Log.scaleImage(captchaImage, AppState.digitWidth * 20, AppState.fontHeight + 25);
		}
	}
	
	public final void draw(Graphics g)
	{
		g.setClip(x, y - 1, width, height);
		
		g.setColor(0x000000);
		g.fillRect(x, y - 1, width, height);
		
		g.setColor(0xFFFFFF);
		
		// The prompt moves up on screens shorter than 280 pixels, and the lines below follow from
		// messageY.
		int messageY = y + 55;
		
		if (AppState.screenHeight < 280)
		{
			messageY = y + 30;
		}
		
		g.drawString("请输入6位验证码", x + width / 2, messageY, Graphics.TOP | Graphics.HCENTER);
		
		messageY += 30;
		
		if (AppState.running)
		{
			messageY += 20;
		}
		
		// The input box image is drawn as a left and a right half, each clipped separately
		Rect imageRect = new Rect(width / 2 - 60, messageY, 120, height);
		
		g.setClip(imageRect.x, y, imageRect.width, height);
		g.drawImage(captchaImage, imageRect.x, imageRect.y + AppState.fontHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		
		g.setClip(imageRect.x + imageRect.width / 2, y, imageRect.width, height);
		g.drawImage(captchaImage, imageRect.x + imageRect.width, imageRect.y + AppState.fontHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
		
		g.setClip(x, y, width, height);
		
		// The typed text starts 25 pixels inside the box image, which begins at width / 2 - 60.
		int inputX = x + width / 2 - 60 + 25;
		
		if (text.length() != 0)
		{
			g.setColor(0x000000);
			g.drawString(text, inputX, messageY, Graphics.TOP | Graphics.LEFT);
		}
		
		messageY += AppState.fontHeight + 10;
		
		Rect textRect = new Rect(x + 5, messageY, width - 8, AppState.screenHeight - messageY - 30);
		
		// The hint text is wrapped to the text area width and drawn one line per fontHeight + 2
		// pixels. Nothing is drawn if wrapText returns null.
		Vector lines = Log.wrapText(AppState.columnNames[2], textRect.width, AppState.font);
		
		if (lines != null)
		{
			for (int i=0; i<lines.size(); ++i)
			{
				g.setColor(0xFFFFFF);
				g.drawString((String) lines.elementAt(i), textRect.x, textRect.y + (AppState.fontHeight + 2) * i,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// The keypad is drawn only on screens taller than 300 pixels.
		if (AppState.screenHeight > 300)
		{
			for (int i=0; i<keyRects.length; ++i)
			{
				Log.drawButton(g, keyLabels[i], keyRects[i].x, keyRects[i].y, keyRects[i].width, keyRects[i].height, false);
			}
		}
		
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		
		// Tiles the background image across the full screen width along the bottom edge to form
		// the soft-key bar.
		for (int i=0; i<AppState.screenWidth; i+=AppState.bgImage.getWidth())
		{
			g.drawImage(AppState.bgImage, i, AppState.screenHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		
		g.setColor(0x000000);
		
		// Both labels are vertically centred in a bar marketScreen.height tall.
		g.drawString("验证", x + 30, AppState.screenHeight - (AppState.marketScreen.height - AppState.fontHeight) / 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		
		g.drawString("重新绑定", x + AppState.screenWidth - 5, AppState.screenHeight - (AppState.marketScreen.height - AppState.fontHeight) / 2,
				Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * Draws a two-pixel-wide, 14-pixel-tall grey cursor at the end of the typed text, and only
	 * while fewer than six characters are entered.
	 */
	public final void paintCursor(Graphics g)
	{
		if (text.length() < 6)
		{
			int cursorY = y + 55;
			
			if (AppState.screenHeight < 280)
			{
				cursorY = y + 30;
			}
			
			cursorY += 30;
			
			if (AppState.running)
			{
				cursorY += 20;
			}
			
			int cursorX = x + width / 2 - 60 + 25;
			// The cursor moves right by the pixel width of the current text in AppState.font.
			int step    = AppState.font.stringWidth(text.toString());
			
			g.setColor(127, 127, 127);
			g.drawLine(cursorX + step, cursorY + AppState.fontHeight / 2 - 7, cursorX + step, cursorY + AppState.fontHeight / 2 + 7);
			g.drawLine(cursorX + 1 + step, cursorY + AppState.fontHeight / 2 - 7, cursorX + 1 + step, cursorY + AppState.fontHeight / 2 + 7);
		}
	}
	
	/**
	 * The action flags 5, 6 and 4 are checked first. Otherwise the last key code is read and
	 * cleared, and only when it does not translate to text are the digit and delete flags checked.
	 */
	public final void handleKeys(boolean keys[])
	{
		if (keys[5])
		{
			notifyAction(commandBase + 7);
			listener.getView().resetKeys();
		}
		else if (keys[6])
		{
			notifyAction(commandBase + 8);
			listener.getView().resetKeys();
		}
		else if (keys[4])
		{
			notifyAction(commandBase + 6);
			listener.getView().resetKeys();
		}
		else
		{
			int value = listener.getView().getLastKeyCode();
			
			listener.getView().clearKey();
			
			String offset = Log.keyToText(value, 2);
			
			// A non-empty translation is appended and the flag checks are skipped.
			if (offset.length() > 0)
			{
				appendText(offset);
				
				listener.getView().resetKeys();
				
				return;
			}
			
			// Flags 11 to 15 map to "1" to "5", 16 to 19 to "6" to "9", and flag 8 to "0". The "←"
			// and "." labels have no flag here.
			if (keys[11])
			{
				appendText(keyLabels[0]);
			}
			else if (keys[12])
			{
				appendText(keyLabels[1]);
			}
			else if (keys[13])
			{
				appendText(keyLabels[2]);
			}
			else if (keys[14])
			{
				appendText(keyLabels[3]);
			}
			else if (keys[15])
			{
				appendText(keyLabels[4]);
			}
			else if (keys[16])
			{
				appendText(keyLabels[6]);
			}
			else if (keys[17])
			{
				appendText(keyLabels[7]);
			}
			else if (keys[18])
			{
				appendText(keyLabels[8]);
			}
			else if (keys[19])
			{
				appendText(keyLabels[9]);
			}
			else if (keys[8])
			{
				appendText(keyLabels[10]);
			}
			else if(keys[10] || keys[20])
			{
				if (text.length() > 0)
				{
					text = text.substring(0, text.length() - 1);
				}
			}
		}
	}
	
	/**
	 * The length is checked before appending, so "12345" plus "6" becomes "123456", and any
	 * further input is then ignored.
	 */
	private void appendText(String text)
	{
		if (this.text.length() < 6)
		{
			StringBuffer b = new StringBuffer(this.text);
			b.append(text);
			this.text = b.toString();
		}
	}
	
	public final String getText()
	{
		// Leading and trailing whitespace is removed from the returned value.
		return text.trim();
	}
	
	public final void pointerPressed(int pX, int pY)
	{
		// Hit areas are tested in order: a touch inside actionButtons[0] does nothing, then the
		// two bar buttons send commands, then the first keypad key containing the point is used.
		if (!actionButtons[0].contains(pX, pY))
		{
			if (actionButtons[1].contains(pX, pY))
			{
				listener.getView().resetKeys();
				notifyAction(commandBase + 7);
				
				return;
			}
			
			if (actionButtons[2].contains(pX, pY))
			{
				listener.getView().resetKeys();
				notifyAction(commandBase + 8);
				
				return;
			}
			
			for (int i=0; i<keyRects.length; ++i)
			{
				if (keyRects[i].contains(pX, pY))
				{
					// Key 5 is the "←" key and deletes instead of appending.
					if (i == 5)
					{
						if (text.length() > 0)
						{
							text = text.substring(0, text.length() - 1);
						}
					}
					else
					{
						appendText(keyLabels[i]);
					}
					
					break;
				}
			}
		}
	}
	
	public final void pointerReleased(int pX, int pY)
	{
		
	}
	
	public final void layout()
	{
		
	}
}
