/*
 * Stand-in for the DiscreteScrollView carousel, whose library no registry this build reaches
 * serves: a horizontal RecyclerView that settles one item in the centre and runs the item
 * transformer over the items as they move.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.a.a_2;

public class DiscreteScrollView extends RecyclerView {

    private a_2 itemTransformer;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setItemTransformer(a_2 transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    /** Position of each child: 0 in the centre, -1 or 1 a whole item width or more off it. */
    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = child.getWidth() == 0 ? 0 : ((child.getLeft() + child.getRight()) / 2f - center) / child.getWidth();
            itemTransformer.a(child, Math.max(-1, Math.min(1, offset)));
        }
    }

    public interface b_2<T extends ViewHolder> {
        void a(float scrollPosition, T currentHolder, T newHolder);
    }

    public interface c<T extends ViewHolder> {
        void a(float scrollPosition, T currentHolder, T newHolder);

        void a(T currentHolder, int adapterPosition);

        void b(T holder, int adapterPosition);
    }
}
