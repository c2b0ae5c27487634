/*
 * Stands in for com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener of thoughtbot's
 * expandable-recycler-view (fork on androidx, not served).
 */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns true when the group is expanded after the click. */
    boolean onGroupClick(int flatPos);
}
