/*
 * A storage list item for a saved remote device. It keeps the RemoteDevice, offers Edit and Remove
 * in a popup menu, reports itself read-only and maps to a "clouds" folder under the archive tree
 * root named after the device.
 */
package mao.filebrowses.ui.items;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import mao.archive.tree.ArchiveTree;
import mao.filebrowses.R;
import mao.filebrowses.db.model.RemoteDevice;

import org.tallafen.path.VfsPath;

public final class CloudItem extends StorageItem {
  public RemoteDevice entry;

  /**
   * Uses the path-only StorageItem constructor, so no disk space is queried and both byte counts
   * stay zero.
   */
  public CloudItem(RemoteDevice entry) {
    super(entry.displayName);
    this.entry = entry;
  }

  /**
   * Always returns true, so every click counts as handled; nothing happens when no listener is
   * set.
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

  @Override
  public final void showMenu(View view) {
    PopupMenu menu = new PopupMenu(view.getContext(), view);
    Menu m = menu.getMenu();
    m.add(0, R.id.edit, 0, R.string.edit);
    m.add(0, R.id.remove, 0, R.string.remove);
    menu.setOnMenuItemClickListener(item -> onMenuItemClick(item));
    menu.show();
  }

  @Override
  public final boolean isWritable() {
    return false;
  }

  /**
   * A device's folder is "clouds/<displayName>" under the tree root, so renaming the device
   * changes its path.
   */
  @Override
  public final VfsPath getFile() {
    return ArchiveTree.getInstance().rootFile
      .resolve("clouds")
      .resolve(entry.displayName);
  }

  /**
   * Shows only scheme and authority, leaving out the path and query.
   */
  @Override
  public final String getDescription() {
    Uri uri = entry.uri;
    return uri.getScheme() + "://" + uri.getAuthority();
  }
}
