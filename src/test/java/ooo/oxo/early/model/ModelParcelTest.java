/*
 * Writes a Song, a Favorites and a Download to a Parcel and reads each back through its CREATOR,
 * checking that every field returns in order and that reading consumes exactly the bytes that were
 * written.
 */
package ooo.oxo.early.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    private static <T> T roundTrip(Parcelable model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The position is rewound before reading; the size-equals-position check after it fails if
        // createFromParcel leaves written data unread.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    @Test
    public void songFavoritesAndDownloadSurviveAParcelFieldForField() {
        // The tag ends in a space, so the expected string has two spaces before 245, which shows
        // the tag is not trimmed on the way through.
        Song song = new Song("1", "Morning Tide", "s", "c", "d", "folk ", 245);
        // Set after construction to check that this flag is written to the parcel as well.
        song.isAddToList = true;
        Song songCopy = roundTrip(song, Song.CREATOR);
        assertEquals("1 Morning Tide s c d folk  245", songCopy.id + " " + songCopy.name + " " + songCopy.stream + " "
                + songCopy.cover + " " + songCopy.description + " " + songCopy.tag + " " + songCopy.audioLength);
        assertTrue(songCopy.isAddToList);

        Favorites favorites = roundTrip(new Favorites("2", "n", "s", "c", "d", "t", 198), Favorites.CREATOR);
        assertEquals("2 n s c d t 198", favorites.id + " " + favorites.name + " " + favorites.stream + " "
                + favorites.cover + " " + favorites.description + " " + favorites.tag + " " + favorites.audioLength);

        Download download = roundTrip(new Download("3", "n", "s", "c", "d", "t", 312), Download.CREATOR);
        assertEquals("3 n s c d t 312", download.id + " " + download.name + " " + download.stream + " "
                + download.cover + " " + download.description + " " + download.tag + " " + download.audioLength);
    }
}
