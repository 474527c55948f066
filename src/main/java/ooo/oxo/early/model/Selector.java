/*
 * Pairs an int resource id with a name, both set by the only constructor.
 */
package ooo.oxo.early.model;

public class Selector {
    public int resId;
    public String name;

    public Selector(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
