/*
 * Stands in for com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter of thoughtbot's
 * expandable-recycler-view, in the form of the androidx fork the app was built with (no registry
 * serves it; the served upstream artifact is built on the support library). Only the members the app
 * uses: a click on a group header expands or collapses it, and the expanded flags saved by group id
 * (a Bundle holding a SparseArray of GroupState under "states") can be restored.
 */
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Maps flat RecyclerView positions to group headers and children through ExpandableList, creates
 * and binds holders by the GROUP or CHILD view type, and flips a group's expanded flag when its
 * header is clicked, then notifies the header change and the inserted or removed child range.
 * Unlike the library's adapter, this stub forwards no click to a group click listener set on the
 * adapter and reports nothing to an expand-collapse listener.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    public final ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ExpandableListPosition.GROUP:
                GVH gvh = onCreateGroupViewHolder(parent);
                gvh.setOnGroupClickListener(this);
                return gvh;
            case ExpandableListPosition.CHILD:
                return onCreateChildViewHolder(parent, viewType);
            default:
                throw new IllegalArgumentException("viewType is not valid");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            onBindGroupViewHolder((GVH) holder, group);
        } else {
            onBindChildViewHolder((CVH) holder, group, listPos.childPos);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        return toggleGroup(flatPos);
    }

    /** Expands a collapsed group or collapses an expanded one; returns the new state. */
    public boolean toggleGroup(int flatPos) {
        ExpandableGroup group = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPos));
        int headerPos = expandableList.getFlattenedGroupIndex(group);
        group.expanded = !group.expanded;
        notifyItemChanged(headerPos);
        if (group.expanded) {
            notifyItemRangeInserted(headerPos + 1, group.getItemCount());
        } else {
            notifyItemRangeRemoved(headerPos + 1, group.getItemCount());
        }
        return group.expanded;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return group.expanded;
    }

    /**
     * Applies the expanded flags saved under the groups' ids to the groups present now.
     */
    public void onRestoreInstanceState(Parcelable state, ClassLoader loader) {
        if (!(state instanceof Bundle)) return;
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        SparseArray<GroupState> states = bundle.getSparseParcelableArray("states");
        if (states == null) return;
        for (ExpandableGroup group : expandableList.groups) {
            GroupState saved = states.get(group.id);
            if (saved != null) group.expanded = saved.expanded;
        }
        notifyDataSetChanged();
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, ExpandableGroup group);

    /** The saved expanded flag of one group. */
    public static final class GroupState implements Parcelable {
        public final int id;
        public final boolean expanded;

        public GroupState(int id, boolean expanded) {
            this.id = id;
            this.expanded = expanded;
        }

        GroupState(Parcel in) {
            this.id = in.readInt();
            this.expanded = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeByte((byte) (expanded ? 1 : 0));
        }

        public static final Creator<GroupState> CREATOR = new Creator<GroupState>() {
            @Override
            public GroupState createFromParcel(Parcel in) {
                return new GroupState(in);
            }

            @Override
            public GroupState[] newArray(int size) {
                return new GroupState[size];
            }
        };
    }
}
