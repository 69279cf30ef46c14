/*
 * Draws a vertical scroll bar whose thumb position follows an item index from 0 to count - 1. The
 * constructor sizes the thumb from the track length and count, then derives a fixed-point step.
 * setIndex, stepBack and stepForward each recompute thumbOffset from that step, clamp it to the
 * track and pin it to the end on the last index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Control
{
	private int thumbLength;
	private int thumbOffset;
	private int stepSize;
	private int index, count;
	private int trackLength;
	private boolean locked;
	private int scale;
	
	public ScrollBar(Rect bounds, int count)
	{
		super(bounds);
		
		thumbLength  = thumbOffset  = stepSize   = 0;
		trackLength  = 0;
		scale = 1;
		
		this.count = count;
		
		index  = 0;
		locked = false;
		
		trackLength  = height - 2;
		// The thumb length is the track divided by count, rounded up and at least 3. With height
		// 102 and count 7, the track is 100 and the thumb is 15.
		thumbLength  = trackLength / count;
		thumbLength += trackLength % count == 0 ? 0 : 1;
		thumbLength  = thumbLength < 3 ? 3 : thumbLength;
		thumbOffset  = thumbLength * index;
		
		// Step size is kept in fixed point, scaled by 10000
		if (count - 1 > 0)
		{
			// In that example the step is 10000 * 85 / 6 = 141666, so index 3 gives an offset of
			// 42.
			stepSize = 10000 * (trackLength - thumbLength) / (count - 1);
		}
	}
	
	public final void draw(Graphics g)
	{
		g.setClip(x, y, width, height);
		
		g.setColor(0x000000);
		g.fillRect(x, y, width, height);
		
		g.setColor(128, 128, 128);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		
		g.setColor(0xFEFEFE);
		// scale multiplies only the drawn height. thumbOffset is unaffected.
		g.fillRect(x + 1, y + thumbOffset  + 1, width - 2, thumbLength * scale);
	}
	
	public final int getThumbPosition()
	{
		// Adds 2 to the unclamped step position, so index 3 above gives 44.
		int position = 2;
		
		position += (index * stepSize) / 10000;
		
		return position;
	}
	
	public final int getThumbOffset()
	{
		return thumbOffset;
	}
	
	public final int getThumbLength()
	{
		return thumbLength;
	}
	
	public final int getScale()
	{
		return scale;
	}
	
	public final void setScale(int scale)
	{
		this.scale = scale;
		
		// A zero scale is replaced with 1 so the thumb never disappears.
		if (this.scale == 0)
		{
			this.scale = 1;
		}
	}
	
	public final void setIndex(int index)
	{
		this.index = index;
		
		thumbOffset = (stepSize * this.index) / 10000;
		
		if (thumbOffset > trackLength - thumbLength)
		{
			thumbOffset =  trackLength - thumbLength;
		}
		
		// The last index always puts the thumb flush with the bottom, covering any rounding
		// shortfall in the step.
		if (this.index + 1 == count)
		{
			thumbOffset = trackLength - thumbLength;
		}
	}
	
	public final void stepBack()
	{
		index--;
		
		if (index <= 0) index = 0;
		
		thumbOffset = (stepSize * index) / 10000;
		
		if (thumbOffset > trackLength - thumbLength)
		{
			thumbOffset =  trackLength - thumbLength;
		}
		
		if (index + 1 == count)
		{
			thumbOffset = trackLength - thumbLength;
		}
	}
	
	public final void stepForward()
	{
		index++;
		
		if (index >= count - 1) index = count - 1;
		
		thumbOffset = (stepSize * index) / 10000;
		
		if (thumbOffset > trackLength - thumbLength)
		{
			thumbOffset = trackLength - thumbLength;
		}
		
		if (index + 1 == count)
		{
			thumbOffset = trackLength - thumbLength;
		}
	}
	
	public final void layout()
	{
		
	}
}
