/*
 * Binds songs to cards that show cover, title, duration, tags and play and add-to-list icons, and
 * forwards card, play, add and download taps to an OnItemClickListener along with the song and its
 * bound position. The play icon follows lastSong, which updatePlayState sets. The add icon follows
 * song.isAddToList, or a payload bind after an add tap. The song list is held by reference, so the
 * caller must notify after changing it.
 */
package ooo.oxo.early;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

import ooo.oxo.early.model.Song;
import ooo.oxo.early.model.Tags;
import ooo.oxo.early.utils.TimeUtils;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.Holder> {

    private Activity context;
    private List<Song> songLists;
    private OnItemClickListener onItemClickListener;
    /**
     * Name of the song last reported playing; empty when playback stopped. Its card shows pause.
     */
    private String lastSong = "";
    /**
     * Row of the last song reported as playing; it is rebound when another song starts, so its
     * icon returns to play.
     */
    private int lastPosition;

    public MusicListAdapter(Activity context, List<Song> songList) {
        this.context = context;
        this.songLists = songList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.muisc_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        Song song = songLists.get(i);
        // Kept on the holder for its click handler.
        holder.song = song;
        holder.position = i;

        holder.musicTitle.setText(song.name);
        holder.musicDuration.setText(TimeUtils.secToTime(song.audioLength));

        // DiskCacheStrategy.ALL caches both the source and the resized image.
        Glide.with(context)
                .load(song.cover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.cover);

        setTags(holder, song);

        // Matched by name, so every row whose song has that name shows pause.
        holder.actionPlay.setImageResource(song.name.equals(lastSong) ? R.drawable.ic_pause_black_24dp
                : R.drawable.ic_play_arrow_black_24dp);
        if (song.isAddToList) {
            holder.addToList.setImageResource(R.drawable.ic_playlist_add_check_white_24px);
        } else {
            holder.addToList.setImageResource(R.drawable.ic_playlist_add_black_24dp);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // The default implementation performs a full bind first; any payload, as sent by the
        // add-to-list tap, then forces the checked icon.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            holder.addToList.setImageResource(R.drawable.ic_playlist_add_check_white_24px);
        }
    }

    private void setTags(Holder holder, Song song) {
        StringBuilder tags = new StringBuilder();
        for (Tags tag : song.tags) {
            tags.append(tag.name).append(" ");
        }
        // Writes the joined text back into the song model, for example "rock live " for two tags.
        song.tag = tags.toString();
        holder.musicTag.setText(tags.toString());
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    public void updatePlayState(Song last, int position, boolean isPlaying) {

        // Acts only when the app playlist has as many songs as this list, taken as the sign that
        // this list is the one playing.
        if (App.getInstance().getPlayList().songs().size() == songLists.size()) {
            if (isPlaying) {
                // Rebinds the previous playing row before lastSong changes, so it shows play
                // again.
                notifyItemChanged(lastPosition);

                lastSong = last.name;
                lastPosition = position;
            } else {
                // lastPosition is kept, so the next start still rebinds that row.
                lastSong = "";
            }

            // Rebinds the rows from two before to two after position that the list holds; each
            // bind sets its play icon from lastSong.
            int start = Math.max(0, position - 2);
            notifyItemRangeChanged(start, Math.min(position + 3, songLists.size()) - start);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song song, int position);

        void onActionToggle(Song song, int position);

        void onAddToList(Song song, int position);

        void onDownload(Song song);
    }

    /**
     * A non-static inner class, so its clicks can reach the adapter's listener and
     * notifyItemChanged.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        ImageView cover;
        TextView musicTitle;
        TextView musicDuration;
        TextView musicTag;
        Song song;
        ImageButton actionPlay;
        int position;
        ImageButton addToList;
        ImageButton download;

        public Holder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
            actionPlay = itemView.findViewById(R.id.action_play);
            musicTag = itemView.findViewById(R.id.music_tag);
            musicDuration = itemView.findViewById(R.id.music_duration);
            musicTitle = itemView.findViewById(R.id.music_title);
            cover = itemView.findViewById(R.id.music_album);

            actionPlay = itemView.findViewById(R.id.action_play);
            actionPlay.setOnClickListener(this);
            addToList = itemView.findViewById(R.id.action_addToList);
            addToList.setOnClickListener(this);
            download = itemView.findViewById(R.id.action_download);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set.
            if (onItemClickListener != null) {
                if (v.getId() == R.id.card_view) {
                    onItemClickListener.onItemClick(song, position);
                } else if (v.getId() == R.id.action_play) {
                    onItemClickListener.onActionToggle(song, position);
                } else if (v.getId() == R.id.action_addToList) {
                    onItemClickListener.onAddToList(song, position);
                    // Rebinds this row with the song as payload, which makes the payload bind show
                    // the checked icon.
                    notifyItemChanged(position, song);
                } else if (v.getId() == R.id.action_download) {
                    onItemClickListener.onDownload(song);
                }
            }
        }
    }
}
