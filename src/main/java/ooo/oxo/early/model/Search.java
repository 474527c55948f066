/*
 * Holds a text value together with a list of Result entries.
 */
package ooo.oxo.early.model;

import java.util.List;

public class Search {
    public String text;
    public List<Result> result;

}
