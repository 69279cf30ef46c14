/*
 * Bundles three bytes, a kind byte, an offset and a length into one mutable record; isValidKind
 * accepts only the kinds 'D' and 'M'.
 */
package unnamed;

final class Record {

  public byte first;
  public byte second;
  public byte third;
  public byte kind;
  public int offset;
  public int length;

  public Record(byte first, byte second, byte third, byte kind, int offset, int length) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.kind = kind;
    this.offset = offset;
    this.length = length;
  }

  public final boolean isValidKind() {
    if (kind == 'D' || kind == 'M') return true;
    return false;
  }

}
