/*
 * A list item for a storage volume showing its total and free space. The public constructor reads
 * both sizes once through StatFs; getDescription formats them into a string on first use and keeps
 * it. Subclasses override the menu, writability, file and description.
 */
package mao.filebrowses.ui.items;

import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import mao.filebrowses.R;
import mao.util.FormatUtils;
import app.util.ResourceUtils;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public class StorageItem extends BaseItem {
	public String path;
	public long totalBytes;
	public long freeBytes;
	public StorageItemListener listener;
  private String description;
	private VfsPath file;

	/**
	 * For subclasses: the file defaults to the root path and no space is queried, so both byte
	 * counts stay 0.
	 */
	StorageItem(String path) {
		this.path = path;
		this.file = FileEntryFactory.getRootPath();
	}

	public StorageItem(String path, VfsPath file) {
		this.path = path;
		this.file = file;

    // When the file is the root path, sizes are read for "/system" instead of the file's own path.
    StatFs fs = new StatFs(FileEntryFactory.getRootPath().isSamePath(file) ? "/system" : file.getPath());
    this.totalBytes = fs.getTotalBytes();
    this.freeBytes = fs.getFreeBytes();
	}

	/**
	 * No menu by default; CloudItem overrides this.
	 */
	public void showMenu(View view) {

	}

	public boolean isWritable() {
		return true;
	}

	public VfsPath getFile() {
		return file;
	}

	/**
	 * Built once and cached; only a null or empty cached string is rebuilt, so later changes to
	 * the byte counts do not show.
	 */
	public String getDescription() {
	  if (TextUtils.isEmpty(description)) {
      String total = FormatUtils.formatSize(totalBytes);
      String free = FormatUtils.formatSize(freeBytes);
      description = ResourceUtils.getString(R.string.storage_device_desc, total, free);
    }

		return description;
	}

	public interface StorageItemListener {
    void onEdit(StorageItem item);
    
    void onOpen(StorageItem item);
    
    void onRemove(StorageItem item);
  }
}
