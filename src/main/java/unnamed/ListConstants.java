/*
 * Holds one shared mutable limit, listLimit, starting at seven.
 */
package unnamed;

final class ListConstants {

  public static int listLimit = 7;

}
