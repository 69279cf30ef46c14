/*
 * Holds one shared mutable value, maxItems, starting at nine.
 */
package unnamed;

final class MenuConstants {

  public static int maxItems = 9;

}
