/*
 * Its constructor only sets local variables and keeps no state.
 */
package unnamed;

public final class NoOp {
   public NoOp() {
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = 0;
      int maxY = 0;
      NoOp self = this;
   }
}
