/*
 * Stands in for com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder of thoughtbot's
 * expandable-recycler-view (fork on androidx, not served).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
