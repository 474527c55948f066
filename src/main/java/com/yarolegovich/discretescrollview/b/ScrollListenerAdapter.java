package com.yarolegovich.discretescrollview.b;

import android.support.v7.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Passes only scroll offset changes to the wrapped listener. The other two callbacks do nothing.
 */
public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.c<T>{

    private DiscreteScrollView.b_2<T> listener;

    public ScrollListenerAdapter(DiscreteScrollView.b_2<T> listener) {
        this.listener = listener;
    }

    @Override
    public void a(float offset, T currentHolder, T newHolder) {
        listener.a(offset, currentHolder, newHolder);
    }

    @Override
    public void a(T currentHolder, int adapterPosition) {
        return;
    }

    @Override
    public void b(T holder, int adapterPosition) {
        return;
    }
}
