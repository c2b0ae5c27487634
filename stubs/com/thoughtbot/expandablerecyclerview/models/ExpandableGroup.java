/*
 * Stands in for com.thoughtbot.expandablerecyclerview.models.ExpandableGroup of thoughtbot's
 * expandable-recycler-view (the app uses a fork on androidx that no registry serves; the served
 * upstream artifact is built on the support library). Only the members the app uses; as in the
 * fork, each group carries its own id and expanded flag, and its items list may change.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    public final String title;
    /** Stable id, under which the expanded flag is saved and restored. */
    public final int id;
    public boolean expanded;
    public final List<T> items;

    public ExpandableGroup(String title, int id, List<T> items) {
        this.title = title;
        this.id = id;
        this.items = items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
