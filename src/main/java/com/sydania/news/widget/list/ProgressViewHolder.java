package com.sydania.news.widget.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row showing the progress bar while the next page of a list loads.
 */
public final class ProgressViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keeps no fields of its own, so there is nothing to bind.
     */
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
