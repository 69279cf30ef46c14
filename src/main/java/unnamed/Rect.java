package unnamed;

/**
 * Rect encapsulates a 2D rectangle defined by its top-left corner
 * location, width, and height. A rectangle is described by the
 * following relationships:
 * <br>
 * <br>For any point (x,y), the rectangle contains the point if and only if:
 * <pre>
 * x >= this.x 
 * y >= this.y 
 * x <  this.x + width  (see note below)
 * y <  this.y + height (see note below)
 * </pre>
 * <br>Note: The width and height of a rectangle object
 * represent the range of the valid <i>interior</i> pixel locations
 * spanned by the rectangle. Therefore the right-most edge of the
 * rectangle is considered to be out of range by one pixel.
 */
public final class Rect {

  /** The x position of the rectangular region */
  public int x;
  /** The y position of the rectangular region */
  public int y;
  /** The width of the rectangular region */
  public int width;
  /** The height of the rectangular region */
  public int height;

  public Rect() {
    this(0, 0, 0, 0);
  }

  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Checks a point against this rectangle
   * @param px the x position of the point
   * @param py the y position of the point
   * @return true if the point <tt>(px,py)</tt> lies within the
   * rectangle's boundary, otherwise false
   */
  public final boolean contains(int px, int py) {
    Rect r = this;
    int right;
    int bottom;

    int w = r.width;
    int h = r.height;
    // ORing the two ints is negative exactly when either sign bit is set, so one test covers both
    // dimensions.
    if ((w | h) < 0) {
      // At least one of the dimensions is negative...
      return false;
    }
    // Note: if either dimension is zero, tests below must return false...
    int rx = r.x;
    int ry = r.y;
    if (px < rx || py < ry) return false;

    // w and h become the exclusive right and bottom edges. `w < rx` catches an int overflow of x +
    // width. Example: x 10, width 5 gives right 15, so px 14 is inside and px 15 is not.
    w += rx;
    h += ry;
    //    overflow || intersect
    return (w < rx || w > px) && (h < ry || h > py);
  }

}
