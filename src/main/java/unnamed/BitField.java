/*
 * Keeps one int bit word; setLowBits clears its low six bits, then ORs in the argument.
 */
package unnamed;

final class BitField {

  public int bits;

  /**
   * Sets 6 low bits.
   */
  public final void setLowBits(int bits) {
    this.bits = this.bits & 0xffffffc0 | bits;
  }

}
