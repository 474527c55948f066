/*
 * Adapts a one-callback scroll listener to the three-callback state-change interface, so it can be
 * registered wherever that interface is accepted.
 */
package com.yarolegovich.discretescrollview.util;

import android.support.v7.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Passes only scroll offset changes to the wrapped listener. The other two callbacks do nothing.
 */
public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T>{

    private DiscreteScrollView.ScrollListener<T> listener;

    public ScrollListenerAdapter(DiscreteScrollView.ScrollListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(float offset, T currentHolder, T newHolder) {
        // The constructor stores the listener without a check, so a null listener fails here, on
        // the first scroll event, rather than when the adapter is built.
        listener.onScroll(offset, currentHolder, newHolder);
    }

    @Override
    public void onScrollStart(T currentHolder, int adapterPosition) {
        return;
    }

    @Override
    public void onScrollEnd(T holder, int adapterPosition) {
        return;
    }
}
