/*
 * A list item for a mounted path. Its popup menu offers Unmount and, when the file has archive
 * options, Edit, and it reports the choice through MountItemListener.
 */
package mao.filebrowses.ui.items;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.filebrowses.R;

import org.tallafen.path.VfsPath;

public final class MountItem extends BaseItem {
	public final VfsPath file;
	public MountItemListener listener;

	public MountItem(VfsPath file) {
		this.file = file;
	}

	/**
	 * Always returns true, so every click counts as handled; no listener means nothing happens.
	 */
	private boolean onMenuItemClick(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.edit:
				if (listener != null) {
					listener.onEdit(this);
				}
				break;
			case R.id.umount:
				if (listener != null) {
					listener.onUnmount(this);
				}
				break;
		}

		return true;
	}

	public final void showMenu(View view) {
		PopupMenu menu = new PopupMenu(view.getContext(), view);
		Menu m = menu.getMenu();

		// Edit is offered only when the file has archive options; unmount is always offered.
		Object archiveOptions = file.getArchiveOptions();
		if (archiveOptions != null) {
			m.add(0, R.id.edit, 0, R.string.edit);
		}

		// Order 1 keeps Unmount below Edit when both appear.
		m.add(0, R.id.umount, 1, R.string.umount);

		menu.setOnMenuItemClickListener(item -> onMenuItemClick(item));
		menu.show();
	}

	/**
	 * onOpen is part of the contract but is not called from this class.
	 */
	public interface MountItemListener {
    void onEdit(MountItem item);
    
    void onOpen(MountItem item);
    
    void onUnmount(MountItem item);
  }
}
