/*
 * Prints a two-dimensional string array to standard output and also carries an integer code, which
 * the pages read through getCode as the event passed to their post methods.
 */
package unnamed;

public class ArrayPrinter {

    public ArrayPrinter() {
    }

    /**
     * Each row prints as its cells joined by "|" inside "  {" and "}", with a comma after every
     * row but the last. For example, {{"a","b"},{"c"}} prints "  {a|b}," then "  {c}", followed by
     * "}" and "length=2". A null row prints as "  {}".
     */
    public static void printArray(String a[][], String msg) {
        if (a == null)
            System.out.println((new StringBuffer()).append(msg).append(" is null!").toString());
        else {
            System.out.println((new StringBuffer()).append(msg).append("={").toString());
            for (int i = 0; i < a.length; i++) {
                String s = "  {";
                for (int j = 0; a[i] != null && j < a[i].length; j++)
                    if (j < a[i].length - 1)
                        s = (new StringBuffer()).append(s).append("").append(a[i][j]).append("|").toString();
                    else
                        s = (new StringBuffer()).append(s).append("").append(a[i][j]).toString();

                s = (new StringBuffer()).append(s).append("}").toString();
                if (i < a.length - 1)
                    System.out.println((new StringBuffer()).append(s).append(",").toString());
                else
                    System.out.println(s);
            }

            System.out.println("}");
            System.out.println((new StringBuffer()).append("length=").append(a.length).toString());
        }
    }

    public ArrayPrinter(int i, Object obj) {
        code = 0;
    }

    public ArrayPrinter(int code, int i, Object obj) {
        this(0, obj);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private int code;
}
