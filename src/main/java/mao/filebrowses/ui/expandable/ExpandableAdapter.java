/*
 * Drives a sectioned RecyclerView in which each expandable group is backed by one of five
 * observable lists in ExplorerViewModel: storage, mount points, tasks, clipboard and bookmarks. A
 * group's id is its section type shifted left by 16 bits. getGroupViewType returns that id and
 * getChildViewType returns the raw type, and isGroup and isChild split them at 65535. addSection
 * registers a ChildDataObserver on each list. The observers turn list changes into adapter
 * notifications and add or drop a group as its list gains a first item or loses its last.
 * DragCallback reorders storage and bookmark children within their own section.
 */
package mao.filebrowses.ui.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.ActionItemBinding;
import mao.filebrowses.binding.BaseCloudItemBinding;
import mao.filebrowses.binding.BaseFileItemBinding;
import mao.filebrowses.binding.BaseOperationItemBinding;
import mao.filebrowses.binding.BaseProgressItemBinding;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import app.util.ObservableArrayList;

public final class ExpandableAdapter extends MultiTypeExpandableRecyclerViewAdapter {
  /**
   * Sorts groups by id. Ids are type << 16 with small types, so the subtraction cannot overflow:
   * storage 65536 minus bookmarks 262144 is negative, which places storage first.
   */
  private static final Comparator positionComparator = (Comparator<ExpandableGroup>) (a, b) -> compareByOrder(a, b);
  /**
   * Each section keeps its list callback here, so addSection can unregister the previous callback
   * before registering a new one for the same list.
   */
  private ChildDataObserver mountObserver;
  private ChildDataObserver storageObserver;
  private ChildDataObserver bookmarkObserver;
  private ChildDataObserver clipboardObserver;
  private ChildDataObserver taskObserver;
  private ExplorerViewModel viewModel;

  public ExpandableAdapter(ExplorerViewModel model) {
    super(new ArrayList<>());
    this.viewModel = model;

    // Call order does not fix screen order. addGroup sorts by id, so the sections show as storage,
    // mounts, clipboard, bookmarks, then tasks, following types 1, 2, 3, 4 and 7.
    addSection(1);
    addSection(2);
    addSection(7);
    addSection(3);
    addSection(4);
  }

  private static int compareByOrder(ExpandableGroup current, ExpandableGroup target) {
    return current.id - target.id;
  }

  /**
   * Adds a group only once, re-sorts, and announces the header at its flattened index after
   * sorting. It returns the same group either way, so callers can pass the result straight into
   * positionOfGroup.
   */
  private ExpandableGroup addGroup(ExpandableGroup section) {
    if (!expandableList.groups.contains(section)) {
      expandableList.groups.add(section);
      Collections.sort(expandableList.groups, positionComparator);
      notifyItemInserted(expandableList.getFlattenedGroupIndex(section));
    }
    return section;
  }

  /**
   * Builds the group for one section type, binds it to its view model list and registers an
   * observer on that list. An empty list adds no group yet; the observer's onItemRangeInserted
   * adds it when the first item arrives. An unknown type leaves section null and does nothing.
   */
  private void addSection(int type) {
    // Set section
    int count = 0;
    ExpandableGroup section = null;
    ObservableList items;
    String title;
    switch (type) {
      case 1:
        title = BaseApp.getAppResources().getString(R.string.storage);
        items = this.viewModel.storageItems;
        // type << 16 puts the type in the high bits, e.g. 1 gives 65536. isGroup/isChild use this to tell
        // group keys from child view types.
        section = new ExpandableGroup<>(title, type << 16, items);

        // Listen for data changed
        items.removeOnListChangedCallback(this.storageObserver);
        // The previous observer was removed just above, so calling this again for the same type
        // does not leave two callbacks on the list doubling every notification.
        this.storageObserver = new ChildDataObserver(this, section);
        items.addOnListChangedCallback(this.storageObserver);

        count = items.size();
        break;
      case 2:
        title = BaseApp.getAppResources().getString(R.string.mount_points);
        items = this.viewModel.mountItems;
        section = new ExpandableGroup<>(title, type << 16, items);

        // Listen for data changed
        items.removeOnListChangedCallback(this.mountObserver);
        this.mountObserver = new ChildDataObserver(this, section);
        items.addOnListChangedCallback(this.mountObserver);

        count = items.size();
        break;
      case 7:
        title = BaseApp.getAppResources().getString(R.string.task);
        items = this.viewModel.operations;
        section = new ExpandableGroup<>(title, type << 16, items);

        // Listen for data changed
        items.removeOnListChangedCallback(this.taskObserver);
        this.taskObserver = new ChildDataObserver(this, section);
        items.addOnListChangedCallback(this.taskObserver);

        count = items.size();
        break;
      case 3:
        title = BaseApp.getAppResources().getString(R.string.clipboard);
        items = this.viewModel.clipboardItems;
        section = new ExpandableGroup<>(title, type << 16, items);

        // Listen for data changed
        items.removeOnListChangedCallback(this.clipboardObserver);
        this.clipboardObserver = new ChildDataObserver(this, section);
        items.addOnListChangedCallback(this.clipboardObserver);

        count = items.size();
        break;
      case 4:
        title = BaseApp.getAppResources().getString(R.string.bookmark);
        items = this.viewModel.bookmarks;
        section = new ExpandableGroup<>(title, type << 16, items);

        // Listen for data changed
        items.removeOnListChangedCallback(this.bookmarkObserver);
        this.bookmarkObserver = new ChildDataObserver(this, section);
        items.addOnListChangedCallback(this.bookmarkObserver);

        count = items.size();
        break;
    }

    // Refresh UI
    if (section != null && count > 0) {
      // positionOfGroup gives the adapter position of the first child, one past the header, so an
      // expanded section's children are announced right after it.
      int sectionPosition = positionOfGroup(addGroup(section));
      if (section.expanded) notifyItemRangeInserted(sectionPosition, count);
    }
  }

  /**
   * Recovers the raw type from the group id, e.g. 262144 >>> 16 = 4 for bookmarks. The result is
   * always at most 65535, so isChild accepts it.
   */
  @Override public final int getChildViewType(int groupPos, ExpandableGroup group) {
    return group.id >>> 16;
  }

  @Override public final com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.expandable_group_item, parent, false);
    return new GroupViewHolder(view);
  }

  /**
   * The cast for each type must match the binding inflated for that type in
   * onCreateChildViewHolder, or it throws ClassCastException. childPos indexes straight into the
   * view model list behind the section.
   */
  @Override public final void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder holder, ExpandableGroup section, int childPos) {
    ChildViewHolder childHolder = (ChildViewHolder) holder;
    int type = section.id >>> 16;
    switch (type) {
      case 1:
        BaseProgressItemBinding storageBinding = (BaseProgressItemBinding) childHolder.binding;
        storageBinding.setItem(viewModel.storageItems.get(childPos));
        break;
      case 2:
        BaseCloudItemBinding mountBinding = (BaseCloudItemBinding) childHolder.binding;
        mountBinding.setItem(viewModel.mountItems.get(childPos));
        break;
      case 7:
        BaseOperationItemBinding taskBinding = (BaseOperationItemBinding) childHolder.binding;
        taskBinding.setItem(viewModel.operations.get(childPos));
        break;
      case 3:
        BaseFileItemBinding clipboardBinding = (BaseFileItemBinding) childHolder.binding;
        clipboardBinding.setItem(viewModel.clipboardItems.get(childPos));
        break;
      case 4:
        ActionItemBinding bookmarkBinding = (ActionItemBinding) childHolder.binding;
        bookmarkBinding.setItem(viewModel.bookmarks.get(childPos));
        break;
    }
    // Applies the new item now rather than on the next frame, so a recycled row does not briefly
    // show its previous item.
    childHolder.binding.executePendingBindings();
  }

  @Override public final void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder holder, ExpandableGroup section) {
    // Holders of any other class are left unbound.
    if (holder instanceof GroupViewHolder) {
      GroupViewHolder typedHolder = (GroupViewHolder) holder;
      // Show Checked State
      if (typedHolder.itemView instanceof Checkable) {
        ((Checkable) typedHolder.itemView).setChecked(section.expanded);
      }

      // Show Group Name
      String name = section.title;
      typedHolder.label.setText(name);
    }
  }

  /**
   * The full id is always above 65535 for the shifted types, e.g. 1 << 16 = 65536, so isGroup
   * recognises every header by that threshold.
   */
  @Override public final int getGroupViewType(int groupPos, ExpandableGroup section) {
    return section.id;
  }

  /**
   * The flattened header index plus one is the adapter position of the section's first child, the
   * base offset for every child notification.
   */
  public final int positionOfGroup(ExpandableGroup section) {
    return expandableList.getFlattenedGroupIndex(section) + 1;
  }

  @Override public final com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // The argument is the child view type from getChildViewType, which is the raw section type;
    // any other value falls to the generic layout.
    switch (viewType) {
      case 1:
        ViewDataBinding storageBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_device_child_item, parent, false);
        return new ChildViewHolder(storageBinding);
      case 2:
        ViewDataBinding mountBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_mount_child_item, parent, false);
        return new ChildViewHolder(mountBinding);
      case 7:
        ViewDataBinding taskBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_task_child_item, parent, false);
        return new ChildViewHolder(taskBinding);
      case 3:
        ViewDataBinding clipboardBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_clipboard_child_item, parent, false);
        return new ChildViewHolder(clipboardBinding);
      case 4:
        ViewDataBinding bookmarkBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_bookmark_child_item, parent, false);
        return new ChildViewHolder(bookmarkBinding);
      default:
        ViewDataBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.expandable_child_item, parent, false);
        return new ChildViewHolder(itemBinding);
    }
  }

  @Override public final boolean isGroup(int viewType) {
    return viewType > 65535;
  }

  @Override public final boolean isChild(int viewType) {
    return viewType <= 65535;
  }

  public static final class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
    public final ViewDataBinding binding;

    ChildViewHolder(ViewDataBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  public static final class GroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {
    public final TextView label;

    GroupViewHolder(View view) {
      super(view);
      this.label = view.findViewById(R.id.text_view);
    }
  }

  /**
   * Forwards changes in one section's list to the adapter, offsetting list indices by the
   * section's first-child position. The adapter is held weakly, so a list holding this callback
   * does not keep the adapter reachable; once it is collected, each callback does nothing.
   */
  static final class ChildDataObserver extends ObservableList.OnListChangedCallback {
    private final WeakReference<ExpandableAdapter> owner;
    private final ExpandableGroup group;

    ChildDataObserver(ExpandableAdapter owner, ExpandableGroup group) {
      this.owner = new WeakReference<>(owner);
      this.group = group;
    }

    @Override public final void onChanged(ObservableList sender) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        // Refreshes every child row, counted by the list's current size. Nothing is announced
        // while the section is collapsed.
        if (group.expanded) target.notifyItemRangeChanged(groupPos, sender.size());
      }
    }

    @Override public final void onItemRangeChanged(ObservableList sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.expanded) target.notifyItemRangeChanged(groupPos + start, count);
      }
    }

    @Override public final void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        // Both ends are shifted by the first-child position: with that position at 5, moving list
        // item 0 to 2 notifies a move from 5 to 7.
        if (group.expanded) target.notifyItemMoved(from + groupPos, to + groupPos);
      }
    }

    @Override public final void onItemRangeInserted(ObservableList sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        // addGroup makes an empty section's group appear on its first insert; for a group already
        // shown it changes nothing.
        ExpandableGroup section = target.addGroup(group);
        int groupPos = target.positionOfGroup(section);
        if (section.expanded) target.notifyItemRangeInserted(groupPos + start, count);
      }
    }

    @Override public final void onItemRangeRemoved(ObservableList sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.expanded) target.notifyItemRangeRemoved(groupPos + start, count);

        // When the last item goes, the group itself is dropped. Its header position is the sum of
        // visible rows of the groups before it: with earlier groups showing 3 and 1 rows, the
        // header at 4 is announced removed.
        if (group.items.isEmpty()) {
          int index = target.expandableList.groups.indexOf(group);
          if (index != -1) {
            if (target.expandableList.groups.remove(index) != null) {
              // Remove the expandable group because it is empty
              ExpandableList tree = target.expandableList;
              int position = 0;
              for (int i = 0; i < index; i++) position += tree.numberOfVisibleItemsInGroup(i);
              target.notifyItemRemoved(position);
            }
          }
        }
      }
    }
  }

  /**
   * Inner class, so it needs an adapter instance and reads that adapter's expandableList to map
   * adapter positions to sections.
   */
  public final class DragCallback extends ItemTouchHelper.Callback {
    public DragCallback() {
    }

    @Override public final boolean isItemViewSwipeEnabled() {
      return false;
    }

    @Override public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
      ExpandableListPosition listPos = ExpandableAdapter.this.expandableList.getUnflattenedPosition(vh.getAdapterPosition());
      // childPos -1 marks a group header, which cannot be dragged.
      if (listPos.childPos == -1) return 0;

      // Only bookmark and storage items can be dragged
      ExpandableGroup group = ExpandableAdapter.this.expandableList.getExpandableGroup(listPos);
      switch (group.id >> 16) {
        case 4:
        case 1:
          return 196611;
      }

      return 0;
    }

    @Override public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      ExpandableList tree = ExpandableAdapter.this.expandableList;

      // Is this item drag to same section
      ExpandableListPosition sourcePos = tree.getUnflattenedPosition(source.getAdapterPosition());
      ExpandableGroup sourceSection = tree.getExpandableGroup(sourcePos);
      ExpandableListPosition targetPos = tree.getUnflattenedPosition(target.getAdapterPosition());
      ExpandableGroup targetSection = tree.getExpandableGroup(targetPos);
      // A drop onto another section or onto a header is refused, so items never move between
      // lists.
      if (sourceSection != targetSection) return false;
      if (targetPos.childPos == -1) return false;

      // Only observable array can be edit
      List items = sourceSection.items;
      // A list of any other type is left unchanged and the move is refused.
      if (items instanceof ObservableArrayList) {
        // Update adapter & ObservableArrayList
        ((ObservableArrayList) items).swap(sourcePos.childPos, targetPos.childPos);
        return true;
      }

      return false;
    }

    @Override public final void onSwiped(RecyclerView.ViewHolder vh, int direction) {
      // Swiping is off (isItemViewSwipeEnabled), so nothing is ever swiped away.
    }
  }
}
