/*
 * Declares an empty public class in the utils package, with no members.
 */
package ooo.oxo.early.utils;

public class AlbumUtils {

}
