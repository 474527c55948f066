/*
 * Groups one song, a list of songs and a list of search entries.
 */
package ooo.oxo.early.model;

import java.util.List;

public class Data {
    public Song song;
    public List<Song> songs;
    public List<Search> search;


}
