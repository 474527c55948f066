/*
 * Binds stored Favorites records to song rows of the feed_list_item layout, showing each name and
 * loading its cover with Glide, whose DiskCacheStrategy.ALL keeps both the original and the
 * resized image on disk. Taps on a row and on its overflow button go to the two methods of
 * OnItemClickListener with the record and its adapter position.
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
import ooo.oxo.early.model.Favorites;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesHolder> {

    private Activity context;
    private List<Favorites> favoritesList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FavoritesAdapter(Activity context, List<Favorites> favoritesList) {
        this.context = context;
        this.favoritesList = favoritesList;
    }

    @Override
    public FavoritesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false);
        return new FavoritesHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoritesHolder holder, final int position) {
        // The position is the one captured when this row was bound, so it matches the list only
        // while each change is followed by a rebind, as notifyDataSetChanged in the fragment does.
        final Favorites favorites = favoritesList.get(position);
        holder.musicTitle.setText(favorites.name);
        Glide.with(context).load(favorites.cover).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.album);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap a no-op; it is read at click time.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(favorites, position);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemMoreClick(favorites, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favoritesList.size();
    }

    /**
     * Adds nothing to CommonHolder; it gives this adapter its own holder type.
     */
    class FavoritesHolder extends CommonHolder {

        public FavoritesHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Favorites favorites, int position);

        void onItemMoreClick(Favorites favorites, int position);
    }
}
