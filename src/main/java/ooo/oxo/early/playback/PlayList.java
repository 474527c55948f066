/*
 * Holds the songs for playback, but keeps the current position in App's shared play index, which
 * every index read and move goes through. next and last step that index with wraparound and return
 * the song there. getCurrentSong(int) jumps to a given index.
 */
package ooo.oxo.early.playback;

import java.util.List;

import ooo.oxo.early.App;
import ooo.oxo.early.model.Song;

public class PlayList {

    private static final int NO_POSITION = -1;
    private List<Song> songs;
    private int playIndex = NO_POSITION;


    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }


    public List<Song> songs() {
        return songs;
    }


    public int getPlayIndex() {
        return App.getInstance().getPlayIndex();
    }

    boolean hasNext() {
        return songs.size() != 0;
    }

    /**
     * Wraps past the end to 0: with 3 songs, index 2 gives 0, and NO_POSITION gives 0 as well; the
     * list must be non-empty, as hasNext checks.
     */
    public Song next() {
        int position = App.getInstance().getPlayIndex();
        position++;
        if (position >= songs.size()) {
            position = 0;
        }
        App.getInstance().setPlayIndex(position);
        return songs.get(position);
    }

    boolean hasLast() {
        return songs != null && songs.size() > 0;
    }

    /**
     * Wraps below 0 to the last song: with 3 songs, index 0 gives 2.
     */
    public Song last() {
        int position = App.getInstance().getPlayIndex();
        position--;
        if (position < 0) {
            position = songs.size() - 1;
        }
        App.getInstance().setPlayIndex(position);
        return songs.get(position);
    }


    public Song getCurrentSong(){
        if (songs.size() ==0 || App.getInstance().getPlayIndex()==NO_POSITION){
            return null;
        }else {
            return songs.get(App.getInstance().getPlayIndex());
        }
    }

    /**
     * Stores i as the shared index before fetching the song there.
     */
    public Song getCurrentSong(int i) {
        App.getInstance().setPlayIndex(i);
        return songs.get(i);
    }

}
