/*
 * Stands in for com.thoughtbot.expandablerecyclerview.models.ExpandableList of thoughtbot's
 * expandable-recycler-view (fork on androidx, not served). Maps flat adapter positions to groups and
 * children; the expanded flag is read from each group, so groups may be added and removed.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public final List<ExpandableGroup> groups;

    public ExpandableList(List<ExpandableGroup> groups) {
        this.groups = groups;
    }

    /** The header plus, when expanded, every child. */
    public int numberOfVisibleItemsInGroup(int group) {
        ExpandableGroup g = groups.get(group);
        return g.expanded ? g.getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flPos) {
        int adapted = flPos;
        for (int i = 0; i < groups.size(); i++) {
            int count = numberOfVisibleItemsInGroup(i);
            if (adapted == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1, flPos);
            } else if (adapted < count) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, adapted - 1, flPos);
            }
            adapted -= count;
        }
        throw new RuntimeException("Unknown state");
    }

    /** The flat position of the group's header. */
    public int getFlattenedGroupIndex(ExpandableGroup group) {
        int index = groups.indexOf(group);
        int runningTotal = 0;
        for (int i = 0; i < index; i++) {
            runningTotal += numberOfVisibleItemsInGroup(i);
        }
        return runningTotal;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }
}
