/*
 * Holds short start and end offsets and a child Vector that starts empty for each instance;
 * tokenSize is shared.
 */
package unnamed;

import java.util.Vector;

final class Segment {

  public static int tokenSize = 4;

  public short startOffset;
  public short endOffset;
  public Vector children;

  public Segment() {
    this.children = new Vector();
  }

}
