/*
 * Declares an empty class with only a no-argument constructor.
 */
package unnamed;

final class Placeholder {

  public Placeholder() {}

}
