/*
 * Stores one track record in LiteOrm's favorites table and passes it as a Parcelable, with
 * Serializable also declared; its fields and parcel layout match Download. The seven
 * column-annotated fields are stored and parcelled. tags is marked @Ignore, so it is not stored,
 * and writeToParcel leaves it out too.
 */
package ooo.oxo.early.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table("favorites")
public class Favorites implements Parcelable,Serializable{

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

    public Favorites() {
    }

    /**
     * Takes tag before audioLength, while the parcel holds them the other way round.
     */
    public Favorites(String id, String name, String stream, String cover, String description,String tag, int audioLength) {
        this.id = id;
        this.name = name;
        this.stream = stream;
        this.cover = cover;
        this.description = description;
        this.tag = tag;
        this.audioLength = audioLength;
    }

    /**
     * Reads in writeToParcel's exact order; reordering either side alone mis-reads every field
     * after the change.
     */
    protected Favorites(Parcel in) {
        id = in.readString();
        name = in.readString();
        stream = in.readString();
        cover = in.readString();
        description = in.readString();
        audioLength = in.readInt();
        tag = in.readString();
    }

    public static final Creator<Favorites> CREATOR = new Creator<Favorites>() {
        @Override
        public Favorites createFromParcel(Parcel in) {
            return new Favorites(in);
        }

        @Override
        public Favorites[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new Favorites[size];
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
    }
}
