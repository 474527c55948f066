/*
 * Binds a list of Song objects to rows inflated from feed_list_item. Each row shows the song name
 * and a cover loaded through Glide. Taps on the row or on its more view go to one optional
 * listener, along with the song and its adapter position. The adapter keeps the caller's list and
 * reads it on every bind and count, so the owner changes that list and then notifies the adapter.
 */
package ooo.oxo.early.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

import ooo.oxo.early.R;
import ooo.oxo.early.model.Song;

/**
 * 播放列表适配器
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.Holder> {

    private Activity context;
    /**
     * Stored by reference, not copied, so changes the owner makes to this list show up on the next
     * count or bind.
     */
    private List<Song> songs;
    /**
     * May stay null; both click handlers check it first, so taps do nothing until a listener is
     * set.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FeedAdapter(Activity context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false stops the inflater from attaching the row itself; RecyclerView attaches it
        // later, and parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The listeners below capture this song and position, so a click reports the values from
        // this row's last bind, not a lookup at click time.
        final Song song = songs.get(position);
        holder.musicTitle.setText(song.name);
        // DiskCacheStrategy.ALL keeps both the source image and resized results on disk, so
        // rebinding the same cover avoids another fetch.
        Glide.with(context).load(song.cover).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.album);
        // A new listener is set on each bind and replaces the one from the row's previous bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(song, position);
                }
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemMoreClick(song, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class Holder extends CommonHolder {

        public Holder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(Song currentSong, int currentPosition);

        void onItemMoreClick(Song currentSong, int currentPosition);
    }
}
