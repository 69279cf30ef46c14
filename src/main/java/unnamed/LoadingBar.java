/*
 * Draws a row of nine outlined cells with a fill that grows from the left to all nine, empties,
 * then grows from the right, stepping through levelPattern. Each draw call advances frameCounter
 * only while animating, so speed follows the repaint rate; start and stop both reset the counter
 * to zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingBar extends Control {
	private int cellWidth = 0;
	private int frameCounter = 0;
	private boolean animating = false;
	private int[] levelPattern = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9 };

	public LoadingBar() {
		super(AppState.detailScreen);
		cellWidth = width / 10 - 1;
	}

	public final void draw(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(0);
		g.fillRect(x, y, width, height);

		for (int i = 0; i < 9; ++i) {
			g.setColor(153, 102, 102);
			g.drawRect(x + 4 + i * (cellWidth + 3), y, cellWidth, height - 1);
		}

		int j;
		g.setColor(255, 128, 0);

		// Positive levels fill from the left, negative ones from the right
		if ((j = levelPattern[(frameCounter / 5) % levelPattern.length]) >= 0) {
			for (int i = 0; i < j; ++i) {
				g.fillRect(x + 5 + i * (cellWidth + 3), y + 1, cellWidth - 1, height - 2);
			}
		} else {
			// A negative level j fills the |j| rightmost cells, from index 8 downward; for example
			// frameCounter 57 gives 57 / 5 = 11 and levelPattern[11] = -1, so only cell 8 is
			// filled.
			for (int i = 0, k = Math.abs(j); i < k; ++i) {
				g.fillRect(x + 5 + (8 - i) * (cellWidth + 3), y + 1, cellWidth - 1, height - 2);
			}
		}

		if (animating) {
			++frameCounter;
		}
	}

	public final void start() {
		frameCounter = 0;
		animating = true;
	}

	public final void stop() {
		frameCounter = 0;
		animating = false;
	}

	public final boolean isAnimating() {
		return animating;
	}

	public final void layout() {
	}
}
