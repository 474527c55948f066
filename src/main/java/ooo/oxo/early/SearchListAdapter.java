/*
 * Shows each Result's name in a row and reports a tap on the row's container to the listener,
 * along with that Result. The list is the caller's own, so SearchActivity's in-place changes
 * appear once it calls notifyDataSetChanged.
 */
package ooo.oxo.early;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ooo.oxo.early.model.Result;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.Holder> {

    private Activity context;
    private List<Result> resultList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SearchListAdapter(Activity context, List<Result> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Result result = resultList.get(position);
        holder.text.setText(result.name);
        // A new listener is set on each bind and captures that row's result, so a recycled row
        // reports its current item; taps do nothing while no listener is set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(result);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView text;

        public Holder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            text = itemView.findViewById(R.id.result_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Result result);
    }
}
