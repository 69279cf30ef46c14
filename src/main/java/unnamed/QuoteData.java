/*
 * A mutable record of public fields with no methods, holding text identifiers, integer grids and
 * arrays, a position and size, a selection flag, label text, a colour and a minimum and maximum
 * value.
 */
package unnamed;

public final class QuoteData {

    public String   code;
    public int[][]  grid;
    public int      count;
    public String   market;
    public int      level;
    public String[] codeList;
    public int[]    sizes;
    public int[][]  matrix;
    public int      left   = 0;
    public int      top    = 0;
    public boolean  selected = false;
    public int      width  = 0;
    public int      height = 0;
    public String   label  = null;
    public int      color  = 0;
    public String   subtitle = "";
    public String   hint     = "";
    public int      minValue = 0;
    public int      maxValue = 0;
}
