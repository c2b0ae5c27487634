package mao.filebrowses.ui.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.g;
import androidx.databinding.q;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i;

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
import mao.filebrowses.ui.browser.BrowserViewModel2;
import app.util.ObservableArrayList;

/**
 * Drawer adapter with five sections (storage, mounts, tasks, clipboard, bookmarks) that follow the
 * view model's observable lists. The section type sits in the upper 16 bits of each group's key.
 */
public final class ExpandableAdapter extends com.d.a.c_2 {
  /**
   * Groups are kept sorted by key, so the display order follows type, not insertion order.
   */
  private static final Comparator positionComparator = (Comparator<com.d.a.b.a_2>) (a, b) -> compareByOrder(a, b);
  private ChildDataObserver mountGroup;
  private ChildDataObserver storageGroup;
  private ChildDataObserver bookmarkGroup;
  private ChildDataObserver clipboardGroup;
  private ChildDataObserver taskGroup;
  private BrowserViewModel2 source;

  public ExpandableAdapter(BrowserViewModel2 model) {
    super(new ArrayList<>());
    this.source = model;

    // Sections are ordered by type value, so tasks (7) end up after bookmarks (4) whatever the
    // call order here.
    addSection(1);
    addSection(2);
    addSection(7);
    addSection(3);
    addSection(4);
  }

  private static int compareByOrder(com.d.a.b.a_2 current, com.d.a.b.a_2 target) {
    return current.b - target.b;
  }

  /**
   * Adds the group at most once and notifies its sorted position. Calling it again for a present
   * group does nothing.
   */
  private com.d.a.b.a_2 addGroup(com.d.a.b.a_2 section) {
    if (!c.a.contains(section)) {
      c.a.add(section);
      Collections.sort(c.a, positionComparator);
      e(c.a(section));
    }
    return section;
  }

  private void addSection(int type) {
    // Set section
    int count = 0;
    com.d.a.b.a_2 section = null;
    q items;
    String title;
    switch (type) {
      case 1:
        title = BaseApp.getAppResources().getString(R.string.storage);
        items = this.source.listItems;
        // type << 16 puts the type in the high bits, e.g. 1 gives 65536. f/g use this to tell
        // group keys from child view types.
        section = new com.d.a.b.a_2<>(title, type << 16, items);

        // Listen for data changed
        items.b(this.storageGroup);
        this.storageGroup = new ChildDataObserver(this, section);
        items.a(this.storageGroup);

        count = items.size();
        break;
      case 2:
        title = BaseApp.getAppResources().getString(R.string.mount_points);
        items = this.source.mountItems;
        section = new com.d.a.b.a_2<>(title, type << 16, items);

        // Listen for data changed
        items.b(this.mountGroup);
        this.mountGroup = new ChildDataObserver(this, section);
        items.a(this.mountGroup);

        count = items.size();
        break;
      case 7:
        title = BaseApp.getAppResources().getString(R.string.task);
        items = this.source.operations;
        section = new com.d.a.b.a_2<>(title, type << 16, items);

        // Listen for data changed
        items.b(this.taskGroup);
        this.taskGroup = new ChildDataObserver(this, section);
        items.a(this.taskGroup);

        count = items.size();
        break;
      case 3:
        title = BaseApp.getAppResources().getString(R.string.clipboard);
        items = this.source.selectedItems;
        section = new com.d.a.b.a_2<>(title, type << 16, items);

        // Listen for data changed
        items.b(this.clipboardGroup);
        this.clipboardGroup = new ChildDataObserver(this, section);
        items.a(this.clipboardGroup);

        count = items.size();
        break;
      case 4:
        title = BaseApp.getAppResources().getString(R.string.bookmark);
        items = this.source.bookmarks;
        section = new com.d.a.b.a_2<>(title, type << 16, items);

        // Listen for data changed
        items.b(this.bookmarkGroup);
        this.bookmarkGroup = new ChildDataObserver(this, section);
        items.a(this.bookmarkGroup);

        count = items.size();
        break;
    }

    // Refresh UI
    if (section != null && count > 0) {
      int sectionPosition = positionOfGroup(addGroup(section));
      // Children are announced only for an expanded group; a collapsed one shows just its header.
      if (section.c) c(sectionPosition, count);
    }
  }

  @Override public final int a(int groupPos, com.d.a.b.a_2 group) {
    // Unsigned shift recovers the section type from the group key.
    return group.b >>> 16;
  }

  @Override public final com.d.a.c.b_2 a(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.expandable_group_item, parent, false);
    return new GroupViewHolder(view);
  }

  @Override public final void a(com.d.a.c.a_2 holder, com.d.a.b.a_2 section, int childPos) {
    ChildViewHolder childHolder = (ChildViewHolder) holder;
    int type = section.b >>> 16;
    switch (type) {
      case 1:
        BaseProgressItemBinding binding1 = (BaseProgressItemBinding) childHolder.binding;
        binding1.setItem(source.listItems.get(childPos));
        break;
      case 2:
        BaseCloudItemBinding binding2 = (BaseCloudItemBinding) childHolder.binding;
        binding2.setItem(source.mountItems.get(childPos));
        break;
      case 7:
        BaseOperationItemBinding binding3 = (BaseOperationItemBinding) childHolder.binding;
        binding3.setItem(source.operations.get(childPos));
        break;
      case 3:
        BaseFileItemBinding binding4 = (BaseFileItemBinding) childHolder.binding;
        binding4.setItem(source.selectedItems.get(childPos));
        break;
      case 4:
        ActionItemBinding binding5 = (ActionItemBinding) childHolder.binding;
        binding5.setItem(source.bookmarks.get(childPos));
        break;
    }
    childHolder.binding.executePendingBindings();
  }

  @Override public final void a(com.d.a.c.b_2 holder, com.d.a.b.a_2 section) {
    if (holder instanceof GroupViewHolder) {
      GroupViewHolder typedHolder = (GroupViewHolder) holder;
      // Show Checked State
      if (typedHolder.c instanceof Checkable) {
        ((Checkable) typedHolder.c).setChecked(section.c);
      }

      // Show Group Name
      String name = section.a;
      typedHolder.label.setText(name);
    }
  }

  @Override public final int b(int groupPos, com.d.a.b.a_2 section) {
    return section.b;
  }

  public final int positionOfGroup(com.d.a.b.a_2 section) {
    // The +1 skips the group header, so this is the flat position of the group's first child.
    return c.a(section) + 1;
  }

  @Override public final com.d.a.c.a_2 c(ViewGroup parent, int flattenPos) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // The argument is the view type from b(), which is the group key. The type cases below match
    // only when it equals the raw type; other keys fall to the generic layout.
    switch (flattenPos) {
      case 1:
        ViewDataBinding binding1 = g.a(inflater, R.layout.expandable_device_child_item, parent);
        return new ChildViewHolder(binding1);
      case 2:
        ViewDataBinding binding2 = g.a(inflater, R.layout.expandable_mount_child_item, parent);
        return new ChildViewHolder(binding2);
      case 7:
        ViewDataBinding binding3 = g.a(inflater, R.layout.expandable_task_child_item, parent);
        return new ChildViewHolder(binding3);
      case 3:
        ViewDataBinding binding4 = g.a(inflater, R.layout.expandable_clipboard_child_item, parent);
        return new ChildViewHolder(binding4);
      case 4:
        ViewDataBinding binding5 = g.a(inflater, R.layout.expandable_bookmark_child_item, parent);
        return new ChildViewHolder(binding5);
      default:
        ViewDataBinding binding6 = g.a(inflater, R.layout.expandable_child_item, parent);
        return new ChildViewHolder(binding6);
    }
  }

  @Override public final boolean f(int flattenPos) {
    // Values above 65535 carry a type in the high bits and are treated as group headers.
    return flattenPos > 65535;
  }

  @Override public final boolean g(int flattenPos) {
    return flattenPos <= 65535;
  }

  public static final class ChildViewHolder extends com.d.a.c.a_2 {
    public final ViewDataBinding binding;

    ChildViewHolder(ViewDataBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  public static final class GroupViewHolder extends com.d.a.c.b_2 {
    public final TextView label;

    GroupViewHolder(View view) {
      super(view);
      this.label = view.findViewById(R.id.text_view);
    }
  }

  static final class ChildDataObserver extends q.a_2 {
    /**
     * Held weakly so a long-lived list in the view model does not keep the adapter alive.
     */
    private final WeakReference<ExpandableAdapter> owner;
    private final com.d.a.b.a_2 group;

    ChildDataObserver(ExpandableAdapter owner, com.d.a.b.a_2 group) {
      this.owner = new WeakReference<>(owner);
      this.group = group;
    }

    @Override public final void a(q sender) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.c) target.a(groupPos, sender.size());
      }
    }

    @Override public final void a(q sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.c) target.a(groupPos + start, count);
      }
    }

    @Override public final void a(q sender, int from, int to, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.c) target.b(from + groupPos, to + groupPos);
      }
    }

    @Override public final void b(q sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        // An insert may be the first item of a section that was never shown, so the group is added
        // on demand first.
        com.d.a.b.a_2 section = target.addGroup(group);
        int groupPos = target.positionOfGroup(section);
        if (section.c) target.c(groupPos + start, count);
      }
    }

    @Override public final void c(q sender, int start, int count) {
      ExpandableAdapter target = this.owner.get();
      if (target != null) {
        int groupPos = target.positionOfGroup(group);
        if (group.c) target.d(groupPos + start, count);

        // An emptied section is dropped entirely, mirroring addSection, which never shows empty
        // groups.
        if (group.d.isEmpty()) {
          int empty = target.c.a.indexOf(group);
          if (empty != -1) {
            if (target.c.a.remove(empty) != null) {
              // Remove the expandable group because it is empty
              com.d.a.b.b_2 tree = target.c;
              int position = 0;
              // Sums the flat sizes of the preceding groups to find the header's adapter position,
              // which is then removed.
              for (int i = 0; i < empty; i++) position += tree.a(i);
              target.a.c(position, 1);
            }
          }
        }
      }
    }
  }

  public final class DragCallback extends i.a_2 {
    private DragCallback() {
    }

    @Override public final boolean a() {
      return false;
    }

    @Override public final int a(RecyclerView.x vh) {
      // A child index of -1 means the position is a group header, which cannot be dragged.
      com.d.a.b.c_2 flatPos = ExpandableAdapter.this.c.b(vh.e());
      if (flatPos.b == -1) return 0;

      // Only bookmark and storage items can be dragged
      com.d.a.b.a_2 group = ExpandableAdapter.this.c.b(flatPos);
      switch (group.b >> 16) {
        case 4:
        case 1:
          // Movement flags for up and down drag only.
          return 196611;
      }

      return 0;
    }

    @Override public final boolean a(RecyclerView.x source, RecyclerView.x target) {
      com.d.a.b.b_2 tree = ExpandableAdapter.this.c;

      // Is this item drag to same section
      com.d.a.b.c_2 pos1 = tree.b(source.e());
      com.d.a.b.a_2 sourceSection = tree.b(pos1);
      com.d.a.b.c_2 pos2 = tree.b(target.e());
      com.d.a.b.a_2 targetSection = tree.b(pos2);
      // Moves across sections or onto a header are refused.
      if (sourceSection != targetSection) return false;
      if (pos2.b == -1) return false;

      // Only observable array can be edit
      List items = sourceSection.d;
      if (items instanceof ObservableArrayList) {
        // Update adapter & ObservableArrayList
        ((ObservableArrayList) items).swap(pos1.b, pos2.b);
        return true;
      }

      return false;
    }
  }
}
