/*
 * A list item for a bookmark, with a popup menu offering Edit and Remove that report back through
 * FileItemListener.
 */
package mao.filebrowses.ui.items;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.filebrowses.R;
import mao.filebrowses.db.model.Bookmark;

public final class FileItem extends BaseItem {
	public final Bookmark entry;
	public FileItemListener listener;

	public FileItem(Bookmark entry) {
		this.entry = entry;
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
			case R.id.remove:
				if (listener != null) {
					listener.onRemove(this);
				}
				break;
		}

		return true;
	}

	public final void showMenu(View view) {
		PopupMenu menu = new PopupMenu(view.getContext(), view);
		Menu m = menu.getMenu();
		m.add(0, R.id.edit, 0, R.string.edit);
		// Order 1 keeps Remove below Edit.
		m.add(0, R.id.remove, 1, R.string.remove);

		menu.setOnMenuItemClickListener(item -> onMenuItemClick(item));
		menu.show();
	}

	/**
	 * onOpen is part of the contract but is not called from this class.
	 */
	public interface FileItemListener {
    void onEdit(FileItem item);
    
    void onOpen(FileItem item);
    
    void onRemove(FileItem item);
  }
}
