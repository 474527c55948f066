/*
 * Wraps a single Data payload in its public, mutable data field.
 */
package ooo.oxo.early.model;

public class Base {

    public Data data;

}
