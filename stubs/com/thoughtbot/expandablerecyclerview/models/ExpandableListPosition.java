/*
 * Stands in for com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition of thoughtbot's
 * expandable-recycler-view (fork on androidx, not served). A flat adapter position split into its
 * group and child index.
 */
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int groupPos;
    /** The index in the group's items, or -1 for the group header. */
    public final int childPos;
    public final int flatListPos;
    public final int type;

    public ExpandableListPosition(int type, int groupPos, int childPos, int flatListPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.flatListPos = flatListPos;
    }
}
