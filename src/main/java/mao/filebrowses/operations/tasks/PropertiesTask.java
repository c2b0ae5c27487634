/*
 * Gathers properties for the selected files in the background and posts them to the owning
 * operation. It formats the first file's modification time and permission string, and counts files
 * and sizes over all selected paths with progress updates. For a single selected APK it reads the
 * package info and hands it to the handler's thread. The date and permission values are posted
 * only when they differ from what was stored before.
 */
package mao.filebrowses.operations.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.IOException;
import java.util.List;

import mao.filebrowses.operations.FileCopier;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationType;
import mao.filebrowses.ui.BaseApp;
import app.util.FileTypes;
import mao.util.FormatUtils;
import org.tallafen.path.VfsPath;

public final class PropertiesTask extends Operation<PropertiesTask> {
	public final List<VfsPath> files;
	public final PackageManager packageManager;

	public PackageInfo packageInfo;

	public String dateText;
	private String permissions;

	public volatile boolean cancelled;

	public PropertiesTask(List<VfsPath> files) {
		this.files = files;
		this.packageManager = BaseApp.getInstance().getPackageManager();
	}

	private void applyPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
		// notify the views bound to the package info
		postInfo(24);
		postInfo(69);
		postInfo(8);
	}

	@Override
	public final void doInBackground() throws IOException {
		VfsPath file = getFirstFile();
		if (file != null) {
			long mtime = file.getLastModified();
			String dateText = DateFormat.format("yyyy-MM-dd HH:mm", mtime).toString();
			if (!dateText.equals(this.dateText)) {
				this.dateText = dateText;
				postInfo(43);
			}

			StructStat stat = file.getStat();
			if (stat != null) {
				// Os.getPermStr turns st_mode into a permission string; when there is no stat,
				// this step is skipped.
				String permissions = Os.getPermStr(stat.st_mode).toString();
				if (!permissions.equals(this.permissions)) {
					this.permissions = permissions;
					postInfo(52);
				}
			}
		}

		// Counting reports totals through this callback, and returning the cancelled flag lets
		// cancel() stop a long count.
		FileCopier.ProgressCallback callback = new FileCopier.ProgressCallback() {
			@Override
			public void onProgress(int dirCount, int fileCount, long totalSize) {
				// The size becomes the title, and the two counts go to the current-file and
				// current-directory slots in the order this callback receives them.
				postTitle(FormatUtils.formatSize(totalSize));
				postCurrentFile(String.valueOf(dirCount));
				postCurrentDirectory(String.valueOf(fileCount));
			}

			@Override
			public boolean isCancelled() {
				return cancelled;
			}
		};
		// One Stats with a null item list accumulates across all selected paths, so the totals
		// shown are combined.
		FileCopier.Stats stats = new FileCopier.Stats(null);
		for (VfsPath selected : files) {
			FileCopier.countFiles(selected, stats, callback);
		}

		if (this.files.size() == 1) {
			VfsPath apk = this.files.get(0);
			if (this.isSingleApk()) {
				// Package info is read from the real file path, because getPackageArchiveInfo
				// takes a path on disk.
				String apkPath = apk.toRealFile().getAbsolutePath();
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
				if (packageInfo != null) {
					// Both source directories are set to the APK's path, so code using this
					// application info finds the file.
					packageInfo.applicationInfo.sourceDir = apkPath;
					packageInfo.applicationInfo.publicSourceDir = apkPath;
					// Assigning through the handler keeps the packageInfo write and its
					// notifications on the handler's thread.
					handler.post(() -> applyPackageInfo(packageInfo));
				}
			}
		}
	}

	@Override
	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final int getType() {
		return OperationType.PROPERTIES;
	}

	public final VfsPath getFirstFile() {
		if (!files.isEmpty()) {
			return files.get(0);
		} else {
			return null;
		}
	}

	public final boolean isSingleNonDirectory() {
		return files.size() == 1 && !files.get(0).isDirectory();
	}

	public final boolean isSingleApk() {
		return files.size() == 1 && FileTypes.isApk(files.get(0).name);
	}
}
