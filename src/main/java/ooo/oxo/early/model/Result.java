/*
 * Pairs an id with a name; Search holds a list of these.
 */
package ooo.oxo.early.model;

public class Result {
    public String id;
    public String name;
}
