/*
 * Element type of the tags lists on Song, Download, Favorites and SongList; holds an id and a
 * name.
 */
package ooo.oxo.early.model;

public class Tags {

    public String id;
    public String name;


}
