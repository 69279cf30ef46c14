/*
 * Phone-number entry screen: a title, an input frame showing up to 11 typed characters with a
 * cursor, scrollable help text from AppState.columnNames[6], and a two-row on-screen keypad.
 * Digits come from the device key code through Log.keyToText, from keys[11] to keys[19] and
 * keys[8], or from tapped keypad cells, and all of them go through appendText, which enforces the
 * length cap. Soft keys and the two bottom touch zones send base+7 and base+8. draw has to run
 * once before the help area can be dragged, because it creates that hit rectangle and sets the
 * content height that the scroll limits use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhoneNumberInput extends Control
{
	private int baseCommandId;

	private String inputText = "";// 输入的数字

	/**
	 * Touch zones: [0] is the input box, where presses are ignored; [1] and [2] are the left and
	 * right soft-key strips; [3] is the help text area, created lazily in draw.
	 */
	private Rect[] hitRects = new Rect[4];// 手机输入鼠标按下区域

	/**
	 * Index 5 is the backspace cell, and the constructor lays the twelve labels out as two rows of
	 * six.
	 */
	private String[] keyLabels = { "1", "2", "3", "4", "5", "←", "6", "7", "8",
			"9", "0", "." };

	private Rect[] keypadRects = null;

	private Image inputImage = null;

	private int inputImageHeight =0;

	private int contentHeight = 0;

	private int scrollOffset = 0;

	private int touchY =0;

	public PhoneNumberInput(int id, Rect newBounds)
	{
		super(newBounds);
		// The base id is fixed at 1000 whatever id is passed in.
		baseCommandId = 1000;
		this.inputImage = Log.loadImage("/screen/input.png");
		if(AppState.running)
		this.inputImage = Log.scaleImage(inputImage, (AppState.digitWidth) * 20,
				AppState.fontHeight + 25);
		this.inputImageHeight = inputImage.getHeight();
		hitRects[0] = new Rect(x + 10, 120, width - 20, 34);
		hitRects[1] = new Rect(x, AppState.screenHeight - 24, AppState.hanWidth * 4, 24);
		hitRects[2] = new Rect(x + width - AppState.hanWidth * 4,
				AppState.screenHeight - 24, AppState.hanWidth * 4, 24);
		keypadRects = new Rect[keyLabels.length];
		int keyWidth = width / 6;
		int keyHeight=22;
		if(AppState.running)
		keyHeight=40;
		for (int i = 0; i < keypadRects.length; i++)
		{
			// Cells are width/6 wide. Row 0 (i/6 = 0) starts two key heights above the bottom and
			// row 1 starts one key height above it. With y 0, height 300 and keyHeight 22, the
			// rows start at 256 and 278.
			keypadRects[i] = new Rect(i % 6 * keyWidth, y + height- keyHeight * (2- i / 6), keyWidth, keyHeight);
		}
	}

	public void draw(Graphics g)
	{
		g.setClip(owner.x, owner.y - 1, owner.width, owner.height);
		g.setColor(0);
		g.fillRect(owner.x, owner.y - 1, owner.width, owner.height);
		// 绘制标题
		int starty= y+5;
		g.setColor(0xFFFFFF);
		g.drawString("请输入好友手机号码", x + width / 2, starty, Graphics.TOP | Graphics.HCENTER);
		int imageWidth= AppState.digitWidth * 24 ;
		// The frame is 24 digit widths wide, or width - 60 when that would not fit.
		if(imageWidth>width)
			imageWidth= width-60;
		int imageX= (int)((width - imageWidth) / 2);
		int imageY= starty+this.inputImageHeight;
		// 绘制输入框图片，左右两半分别绘制
		Rect inputFrameRect = new Rect(imageX, imageY,
				imageWidth, height);
		// The frame image is drawn twice: first left-anchored and clipped to the frame, then
		// right-anchored at the frame's right edge and clipped from its midpoint. This way both
		// ends of the image show even when its width differs from the frame's.
		g.setClip(inputFrameRect.x, y, inputFrameRect.width, height);
		g.drawImage(inputImage, inputFrameRect.x, inputFrameRect.y + AppState.fontHeight / 2,
				Graphics.VCENTER | Graphics.LEFT);
		g.setClip(inputFrameRect.x + inputFrameRect.width / 2, y, inputFrameRect.width, height);
		g.drawImage(inputImage, inputFrameRect.x + inputFrameRect.width, inputFrameRect.y + AppState.fontHeight / 2,
				Graphics.VCENTER | Graphics.RIGHT);
		// 设置剪切区域为组件区域
		g.setClip(x, y, width, height);
		// 绘制光标及输入的号码
		int imageLeft=(width - imageWidth) / 2+25;
		// The two-pixel grey cursor follows the typed text and disappears once the 11-character
		// cap is reached.
		if(inputText.length() < 11)
		{
			int width=AppState.font.stringWidth(inputText.toString());
			g.setColor(127, 127, 127);
			g.drawLine(imageLeft+width,imageY+AppState.fontHeight/2-7,imageLeft+width,imageY+AppState.fontHeight/2+7);
			g.drawLine(imageLeft+1+width,imageY+AppState.fontHeight/2-7,imageLeft+1+width,imageY+AppState.fontHeight/2+7);
		}
		if (inputText.length() != 0)
		{
			g.setColor(0);
			// Anchor 20 is TOP | LEFT.
			g.drawString(inputText, imageLeft, imageY, 20);
		}
		starty= imageY+35;
		// The help area runs from just below the input frame down to the top of the first keypad
		// row.
		if (null == hitRects[3] && null != keypadRects)
			hitRects[3] = new Rect(0, starty, width, keypadRects[0].y-starty);

		g.setClip(0, starty, width, y + height-starty);
		// 绘制说明文本
		String helpText = AppState.columnNames[6];
		Rect textViewBounds = new Rect(x + 5, starty-scrollOffset,
				width - 8, keypadRects[0].y-starty);
		// 获得绘制文本数据的向量
		Vector messageLine = Log.wrapText(helpText, textViewBounds.width,
				AppState.font);

		// contentHeight is the height of the wrapped help text, and both scroll limits use it.
		// With 10 lines and fontHeight 16 it is 180, so scrolling stops when the offset reaches
		// 180 - 54 = 126.
		if (messageLine == null)
		{
			this.contentHeight = 0;
		} else
		{
			// 绘制可视区域的文本
			int lineCount =0;
			for (int i = 0; i < messageLine.size(); i++)
			{
				g.setColor(0xFFFFFF);
				g.drawString((String) messageLine.elementAt(i),
						textViewBounds.x,
						textViewBounds.y + (AppState.fontHeight + 2) * i,
						Graphics.TOP | Graphics.LEFT);
				lineCount += AppState.fontHeight + 2;
			}
			this.contentHeight = lineCount;
		}

		// 绘制数字键
		if(AppState.zoom==1)
		for (int i = 0; i < keypadRects.length; i++)
		Log.drawButton(g, keyLabels[i], keypadRects[i].x,
					keypadRects[i].y, keypadRects[i].width,
				keypadRects[i].height,false);
	}

	public void handleKeys(boolean[] keys)
	{
		if(keys[5])
		{
			notifyAction(baseCommandId + 7);
			listener.getView().resetKeys();
			return;
		}
		else if(keys[6])
		{
			notifyAction(baseCommandId + 8);
			listener.getView().resetKeys();
			return;
		}
		else if(keys[0])
		{
			// Up and down scroll the help text by one line at a time, between 0 and the content
			// height minus three lines.
			if(scrollOffset > 0)
			{
				scrollOffset -= AppState.fontHeight + 2;
			}
			listener.getView().resetKeys();
			return;
		}
		else if(keys[1])
		{
			if(scrollOffset < this.contentHeight - (AppState.fontHeight + 2) * 3)
			{
				scrollOffset += AppState.fontHeight + 2;
			}
			listener.getView().resetKeys();
			return;
		}
		// 将按键码转换为数字
		int keyCode = listener.getView().getLastKeyCode();
		// The last key code is read and cleared before conversion; a non-empty result from mode 2
		// is appended as typed text.
		listener.getView().clearKey();
		String number = Log.keyToText(keyCode, 2);
		if (number.length() > 0)
		{
			appendText(number);
			listener.getView().resetKeys();
			return;
		} else
		{
			// When the key code gives no text, keys[11] to keys[19] map to 1–9 (skipping the
			// backspace label at index 5), keys[8] maps to 0, and keys[10] or keys[20] delete the
			// last character.
			if (keys[11])
			{
				appendText(keyLabels[0]);
			} else if (keys[12])
			{
				appendText(keyLabels[1]);
			} else if (keys[13])
			{
				appendText(keyLabels[2]);
			} else if (keys[14])
			{
				appendText(keyLabels[3]);
			} else if (keys[15])
			{
				appendText(keyLabels[4]);
			} else if (keys[16])
			{
				appendText(keyLabels[6]);
			} else if (keys[17])
			{
				appendText(keyLabels[7]);
			} else if (keys[18])
			{
				appendText(keyLabels[8]);
			} else if (keys[19])
			{
				appendText(keyLabels[9]);
			} else if (keys[8])
			{
				appendText(keyLabels[10]);
			} else if (keys[10]
					|| keys[20])
			{
				if (inputText.length() > 0)
				{
					inputText = inputText.substring(0,
							inputText.length() - 1);
				}
			}
		}
	}

	/**
	 * Appends only while fewer than 11 characters are held, so the input never grows past 11.
	 */
	private void appendText(String t)
	{
		if (inputText.length() < 11)
		{
			StringBuffer buffer = new StringBuffer(inputText);
			buffer.append(t);
			inputText = buffer.toString();
		}
	}
	public String getInputText()
	{
		return inputText;
	}
	
	public void layout() {
		
	}
	public void pointerPressed(int x, int y)
	{
		// Every press is handled only while hitRects[0].contains(x, y) is false.
		if (!hitRects[0].contains(x, y))
		{
			if (hitRects[1].contains(x, y))
			{
				listener.getView().resetKeys();
				notifyAction(baseCommandId + 7);
				return;
			} else if (hitRects[2].contains(x, y))
			{
				listener.getView().resetKeys();
				notifyAction(baseCommandId + 8);
				return;

			} else if (hitRects[3] != null && hitRects[3].contains(x, y))
			{
				// Records where a drag on the help area began; pointerDragged compares each later
				// position against this point.
				touchY=y;
				return;
			} else
			{
				// Keypad cells respond here whether or not draw painted them, since draw paints
				// them only when AppState.zoom is 1. Cell 5 deletes the last character and any
				// other cell appends its label.
				for (int i = 0; i < keypadRects.length; i++)
				{
					if (keypadRects[i].contains(x, y))
					{
						if (i == 5)
						{
							if (inputText.length() > 0)
							{
								inputText = inputText.substring(0,
										inputText.length() - 1);
							}
							return;
						} else
						{
							appendText(keyLabels[i]);
							return;
						}
					}
				}
			}
		}
	}

	public void pointerDragged(int x, int y)
	{
		if (hitRects[3] != null && hitRects[3].contains(x, y))
		{
			int offset= y-touchY;
			// The direction is measured from the press point, not from the previous event, so each
			// drag event moves one step. The step is 16 pixels when AppState.running is set and 8
			// pixels otherwise.
			if (offset > 0)//向下拖动，页面向上滚动
			{
				if (scrollOffset > 0)
				{
					if(AppState.running)
					scrollOffset -= 8;
					scrollOffset -= 8;
				}
			} else //向上拖动，页面向下滚动
			{
				if (scrollOffset < this.contentHeight - (AppState.fontHeight + 2) * 3)
				{
					if(AppState.running)
					scrollOffset += 8;
					scrollOffset += 8;
				}
			}
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		
	}
}
