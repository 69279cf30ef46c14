/*
 * Holds one shared mutable count, flagCount, starting at three.
 */
package unnamed;

final class FlagConstants {

  public static int flagCount = 3;

}
