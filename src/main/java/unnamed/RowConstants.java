/*
 * Holds a shared mutable default margin of eight, plus a width and height for each instance.
 */
package unnamed;

final class RowConstants {

  public static int defaultMargin = 8;

  public int width;
  public int height;

}
