/*
 * Carries the same column-annotated fields as Song, but has no @Table annotation, no Parcelable
 * support and no isAddToList flag; tags is again @Ignore.
 */
package ooo.oxo.early.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.List;

public class SongList implements Serializable{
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
}
