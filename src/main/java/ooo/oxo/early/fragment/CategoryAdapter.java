/*
 * Shows a list of Selector entries, each an icon and a label, as rows of the more_item layout in a
 * RecyclerView. A click on a row hands that row's icon resource id to the registered
 * OnItemSelectListener, so the caller tells actions apart by drawable id rather than by position
 * or label.
 */
package ooo.oxo.early.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ooo.oxo.early.R;
import ooo.oxo.early.model.Selector;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    private Activity context;
    private List<Selector> items;
    private OnItemSelectListener onItemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public CategoryAdapter(Activity context, List<Selector> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Selector selector = items.get(position);
        holder.icon.setImageResource(selector.resId);
        holder.name.setText(selector.name);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the adapter is
                // attached; with none set, a click does nothing.
                if (onItemSelectListener != null)
                    onItemSelectListener.onItemSelect(selector.resId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView icon;
        TextView name;

        public Holder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Receives the drawable id of the chosen Selector; two entries sharing an icon could not be
     * told apart here.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int resId);
    }
}
