/*
 * Stores one track in LiteOrm's song table and passes it as a Parcelable, with Serializable also
 * declared. The column fields are both stored and parcelled. tags is neither stored nor parcelled.
 * isAddToList is kept out of the table by @Ignore but still travels in the parcel as a trailing
 * byte.
 */
package ooo.oxo.early.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table("song")
public class Song implements Parcelable,Serializable{

    @Column("id")
    public String id;
    @Column("name")
    public String name;
    @Column("stream")
    public String stream;
    @Column("cover")
    public String cover;
    @Column("description")
    public String description;
    @Column("audioLength")
    public int audioLength;
    @Column("tag")
    public String tag;
    @Ignore
    public List<Tags> tags;

    @Ignore
    public boolean isAddToList;

    public Song() {
    }


    /**
     * Takes tag before audioLength, the reverse of the parcel order; isAddToList starts false.
     */
    public Song(String id, String name, String stream, String cover, String description,String tag, int audioLength) {
        this.id = id;
        this.name = name;
        this.stream = stream;
        this.cover = cover;
        this.description = description;
        this.tag = tag;
        this.audioLength = audioLength;
    }

    /**
     * Reads in writeToParcel's exact order: five strings, audioLength, tag, then the flag byte.
     */
    protected Song(Parcel in) {
        id = in.readString();
        name = in.readString();
        stream = in.readString();
        cover = in.readString();
        description = in.readString();
        audioLength = in.readInt();
        tag = in.readString();
        // Any nonzero byte reads as true.
        isAddToList = in.readByte() != 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(stream);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeInt(audioLength);
        dest.writeString(tag);
        // Writes 1 or 0, which the reading constructor turns back into the flag.
        dest.writeByte((byte) (isAddToList ? 1 : 0));
    }
}
