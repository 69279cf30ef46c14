/*
 * Implements an on-screen phone keypad text field: twelve keys in four rows of three inside owner,
 * below a text strip, driven by the key array, by touches or through a centred popup. Digit mode
 * (caseMode 2) appends key labels directly. The two letter modes cycle through a key's letters and
 * then its label on repeated taps, replacing the last character each time. The repeat window is
 * counted in repaints, since draw and paintPopup advance holdCounter. inputText holds the real
 * text, and in editMode 1 pendingText mirrors it with earlier characters shown as '*'.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MultiTapInput extends Control {
	/**
	 * When inputText reaches exactly this length, the next character first clears the whole buffer
	 * and pendingText; with 6, the seventh character starts a fresh field of length 1.
	 */
	private int maxLength = 6;
	
	/**
	 * handleKeys forwards keys[4], keys[5] and keys[6] through notifyAction as this value plus 6,
	 * 7 and 8.
	 */
	private int keyBase;

	/**
	 * Height of the text strip above the key grid; the constructor gives it what the four key rows
	 * leave over, so it is never less than one key height.
	 */
	private int gridOffset;

	/**
	 * 0 and 1 are the letter modes using multiTapLetters and multiTapLettersLower, and 2 appends
	 * keyLabels directly; it must stay within 0..2 because paintPopup indexes modeNames with it.
	 */
	private int caseMode = 2;

	/**
	 * Position in the selected key's multi-tap cycle: -1 means no active cycle, and a value equal
	 * to the key's letter count stands for the key label itself.
	 */
	private int cursorIndex = -1;

	/**
	 * Divided by 100, this gives the number of repaints (10) that a multi-tap cycle stays open
	 * after a tap; it is not a time in milliseconds.
	 */
	private int repeatTimeout = 1000;

	/**
	 * Repaints since the last letter-mode tap; 0 means the next tap on the same key appends
	 * instead of replacing the last character.
	 */
	private int holdCounter = 0;

	private String[] keyLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };

	/**
	 * Indexed like keyLabels; the empty entries make keys '1' and '0' cycle only through their
	 * label, and entries 9 and 11 are only drawn as captions.
	 */
	private String[] multiTapLetters = { "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "切换", "", "退格" };

	private String[] multiTapLettersLower = { "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", "切换", "",
			"退格" };

	/**
	 * Holds {x, y, width, height} for each key, filled by the constructor row by row; keyIndexAt
	 * hit-tests against it.
	 */
	private int[][] keyBounds = new int[keyLabels.length][];

	private boolean[] keyPressed = new boolean[keyLabels.length];

	/**
	 * A press on a different key ends the previous key's multi-tap cycle and clears its highlight.
	 */
	private int selectedKey = 0;

	private String prefixText = "";

	private StringBuffer inputText = new StringBuffer();

	/**
	 * Touch area that cycles caseMode in pointerPressed; it is built from this control's own x, y
	 * and width, not from owner's.
	 */
	private Rect toggleButton;

	private byte editMode = 0;

	/**
	 * Time of the last masked-mode entry; draw masks the newest character once 2000 ms have
	 * passed, then sets this to -1 so that happens only once.
	 */
	private long lastInputTime = -1;

	/**
	 * Kept in step with inputText on every append and delete while editMode is 1, but with earlier
	 * characters replaced by '*'; it stays null until setEditMode(1) or setText(..., 1).
	 */
	private StringBuffer pendingText;

	/**
	 * 0 hides the popup, 1 shows it after input, and 2 means the text was emptied, so the next
	 * delete closes it.
	 */
	private int popupState = 0;

	private String hintText = "输入代码或拼音";

	private String[] modeNames = { "(ABC)*切换", "(abc)*切换", "(123)*切换" };

	public MultiTapInput(int keyBase, int maxLength) {
		super(AppState.dialogScreen);
		this.keyBase = keyBase;
		this.maxLength = maxLength;

		// Three columns share owner.width less two 3-pixel gaps, and the height less 15 splits
		// into fifths: four for key rows, the rest plus rounding for the text strip. For a 176×200
		// owner, keyWidth is 56, keyHeight 37 and gridOffset 37.
		int keyWidth = (owner.width - 6) / 3;
		int keyHeight = (owner.height - 15) / 5;
		gridOffset = (owner.height - 15) - keyHeight * 4;

		for (int i=0; i<12; i+=3) {
			// Row top: a 3-pixel margin, the text strip and a 3-pixel gap, plus keyHeight + 3 for
			// each row above.
			int x = 3 + gridOffset + 3 + (i/3) * (keyHeight + 3);

			keyBounds[i] = new int[] { owner.x, owner.y + x, keyWidth, keyHeight };
			// The middle column takes the width the outer two leave, absorbing rounding: 176 - 2 ×
			// 59 = 58.
			keyBounds[i + 1] = new int[] { owner.x + keyWidth + 3, owner.y + x, owner.width - 2 * (keyWidth + 3),
					keyHeight };
			keyBounds[i + 2] = new int[] { owner.x + owner.width - keyWidth, owner.y + x, keyWidth, keyHeight };
		}

		for(int i=0; i<keyPressed.length; ++i) {
			keyPressed[i] = false;
		}
		
		toggleButton = new Rect(x + width - keyWidth, y, keyWidth, keyHeight);

	}

	public final void draw(Graphics g) {
		g.setFont(AppState.font);
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setColor(0);
		g.fillRect(owner.x, owner.y, owner.width, owner.height);

		g.setColor(0x808080);
		g.drawRect(owner.x, owner.y + 3, owner.width - 1, gridOffset - 1);
		g.drawRect(owner.x + 1, owner.y + 3 + 1, owner.width - 3, gridOffset - 3);
		g.setColor(0);
		g.fillRect(owner.x + 2, owner.y + 3 + 2, owner.width - 4, gridOffset - 4);

		// Padding that centres the font vertically in the text strip; it is reused as the
		// horizontal inset on both sides.
		int y = (gridOffset - AppState.fontHeight) / 2;
		int prefixTextWidth = AppState.font.stringWidth(prefixText);
		g.setColor(0xFFFF);
		g.drawString(prefixText, owner.x + y, owner.y + 3 + y, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xFFFF00);
		String modeText = "数字";
		int xModeText = owner.x + owner.width - y;
		if (caseMode == 0) {
			modeText = "大写";
		} else if (caseMode == 1) {
			modeText = "小写";
		}

		g.drawString(modeText, xModeText,
				owner.y + 3 + y,
				Graphics.RIGHT | Graphics.TOP);
		
		int startX=(owner.x+y)+prefixTextWidth+6;
		int startY=(owner.y+3+y);
		// Width left for the text between the prefix (plus a 6-pixel gap) and the mode caption.
		int endX=xModeText - AppState.font.stringWidth(modeText)-(owner.x+y)-prefixTextWidth-6-y;
		
		// Width of the text actually drawn, which is the '*' string in masked mode; append_endX
		// puts the caret just after it.
		int append_x =0+AppState.font.stringWidth(inputText.toString());
		if(editMode == 1 && pendingText != null){
			append_x =0+AppState.font.stringWidth(pendingText.toString());
		}
		
		int append_endX=0+(owner.x+y)+prefixTextWidth+6+append_x;
		
		g.setClip(startX,startY, endX+1, AppState.lineStep);
		
		// Scroll the text left when it is wider than the visible field
		if(endX < append_x){
			// Text and caret both shift left by the overflow so the end stays visible; with 100
			// pixels of room and 130 of text, both move 30 pixels left.
			startX-=(append_x - endX);
			append_endX-=(append_x - endX);
		}
		
		g.setColor(0xff0000);
		if (editMode == 1) {
			// The 2-second masking is checked only while draw runs, so it waits for a repaint.
			if (lastInputTime > -1 && (System.currentTimeMillis() - lastInputTime) >= 2000) {
				maskPendingChar();
				lastInputTime = -1;
			}
			g.drawString(pendingText.toString(), startX, startY, Graphics.LEFT|Graphics.TOP);
		} else {
			g.drawString(inputText.toString(), startX, startY, Graphics.LEFT|Graphics.TOP);
		}
		
		// The caret is skipped whenever the millisecond clock is a multiple of 5, so it flickers
		// between repaints rather than blinking at a fixed rate.
		if(System.currentTimeMillis() % 5 > 0){
			g.setColor(0xFFFF00);
			g.drawLine(append_endX, owner.y+3+y+1, append_endX, owner.y+3+gridOffset-y-1);
		}

		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);

		// In digit mode, a highlight lasts only until the next repaint. In letter modes,
		// holdCounter runs from 1 up to 10; on the 11th repaint it exceeds repeatTimeout / 100,
		// wraps to 0, clears the highlight and ends the cycle.
		if ((caseMode != 0) && (caseMode != 1) || holdCounter <= 0) {
			if (caseMode == 2) {
				keyPressed[selectedKey] = false;
			}
		} else {
			holdCounter++;
			holdCounter = holdCounter > repeatTimeout / 100 ? 0 : holdCounter;

			if (holdCounter == 0) {
				keyPressed[selectedKey] = false;

				cursorIndex = -1;
			}
		}

		for (int i = 0; i < keyBounds.length; i++) {
			String letters = multiTapLetters[i];
			if (caseMode == 1) {
				letters = multiTapLettersLower[i];
			} 

			String keyLabel = keyLabels[i];
			int keyX = keyBounds[i][0];
			int keyY = keyBounds[i][1];
			int keyW = keyBounds[i][2];
			int keyH = keyBounds[i][3];
			boolean isPressed = keyPressed[i];

			g.setColor(isPressed ? 0xFFFFFF : 0);
			g.fillRect(keyX + 2, keyY + 2, keyW - 4, keyH - 4);

			g.setColor(0x808080);

			g.drawRect(keyX + 1, keyY + 1, keyW - 3, keyH - 3);
			g.drawLine(keyX + 2, keyY, keyX + keyW - 3, keyY);
			g.drawLine(keyX + keyW - 1, keyY + 2, keyX + keyW - 1, keyY + keyH - 3);
			g.drawLine(keyX + keyW - 3, keyY + keyH - 1, keyX + 2, keyY + keyH - 1);
			g.drawLine(keyX, keyY + keyH - 3, keyX, keyY + 2);

			// Letter modes show the letters bottom-right and the label near the top-left; digit
			// mode centres the label and keeps the grey caption only on '*' and '#'.
			if (caseMode != 2) {
				
				g.setColor(0x808080);
				g.drawString(letters, keyX + keyW - 3, keyY + keyH - 2,
						Graphics.RIGHT | Graphics.BOTTOM);
				
				g.setColor(isPressed ? 0 : 0xFFFFFF);
				g.drawString(keyLabel, keyX + keyW / 4, keyY + (keyH - AppState.fontHeight) / 4,
						Graphics.HCENTER | Graphics.TOP);
				
			} else if (caseMode == 2) {
				if (keyLabel.equals("*") || keyLabel.equals("#")) {
					g.setColor(0x808080);
					g.drawString(letters, keyX + keyW - 3, keyY + keyH - 2,
							Graphics.RIGHT | Graphics.BOTTOM);
					g.setColor(isPressed ? 0 : 0xFFFFFF);
					g.drawString(keyLabel, keyX + keyW / 4, keyY + (keyH - AppState.fontHeight) / 4,
							Graphics.HCENTER | Graphics.TOP);
				} else {
					g.setColor(isPressed ? 0 : 0xFFFFFF);
					g.drawString(keyLabel, keyX + keyW / 2, keyY + (keyH - AppState.fontHeight) / 2,
							Graphics.HCENTER | Graphics.TOP);
				}
			}

			// Marks the current multi-tap choice on the selected key, except '*' and '#': the
			// label when cursorIndex equals the letter count, otherwise the letter at cursorIndex.
			if (caseMode == 0 || caseMode == 1) {
				if (i != selectedKey) {
					continue;
				}

				if (i != 9 && i != 11) {
					if (cursorIndex == multiTapLetters[i].length()) {
						
						int w = AppState.font.charWidth(keyLabel.charAt(0));
						g.setColor(0x80);
						g.fillRect(keyX + keyW / 4 - w / 2 - 2,
									keyY + (keyH - AppState.fontHeight) / 4,
									w + 3,
									AppState.fontHeight);
						
						g.setColor(0xff0000);
						g.drawString(keyLabel, keyX + keyW / 4,
								keyY + (keyH - AppState.fontHeight) / 4,
								Graphics.HCENTER | Graphics.TOP);							
					} else if (cursorIndex != -1) {
						
						// The letters end right-aligned at keyX + keyW - 3, so the chosen letter
						// starts at that edge minus the width of itself and everything after it.
						String str = letters.substring(cursorIndex);
						int strW = AppState.font.stringWidth(str);
						int w = AppState.font.charWidth(letters.charAt(cursorIndex));
						g.setColor(0x80);
						g.fillRect(keyX + keyW - 4 - strW - 1,
								keyY + keyH - 2 - AppState.fontHeight,
								w + 3, 
								AppState.fontHeight);

						g.setColor(0xff0000);
						g.drawString(letters.substring(cursorIndex, cursorIndex + 1),
								keyX + keyW - 3 - strW,
								keyY + keyH - 2,
								Graphics.LEFT | Graphics.BOTTOM);
					}
				}
			}
		}
	}

	/**
	 * Any text Log.keyToText gives for the last key code is appended as-is and ends the call.
	 * Otherwise the first set flag wins: keys[11..19] enter grid keys '1'..'9' and keys[8] enters
	 * '0'.
	 */
	public final void handleKeys(boolean[] keys) {
		int code = ScreenStackCanvas.getInstance().getLastKeyCode();
		ScreenStackCanvas.getInstance().clearKey();
		String letter;
		if ((letter = Log.keyToText(code, caseMode)).length() > 0) {
			if (inputText.length() == maxLength) {
				inputText.delete(0, maxLength);
				if (pendingText != null)
					pendingText.delete(0, maxLength);
			}
			inputText.append(letter);
			if (editMode == 1) {
				maskPendingChar();
				pendingText.append(letter);
				lastInputTime = System.currentTimeMillis();
			}
			ScreenStackCanvas.getInstance().repaint();

			return;
		}

		if (keys[11]) {
			pressKey(0);
		} else if (keys[12]) {
			pressKey(1);
		} else if (keys[13]) {
			pressKey(2);
		} else if (keys[14]) {
			pressKey(3);
		} else if (keys[15]) {
			pressKey(4);
		} else if (keys[16]) {
			pressKey(5);
		} else if (keys[17]) {
			pressKey(6);
		} else if (keys[18]) {
			pressKey(7);
		} else if (keys[19]) {
			pressKey(8);
		} else if (keys[8]) {
			pressKey(10);
		} else if (keys[9]) {
			// Cycles 0 → 1 → 2 → 0 and abandons any open multi-tap cycle.
			caseMode++;
			if (caseMode > 2) {
				caseMode = 0;
			}

			cursorIndex = -1;
			ScreenStackCanvas.getInstance().repaint();

			keyPressed[9] = false;
		} else if (keys[10]) {
			if (inputText.length() > 0) {
				inputText.delete(inputText.length() - 1, inputText.length());
			}

			if ((editMode == 1) && (pendingText != null)) {
				if (pendingText.length() > 0)
					pendingText.delete(pendingText.length() - 1, pendingText.length());
			}

			ScreenStackCanvas.getInstance().repaint();

			keyPressed[11] = false;
		}
		else if (keys[20]) {

			if (inputText.length() > 0) {
				inputText.delete(inputText.length() - 1, inputText.length());
			}

			if ((editMode == 1) && (pendingText != null)) {
				if (pendingText.length() > 0)
					pendingText.delete(pendingText.length() - 1, pendingText.length());
			}

			ScreenStackCanvas.getInstance().repaint();

		}else if(keys[4]){
			notifyAction(keyBase + 6);
			ScreenStackCanvas.getInstance().repaint();
		}else if(keys[5]){
			notifyAction(keyBase + 7);
			ScreenStackCanvas.getInstance().repaint();
		}else if(keys[6]){
			notifyAction(keyBase + 8);
			ScreenStackCanvas.getInstance().repaint();
		}

	}

	// Hides the last visible character of the masked text behind '*'
	private void maskPendingChar() {
		// Null or empty pendingText is left alone; callers mask before appending, so only the
		// newest character stays readable.
		if (pendingText != null && pendingText.length() > 0) {
			pendingText.delete(pendingText.length() - 1, pendingText.length());
			pendingText.append("*");
		}
	}

	/**
	 * Exceptions are caught and dropped, so a key of -1 from a touch outside the grid in a letter
	 * mode changes nothing: keyPressed[-1] throws first.
	 */
	private void pressKey(int key) {
		try {
			if (caseMode == 2) {
				if (selectedKey != key) {
					cursorIndex = -1;
					keyPressed[selectedKey] = false;
					holdCounter = 0;
				}

				selectedKey = key;

				if (inputText.length() == maxLength) {
					inputText.delete(0, maxLength);
					if (pendingText != null)
						pendingText.delete(0, maxLength);
				}

				inputText.append(keyLabels[key]);
				if (editMode == 1) {
					maskPendingChar();
					pendingText.append(keyLabels[key]);
					lastInputTime = System.currentTimeMillis();
				}
			} else if ((caseMode == 0) || (caseMode == 1)) {
				keyPressed[key] = true;

				if (selectedKey != key) {
					cursorIndex = -1;
					keyPressed[selectedKey] = false;
					holdCounter = 0;
				}

				// Same key tapped again inside the repeat window: remove the character the
				// previous tap produced, so the next one in the cycle replaces it.
				if (holdCounter != 0) {
					if (inputText.length() > 0) {
						inputText.delete(inputText.length() - 1, inputText.length());
						if (editMode == 1) {
							if (pendingText.length() > 0)
								pendingText.delete(pendingText.length() - 1, pendingText.length());
							lastInputTime = -1;
						}
					}
				}

				holdCounter = 1;
				selectedKey = key;
				// For key '2' ("ABC"), successive taps give A, B, C, then the label '2' at index
				// 3, then wrap back to A.
				cursorIndex++;

				cursorIndex = (cursorIndex > multiTapLetters[key].length() ? 0 : cursorIndex);

				if (inputText.length() == maxLength) {
					inputText.delete(0, maxLength);
					if (pendingText != null)
						pendingText.delete(0, maxLength);
				}

				if (cursorIndex == multiTapLetters[key].length()) {
					inputText.append(keyLabels[key]);
					if (editMode == 1) {
						maskPendingChar();
						pendingText.append(keyLabels[key]);
						lastInputTime = System.currentTimeMillis();
					}
				} else {
					if (caseMode == 0) {
						inputText.append(multiTapLetters[key].charAt(cursorIndex));
						if (editMode == 1) {
							maskPendingChar();
							pendingText.append(multiTapLetters[key].charAt(cursorIndex));
							lastInputTime = System.currentTimeMillis();
						}
					} else if (caseMode == 1) {
						inputText.append(multiTapLettersLower[key].charAt(cursorIndex));
						if (editMode == 1) {
							maskPendingChar();
							pendingText.append(multiTapLettersLower[key].charAt(cursorIndex));
							lastInputTime = System.currentTimeMillis();
						}
					}
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Returns the index of the key containing the point, or -1. Keys are searched only when
	 * owner.contains returns true.
	 */
	private int keyIndexAt(int x, int y) {
		if (owner.contains(x, y)) {
			for (int i = 0; i < keyBounds.length; i++) {
				// Bounds are half-open, so a point exactly at x + width or y + height lies outside
				// the key.
				if ((x >= keyBounds[i][0]) && (x < keyBounds[i][0] + keyBounds[i][2]) && (y >= keyBounds[i][1])
						&& (y < keyBounds[i][1] + keyBounds[i][3])) {
					return i;
				}
			}
		}

		return -1;
	}

	public final String getText() {
		return inputText.toString();
	}

	/**
	 * Digit mode only highlights on press and enters the character on release. Letter modes enter
	 * letters on press and leave '*' and '#' to release. They route '0' through handleKeys by
	 * raising keys[8] on the canvas key array, which pointerReleased lowers.
	 */
	public final void pointerPressed(int x, int y) {
		// A touch for which toggleButton.contains returns true cycles the case mode before
		// the key is resolved.
		if (toggleButton.contains(x, y) == true) {
			caseMode++;

			if (caseMode > 2) {
				caseMode = 0;
			}
		}

		int key = keyIndexAt(x, y);

		if (caseMode == 2) {
			if (key >= 0) {
				keyPressed[key] = true;
				selectedKey = key;
			}
		} else if ((caseMode == 0) || (caseMode == 1)) {
			if (key == 9) {
				keyPressed[key] = true;
				if (selectedKey != key) {
					keyPressed[selectedKey] = false;
				}

				selectedKey = key;
				cursorIndex = -1;
				holdCounter = 0;
			} else if (key == 10) {
				ScreenStackCanvas.getInstance().getKeyArray()[8] = true;
				handleKeys(ScreenStackCanvas.getInstance().getKeyArray());
			}
			else if(key == 11){
				keyPressed[key] = true;
				if (selectedKey != key) {
					keyPressed[selectedKey] = false;
				}

				selectedKey = key;
				cursorIndex = -1;
				holdCounter = 0;
			}
			else {
				pressKey(key);
			}
		}

		super.pointerPressed(x, y);
	}

	/**
	 * It acts only when the touch ends on the key it started on; otherwise it drops the highlight
	 * or the matching canvas key flag without entering anything. In letter modes, releasing on a
	 * letter key does nothing, because pressKey already ran on press.
	 */
	public final void pointerReleased(int x, int y) {
		int key = keyIndexAt(x, y);

		if (selectedKey == key) {
			if (caseMode == 2) {
				if (key == 9) {
					caseMode++;
					if (caseMode > 2) {
						caseMode = 0;
					}

					cursorIndex = -1;
					keyPressed[9] = false;
				} else if (key == 11) {
					if (inputText.length() > 0) {
						inputText.delete(inputText.length() - 1, inputText.length());
						if ((editMode == 1) && (pendingText != null)) {
							if (pendingText.length() > 0)
								pendingText.delete(pendingText.length() - 1, pendingText.length());
						}
					}

					keyPressed[11] = false;
				} else {
					pressKey(key);
				}
			} else if ((caseMode == 0) || (caseMode == 1)) {
				if (key == 9) {
					caseMode++;
					if (caseMode > 2) {
						caseMode = 0;
					}

					cursorIndex = -1;
					keyPressed[9] = false;
				} else if (key == 10) {
					ScreenStackCanvas.getInstance().getKeyArray()[8] = false;
				} 
				else if (key == 11) {
					if (inputText.length() > 0) {
						inputText.delete(inputText.length() - 1, inputText.length());
						if ((editMode == 1) && (pendingText != null)) {
							if (pendingText.length() > 0)
								pendingText.delete(pendingText.length() - 1, pendingText.length());
						}
					}

					keyPressed[11] = false;
				} 
			}
		} else {
			if (caseMode == 2) {
				keyPressed[selectedKey] = false;
			} else if ((caseMode == 0) || (caseMode == 1)) {
				if (selectedKey == 9) {
					ScreenStackCanvas.getInstance().getKeyArray()[9] = false;
					cursorIndex = -1;
					keyPressed[selectedKey] = false;
					holdCounter = 0;
				} else if (selectedKey == 10) {
					ScreenStackCanvas.getInstance().getKeyArray()[8] = false;
				} else if (selectedKey == 11) {
					ScreenStackCanvas.getInstance().getKeyArray()[10] = false;
					cursorIndex = -1;
					keyPressed[selectedKey] = false;
					holdCounter = 0;
				}
			}
		}

		super.pointerReleased(x, y);
	}

	/**
	 * Flag 0 replaces the text and flag 1 only empties pendingText; every call hides the popup by
	 * resetting popupState.
	 */
	public final void setText(String text, int flag) {
		if (flag == 0) {
			inputText = new StringBuffer();
			inputText.append(text);
		} else if (flag == 1) {
			pendingText = new StringBuffer();
		}

		popupState = 0;
	}

	public final void setCaseMode(int mode) {
		caseMode = mode;
	}

	/**
	 * Only mode 1 allocates a fresh, empty pendingText; it is not seeded from inputText, so text
	 * entered earlier is not shown while masking.
	 */
	public final void setEditMode(int flag) {
		editMode = (byte) flag;

		if (editMode == 1) {
			pendingText = new StringBuffer();
		}
	}

	/**
	 * Draws nothing while popupState is 0. It advances holdCounter as draw does, so a multi-tap
	 * cycle still expires under the popup. It then shows the hint above a white box with
	 * inputText, and the current mode name below it.
	 */
	public final void paintPopup(Graphics g) {
		if (popupState == 0)
			return;

		if (((caseMode == 0) || (caseMode == 1)) && (holdCounter > 0)) {
			holdCounter++;

			holdCounter = holdCounter > repeatTimeout / 100 ? 0 : holdCounter;

			if (holdCounter == 0) {
				cursorIndex = -1;
			}
		}

		// The window is hanWidth × 10 + 10 wide and three lines plus 15 pixels tall, centred on
		// the screen.
		int windowWidth = AppState.hanWidth * 10 + 10;
		int windowHeight = AppState.fontHeight * 3 + 15;
		int windowX = (AppState.screenWidth - windowWidth) / 2;
		int windowY = (AppState.screenHeight - windowHeight) / 2;

		g.setClip(windowX, windowY, windowWidth + (AppState.hanWidth << 1), windowHeight);
		g.setColor(0x7E542A);
		g.fillRect(windowX, windowY, windowWidth, windowHeight);
		g.setColor(0xD3D3D3);
		g.drawRect(windowX + 2, windowY + 2, windowWidth - 4, windowHeight - 5);
		g.drawRect(windowX + 1, windowY + 1, windowWidth - 2, windowHeight - 3);
		g.drawLine(windowX + 2, windowY, windowX + windowWidth - 2, windowY);
		g.drawLine(windowX + 2, windowY + windowHeight - 1, windowX + windowWidth - 2, windowY
				+ windowHeight - 1);
		g.drawLine(windowX, windowY + 1, windowX, windowY + windowHeight - 2);
		g.drawLine(windowX + windowWidth, windowY + 1, windowX + windowWidth, windowY
				+ windowHeight - 2);

		int textBoxWidth = AppState.hanWidth * 9;
		int textBoxHeight = AppState.fontHeight + 2;
		int textBoxX = (AppState.screenWidth - textBoxWidth) / 2;
		int textBoxY = (AppState.screenHeight - textBoxHeight) / 2;

		g.setColor(0xFFFFFF);
		g.fillRect(textBoxX, textBoxY, textBoxWidth, textBoxHeight);
		g.setColor(0xFFFFFF);
		g.drawString(hintText, AppState.screenWidth / 2, textBoxY - 2, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawString(modeNames[caseMode], AppState.screenWidth / 2, textBoxY + textBoxHeight + 2,
				Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.drawString(inputText.toString(), textBoxX + textBoxWidth / 2, textBoxY
				+ (textBoxHeight - AppState.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.drawRect(textBoxX + 1, textBoxY + 1, textBoxWidth - 2, textBoxHeight - 2);
		g.drawRect(textBoxX, textBoxY, textBoxWidth, textBoxHeight);
	}

	/**
	 * Mirrors handleKeys for the popup: any character entry opens the popup or keeps it open by
	 * setting popupState to 1, while mode toggles and deletes are ignored until it is open.
	 */
	public final void processPopupKeys(boolean[] keys) {
		int code = ScreenStackCanvas.getInstance().getLastKeyCode();
		ScreenStackCanvas.getInstance().clearKey();

		String letter;
		if ((letter = Log.keyToText(code, caseMode)).length() > 0) {
			if (inputText.length() == maxLength) {
				inputText.delete(0, maxLength);
				if (pendingText != null)
					pendingText.delete(0, maxLength);
			}
			inputText.append(letter);
			if (editMode == 1) {
				maskPendingChar();
				pendingText.append(letter);
				lastInputTime = System.currentTimeMillis();
			}
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		}

		if (keys[11]) {
			pressKey(0);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[12]) {
			pressKey(1);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[13]) {
			pressKey(2);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[14]) {
			pressKey(3);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[15]) {
			pressKey(4);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[16]) {
			pressKey(5);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[17]) {
			pressKey(6);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[18]) {
			pressKey(7);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[19]) {
			pressKey(8);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[8]) {
			pressKey(10);
			popupState = 1;
			ScreenStackCanvas.getInstance().repaint();
			return;
		} else if (keys[9]) {
			if (popupState == 0) {
				return;
			}

			// Here the toggle switches only between digit mode and uppercase, never lowercase, and
			// the result is copied into AppState.fontSize.
			caseMode = (caseMode == 2 ? 0 : 2);
			AppState.fontSize = caseMode;

			cursorIndex = -1;

			keyPressed[9] = false;

			ScreenStackCanvas.getInstance().repaint();

		} else if (keys[10]) {
			if (popupState == 0) {
				return;
			}

			if (inputText.length() > 0) {
				inputText.delete(inputText.length() - 1, inputText.length());
			}

			if ((editMode == 1) && (pendingText != null)) {
				if (pendingText.length() > 0)
					pendingText.delete(pendingText.length() - 1, pendingText.length());
			}

			// Deleting down to empty moves state 1 to 2, and one more delete on empty text moves 2
			// to 0, hiding the popup. With "A" open, the first delete leaves "" in state 2 and the
			// second closes it.
			if (inputText.length() == 0 && popupState == 1) {
				popupState = 2;

			} else if (inputText.length() == 0 && popupState == 2) {
				popupState = 0;
			}
			keyPressed[11] = false;

		}
		else if (keys[20]) {
			if (popupState == 0) {
				return;
			}

			if (inputText.length() > 0) {
				inputText.delete(inputText.length() - 1, inputText.length());
			}

			if ((editMode == 1) && (pendingText != null)) {
				if (pendingText.length() > 0)
					pendingText.delete(pendingText.length() - 1, pendingText.length());
			}

			if (inputText.length() == 0 && popupState == 1) {
				popupState = 2;
				return;
			} else if (inputText.length() == 0 && popupState == 2) {
				popupState = 0;
				return;
			}
			
		}

	}

	public final void layout() {
	}
}
